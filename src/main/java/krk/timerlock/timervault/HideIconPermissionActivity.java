/*
 * Shows one intro slide, HideIconPermissionSlide; the empty onBackPressed keeps the back key from
 * closing it.
 */
package krk.timerlock.timervault;

import agency.tango.materialintroscreen.MaterialIntroActivity;

import android.os.Bundle;

public class HideIconPermissionActivity extends MaterialIntroActivity {

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		addSlide(new HideIconPermissionSlide());
	}
}
