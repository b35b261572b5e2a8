/*
 * Lists the contacts kept in the app's own ContactsDatabase. The "FakePasscode" intent extra
 * decides whether every read, insert and delete goes to the fake set or the real set. The add
 * button opens the system contact picker. onActivityResult copies the chosen contact's name and
 * distinct phone numbers into the database, refreshes the list, then deletes the contact from the
 * device. Tapping a row opens ContactActionDialog, which reports deletions back through
 * onContactDeleted. When the "faceDown" preference is on, an accelerometer listener reacts to the
 * first face-down reading: it goes to the home screen and may then open a stored app or URL.
 */
package krk.timerlock.timervault;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdCallback;
import ads.AdFlags;
import ads.AdManager;
import ads.Contact;
import ads.ContactNumber;
import ads.ContactsDatabase;
import ads.DividerItemDecoration;
import ads.FileHelper;
import ads.UiHelper;

import java.util.ArrayList;
import java.util.List;

import utils.AppUtils;

/**
 * Implements ContactActionDialog.ActionListener so the dialog opened from a row can hand a deleted
 * contact's id back to onContactDeleted.
 */
public class TimerContactVaultActivity extends AppCompatActivity implements ContactActionDialog.ActionListener {
    private RecyclerView recyclerView;
    private ContactAdapter contactAdapter;
    /**
     * Replaced with a fresh database list after each add or delete, never edited in place, and
     * then handed to contactAdapter.updateContacts.
     */
    List contacts;
    List selectedNumbers;
    ContactsDatabase contactDatabase;

    ImageButton addButton;
    RelativeLayout noContactsLayout;
    SharedPreferences.Editor prefsEditor;
    AdManager adHelper;
    SharedPreferences prefs;
    /**
     * Read from the "selectedPos" preference: 0 only goes home, 1 also launches the package in
     * "Package_Name", and 2 also opens the "URL_Name" address.
     */
    public int selectedPos;
    boolean faceDownEnabled;
    SensorManager sensorManager;
    Sensor sensor;
    /**
     * Set true on the first face-down reading and reset only in onCreate, so the face-down action
     * runs at most once per activity instance.
     */
    boolean flipped;
    boolean hasSensor;
    String urlName;
    boolean urlOpened;
    private SensorEventListener faceDownListener;
    View nightModeView;
    /**
     * Stays false unless the launching intent carries the extra, and then picks the fake tables
     * for every database call in this class.
     */
    boolean fakePasscode = false;
    boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.applyStatusBarStyle(this, getWindow());
        setContentView(R.layout.activity_contact_vault);

        // If any of the three contact and call permissions is missing, the permission screen is
        // started on top, but setup below still runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, ContactPermissionActivity.class));
        }

        if (getIntent().hasExtra("FakePasscode")) {
            fakePasscode = getIntent().getBooleanExtra("FakePasscode", false);
        }

        nightModeView = findViewById(R.id.viewNightMode);
        AppUtils.applyNightMode(nightModeView);

        flipped = false;
        faceDownListener = new FaceDownListener();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        adHelper = new AdManager(getApplicationContext());

        faceDownEnabled = prefs.getBoolean("faceDown", false);
        selectedPos = prefs.getInt("selectedPos", 0);

        contactDatabase = new ContactsDatabase(this);

        // Loading the list before the adapter is built means the first draw already shows the
        // right set.
        if (fakePasscode) {
            contacts = contactDatabase.getFakeContacts();
        } else {
            contacts = contactDatabase.getContacts();
        }

        addButton = findViewById(R.id.fab);
        recyclerView = findViewById(R.id.recycler_view);
        noContactsLayout = findViewById(R.id.lout_no_contacts);

        // The empty-state layout appears only when the list has no rows; the same check is
        // repeated after each add and delete.
        if (contacts.size() <= 0) {
            noContactsLayout.setVisibility(View.VISIBLE);
        } else {
            noContactsLayout.setVisibility(View.GONE);
        }

        contactAdapter = new ContactAdapter(contacts, new ContactClickListener());
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(contactAdapter);

        addButton.setOnClickListener(new PickContactClickListener());

        // A device without an accelerometer leaves hasSensor false and sensor unset, and any
        // exception here is ignored so creation still finishes.
        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (deviceSensors.size() > 0) {
                hasSensor = true;
                sensor = deviceSensors.get(0);
            } else {
                hasSensor = false;
            }
        } catch (Exception e) {
        }

        // The listener is registered only when the preference is on, and onStop unregisters it
        // under the same condition.
        if (faceDownEnabled) {
            sensorManager.registerListener(faceDownListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish runs from the ad helper's callback whatever its result, so the activity closes
        // only after the full-screen ad step completes.
        adHelper.showFullOnBack(this, "BackFull", new AdCallback() {
            @Override
            public void onResult(boolean added) {
                finish();
            }
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The context is wrapped with the stored language before super, so every resource this
        // activity loads uses that locale.
        Context context = FileHelper.wrapContextWithLocale(newBase, FileHelper.getLanguageCode(newBase));
        super.attachBaseContext(context);
    }

    class PickContactClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Request code 1 is the only case onActivityResult handles.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        // HAS_PHONE_NUMBER is "1" when the contact has at least one number; any
                        // other value shows a toast, and the contact stays in the device address
                        // book.
                        String hasPhone = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone.equalsIgnoreCase("1")) {
                            String contactLookupKey = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
                            String ContactName = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                            long ContactID;

                            // The returned row id becomes the owner id of every number stored by
                            // addContactPhones.
                            if (!fakePasscode) {
                                ContactID = contactDatabase.insertContact(new Contact(ContactName));
                            } else {
                                ContactID = contactDatabase.insertFakeContact(new Contact(ContactName));
                            }

                            // Numbers must be copied before the device contact is deleted, because
                            // addContactPhones finds them in the provider by lookup key, and
                            // deleting the contact removes those phone rows.
                            addContactPhones(contactLookupKey, ContactID);

                            if (fakePasscode) {
                                contacts = contactDatabase.getFakeContacts();
                            } else {
                                contacts = contactDatabase.getContacts();
                            }

                            if (contacts.size() <= 0) {
                                noContactsLayout.setVisibility(View.VISIBLE);
                            } else {
                                noContactsLayout.setVisibility(View.GONE);
                            }

                            contactAdapter.updateContacts(contacts);

                            // The contact now lives only in the vault, so remove it from the device address book
                            getContentResolver().delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contactLookupKey), null, null);

                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.contact_has_no_phone), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The cursor is closed whether or not it had a first row.
                    if (c != null) {
                        c.close();
                    }
                }
                break;
        }
    }

    /**
     * Reads the device's phone rows for one lookup key and stores each distinct number under the
     * given vault id. The id is narrowed to int for ContactNumber.
     */
    private void addContactPhones(String contactLookupKey, long ContactID) {
        List pastAddedNumbers = new ArrayList<>();
        Cursor phoneCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?", new String[]{contactLookupKey},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        if (phoneCur != null) {
            // Moves to the first row, then the do-while stores a number from each row until
            // moveToNext returns false.
            phoneCur.moveToFirst();
            do {
                String number = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Duplicates are checked by exact string, so "555 1234" and "5551234" are both
                // stored, while a second "5551234" is skipped.
                if (!pastAddedNumbers.contains(number)) {
                    pastAddedNumbers.add(number);
                    if (!fakePasscode) {
                        contactDatabase.insertContactNumber(new ContactNumber((int) ContactID, number));
                    } else {
                        contactDatabase.insertFakeContactNumber(new ContactNumber((int) ContactID, number));
                    }
                }
            } while (phoneCur.moveToNext());

            phoneCur.close();
        }
    }

    class ContactClickListener implements ContactAdapter.OnContactClickListener {
        @Override
        public void onContactClick(Contact contact) {
            // Numbers come from the same fake or real table set the list was loaded from.
            if (fakePasscode) {
                selectedNumbers = contactDatabase.getFakeContactNumbers(contact.getId());
            } else {
                selectedNumbers = contactDatabase.getContactNumbers(contact.getId());
            }

            String numbersText = "";
            for (int i = 0; i < selectedNumbers.size(); i++) {
                numbersText = numbersText + " -- " + ((ContactNumber) selectedNumbers.get(i)).getNumber();
            }

            ContactActionDialog contactActionDialog = new ContactActionDialog();
            // The dialog gets the id, the name and the fake flag, so its delete callback works on
            // the same table set as this screen.
            Bundle args = new Bundle();
            args.putInt("ContactID", contact.getId());
            args.putString("ContactName", contact.getName());
            args.putBoolean("FakePasscode", fakePasscode);
            contactActionDialog.setArguments(args);
            contactActionDialog.show(TimerContactVaultActivity.this.getSupportFragmentManager(), contactActionDialog.getTag());
        }
    }

    class FaceDownListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // A Z value between -10 and -9 means the device is lying face down
            float z = event.values[2];
            // Fires only while Z lies strictly between -10 and -9 and no earlier reading has
            // fired. For example, -9.8 triggers the action, while -9.0 does not.
            if ((z <= 9 || z >= 10) && z > -10 && z < -9 && !flipped) {
                flipped = true;
                // Every branch first starts the home screen in a new task, so the vault leaves the
                // foreground before any decoy app or URL is shown.
                if (selectedPos == 1) {
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    // Reads the stored package name with a null default and passes it to
                    // AppUtils.launchApp.
                    AppUtils.launchApp(TimerContactVaultActivity.this.getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                }
                if (selectedPos == 2) {
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    // The stored address is parsed and opened with ACTION_VIEW, which starts
                    // whatever app handles that URI.
                    urlName = prefs.getString("URL_Name", null);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlName));
                    startActivity(intent);
                    urlOpened = true;
                    selectedPos = 2;
                }
                if (selectedPos == 0) {
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Clears the shared ads flag while this screen is visible; onDestroy sets it back from the
        // "isLoadOnResume" preference, which defaults to true.
        AdFlags.adsLoaded = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registers on each resume so face-down detection works again after onStop unregistered
        // it.
        if (faceDownEnabled) {
            sensorManager.registerListener(faceDownListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (faceDownEnabled) {
            sensorManager.unregisterListener(faceDownListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdFlags.adsLoaded = prefs.getBoolean("isLoadOnResume", true);
    }

    /**
     * Shows the "ContactFull" full-screen ad and ignores its result.
     */
    private void showContactFullAd() {
        adHelper.showFullOnOtherScreen(this, "ContactFull", new AdCallback() {
            @Override
            public void onResult(boolean added) {
            }
        });
    }

    /**
     * Called by ContactActionDialog. The Contact objects carry only the id, with an empty name, to
     * pick the contact row and its number rows to delete.
     */
    @Override
    public void onContactDeleted(int contactID) {
        if (fakePasscode) {
            contactDatabase.deleteFakeContact(new Contact(contactID, ""));
            contactDatabase.deleteFakeContactNumbers(new Contact(contactID, ""));
            contacts = contactDatabase.getFakeContacts();
        } else {
            contactDatabase.deleteContact(new Contact(contactID, ""));
            contactDatabase.deleteContactNumbers(new Contact(contactID, ""));
            contacts = contactDatabase.getContacts();
        }

        if (contacts.size() <= 0) {
            noContactsLayout.setVisibility(View.VISIBLE);
        } else {
            noContactsLayout.setVisibility(View.GONE);
        }

        // The adapter gets the reloaded list, so the deleted row disappears and the empty state
        // updates.
        contactAdapter.updateContacts(contacts);

        // The full-screen ad after a delete is shown only when the
        // "isAccessibilityServicePermission" preference is true.
        if (prefs.getBoolean("isAccessibilityServicePermission", false)) {
            showContactFullAd();
        }
    }
}
