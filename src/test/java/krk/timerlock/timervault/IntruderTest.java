/*
 * Tests the intruder-photo flow through the app's screens. The wrongTime helper leaves a photo
 * file, a PhotoSaver record and the "isNew" flag behind, which is the state the app checks on
 * start. MainActivity then opens AppIntruderActivity, the list opens ExpandIntruderActivity, and
 * that screen's copy and delete buttons act through a confirmation dialog. The tests check the
 * file system, the PhotoSaver records, the shared list view and the "new" badge in settings.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import ads.PhotoSaver;

@RunWith(RobolectricTestRunner.class)
public class IntruderTest {

    /** What ClockActivity's wrong time leaves: the photo in selfieVault, its PhotoSaver record and "isNew". */
    static File wrongTime(Context app) throws Exception {
        File photo = new File(app.getFilesDir(), "selfieVault/2024-05-01 10_20_30.jpg");
        photo.getParentFile().mkdirs();
        // The bytes are not an image. The flow only moves and deletes the file, so its content is
        // never read as a photo.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The first argument is the file path and the second the time string, which
        // ExpandIntruderActivity later shows in tvTime. The third is the app label that tvAppName
        // must contain.
        new PhotoSaver(app).save(photo.getPath(), "2024-05-01 10_20_30", "Timer Vault");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isNew", true).commit();
        return photo;
    }

    static void confirmLatestDialog() {
        // Both copy and delete ask for confirmation, and the latest dialog is always the one just
        // opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
    }

    @Test
    public void aWrongTimesPhotoIsListedShownCopiedToTheVaultAndDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File photo = wrongTime(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Because "isNew" is set, MainActivity starts the intruder list at once, without a tap.
        Intent toList = shadowOf(main).getNextStartedActivity();
        assertEquals(AppIntruderActivity.class.getName(), toList.getComponent().getClassName());
        AppIntruderActivity list = Robolectric.buildActivity(AppIntruderActivity.class, toList).setup().get();
        // Opening the list clears "isNew", so the next start of MainActivity will not jump to the
        // list again.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isNew", true));
        // The list activity's content is a bare ListView, so it is found as the first child of the
        // content frame.
        ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, rows.getCount());
        shadowOf(rows).performItemClick(0);

        Intent toPhoto = shadowOf(list).getNextStartedActivity();
        ExpandIntruderActivity expand = Robolectric.buildActivity(ExpandIntruderActivity.class, toPhoto).setup().get();
        assertEquals("2024-05-01 10_20_30", ((TextView) expand.findViewById(R.id.tvTime)).getText().toString());
        assertTrue(((TextView) expand.findViewById(R.id.tvAppName)).getText().toString().contains("Timer Vault"));
        expand.findViewById(R.id.btn_next).performClick();
        confirmLatestDialog();
        // Copying puts the photo in the vault's IntruderSelfie folder under the same file name,
        // and leaves the original in place for the delete that follows.
        assertTrue(new File(app.getFilesDir(), "locker1762/IntruderSelfie/" + photo.getName()).exists());
        expand.findViewById(R.id.btn_delete).performClick();
        confirmLatestDialog();
        assertFalse(photo.exists());
        assertTrue(new PhotoSaver(app).getPhotos().isEmpty());
        // The list is still alive, so deleting from the detail screen must also empty its rows.
        assertEquals(0, rows.getCount());
        assertTrue(expand.isFinishing());
    }

    @Test
    public void aPhotoDeletedAfterItsListClosedIsDeletedWithoutACrash() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File photo = wrongTime(app);
        ActivityController<AppIntruderActivity> list = Robolectric.buildActivity(AppIntruderActivity.class).setup();
        ListView rows = (ListView) ((ViewGroup) list.get().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(rows).performItemClick(0);
        Intent toPhoto = shadowOf(list.get()).getNextStartedActivity();
        // The list is destroyed before the detail screen deletes the photo, so the delete must not
        // depend on the list still existing.
        list.pause().stop().destroy();
        ExpandIntruderActivity expand = Robolectric.buildActivity(ExpandIntruderActivity.class, toPhoto).setup().get();
        expand.findViewById(R.id.btn_delete).performClick();
        confirmLatestDialog();
        assertFalse(photo.exists());
        assertTrue(expand.isFinishing());
    }

    @Test
    public void theSettingsNewBadgeGoesOnceTheIntruderListIsOpened() {
        SettingActivity settings = SettingActivityTest.openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tvNewIntruder).getVisibility());
        SettingActivityTest.tap(settings, R.id.rl_intruder);
        assertEquals(AppIntruderActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, settings.findViewById(R.id.tvNewIntruder).getVisibility());
        // Reopening settings shows the badge still hidden, so the change is stored rather than
        // held only in the old screen.
        assertEquals(View.GONE, SettingActivityTest.openSettings().findViewById(R.id.tvNewIntruder).getVisibility());
    }
}
