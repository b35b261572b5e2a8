package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ads.FileItem;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class VaultBrowseTest {
    File root;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        root = new File(app.getFilesDir(), "locker1762");
        new File(root, "Trips").mkdirs();
        new File(root, "Trips/beach.jpg").createNewFile();
        new File(root, "a.jpg").createNewFile();
        new File(root, "b.mp4").createNewFile();
        AppConfig.currentPath = null;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showHinttNew", false).commit();
    }

    static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Object item : MainActivity.items) names.add(((FileItem) item).name);
        return names;
    }

    @Test
    public void listsFoldersFirstOpensAFolderAndGoesBackUp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> MainActivity.items.size() == 3);
        assertEquals("Trips", names().get(0));
        ListView list = main.findViewById(R.id.listView1);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.performItemClick(null, 0, 0);
        Waits.until(() -> names().equals(List.of("beach.jpg")));
        main.onBackPressed();
        Waits.until(() -> MainActivity.items.size() == 3);
        assertEquals(root.getPath(), AppConfig.currentPath);
    }
}
