/*
 * Intro-screen slide that asks for CALL_PHONE, READ_CONTACTS and WRITE_CONTACTS and refuses to
 * advance until all three are granted. The grant button requests the three permissions together
 * under request code 11. Whether the slide may advance is read live from the system on each check,
 * not from the permissionGranted field.
 */
package ads;

import agency.tango.materialintroscreen.SlideFragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import krk.timerlock.timervault.R;

public class PermissionSlide extends SlideFragment {
    /**
     * Ties the request in requestContactPermissions to the result check in
     * onRequestPermissionsResult.
     */
    private int requestCode = 11;

    Button grantButton;
    /**
     * Set from the first grant result only; canMoveFurther does not read it.
     */
    boolean permissionGranted = false;

    @Override
    public int backgroundColor() {
        return R.color.colorPrimary;
    }

    @Override
    public int buttonsColor() {
        return R.color.text_clr;
    }

    @Override
    public boolean canMoveFurther() {
        // All three must be granted; a single denial keeps canMoveFurther false.
        return ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {

        return getResources().getString(R.string.grant_permission_to_move);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_permission_slide, container, false);
        grantButton = view.findViewById(R.id.btn_grant_permission_contact_permission);
        grantButton.setOnClickListener(new GrantClickListener());
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode != this.requestCode) {
            return;
        }
        // Only the first entry, CALL_PHONE, is checked; an empty array, as from a cancelled
        // request, counts as not granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;

        } else {
            permissionGranted = false;
        }
    }

    class GrantClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Goes through the static helper to reach the enclosing slide's private request
            // method.
            triggerPermissionRequest(PermissionSlide.this);
        }
    }

    static void triggerPermissionRequest(PermissionSlide slide) {
        slide.requestContactPermissions();
    }

    private void requestContactPermissions() {
        // All three permissions are requested in one system dialog under requestCode.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CONTACTS,
                        android.Manifest.permission.WRITE_CONTACTS},
                requestCode);
    }
}
