/*
 * One static call that starts the default Firebase app. It must run before any Firebase service is
 * used.
 */
package startup;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Starts Firebase. Without a Firebase configuration initializeApp returns null and the app runs
 * without it.
 */
public class AppInitializer {
    public static void initialize(Context context) {
        FirebaseApp.initializeApp(context);
    }
}
