/*
 * Downloads the list of background image names from the server set in preferences. Each non-blank
 * line becomes an item whose address is the server address followed by the trimmed name. Network
 * and read errors are logged and swallowed, so callers always get a list, which may be empty.
 */
package bravitor.applock;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The backgrounds offered by the server: its address is the setting "bgServer" (by default this
 * machine, where stubs/backgrounds/LocalBackgroundServer stands in for the server), which answers
 * the list of its image names, one a line; each image is at the address followed by its name.
 * Called off the main thread; any failure gives no items.
 */
public class RemoteBackgroundSource {
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8087/backgrounds/";

    public ArrayList<BackgroundItem> fetchBackgrounds(Activity activity) {
        ArrayList<BackgroundItem> items = new ArrayList<>();
        // This string is both the list address and the prefix of every image address. A name must
        // be able to follow it directly, as it does after the default's trailing slash.
        String server = PreferenceManager.getDefaultSharedPreferences(activity).getString("bgServer", DEFAULT_SERVER);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // getInputStream throws for an HTTP error status, and the outer catch turns that into
            // an empty result.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String name;
                while ((name = reader.readLine()) != null) {
                    if (!name.trim().isEmpty()) {
                        // Example: the line "  sea.jpg " becomes server + "sea.jpg".
                        items.add(new BackgroundItem(server + name.trim(), null, false));
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Items read before a failure stay in the list, so a read that breaks partway returns
            // a partial list. When called on the main thread, the connect fails with
            // NetworkOnMainThreadException, which also ends up here.
            e.printStackTrace();
        }
        return items;
    }
}
