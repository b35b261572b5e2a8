/*
 * Checks a first launch: the activities reported by AppHost.launch(6) must be exactly the splash
 * screen followed by the language picker, in that order.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunGoesFromTheLauncherThroughTheSplashToTheLanguageScreen() throws Exception {
        List<Class<?>> opened = new ArrayList<>();
        // Only classes are compared, so an extra, missing or reordered screen fails the list
        // equality.
        for (Activity screen : AppHost.launch(6)) opened.add(screen.getClass());
        assertEquals(Arrays.asList(SplashScreenActivity.class, SelectAppLanguageActivity.class), opened);
    }
}
