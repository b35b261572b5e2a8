/*
 * Device-admin receiver whose activation serves as the app's uninstall protection. Each admin
 * callback only shows a short toast, and a disable request returns a warning text for the system
 * to show the user.
 */
package krk.deviceadmin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import krk.timerlock.timervault.R;

public class MyAdmin extends DeviceAdminReceiver{
	/**
	 * Used by every callback below to show its message briefly in the given context.
	 */
	void showToast(Context context, CharSequence msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	 @Override
	    public CharSequence onDisableRequested(Context context, Intent intent) {
		// The system shows this returned text to the user before the admin is turned off.
		return "Disabling uninstall protection cause less secure calculator.";
			        }
	@Override
	public void onDisabled(Context context, Intent intent) {
		showToast(context, "Uninstall Protection : disabled"); //when disabled 
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		// Built from two string resources joined by " : ", while the other callbacks use fixed
		// English text.
		showToast(context, context.getResources().getString(R.string.uninstall_protection)+" : "+context.getResources().getString(R.string.enabled)); //when enabled
	}

	@Override
	public void onPasswordChanged(Context context, Intent intent) {
		showToast(context, "Sample Device Admin: pw changed");
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent) {
		showToast(context, "Sample Device Admin: pw failed");
	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent) {
		showToast(context, "Sample Device Admin: pw succeeded");
	}

	

}
