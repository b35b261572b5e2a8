/*
 * Material intro screen that holds a single PermissionSlide.
 */
package krk.timerlock.timervault;

import agency.tango.materialintroscreen.MaterialIntroActivity;

import android.os.Bundle;

import ads.PermissionSlide;

/**
 * Asks for the contact-vault permissions (CALL_PHONE, READ_CONTACTS, WRITE_CONTACTS) on one slide;
 * passing it finishes back to the contact vault that started this screen.
 */
public class ContactPermissionActivity extends MaterialIntroActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The slide is added after super.onCreate has set up the intro.
		addSlide(new PermissionSlide());
	}
}
