/*
 * Launches the app through a StepRunner with a link carrying flutter_jump, then checks that
 * MainActivity is on top, that the Flutter executor holds the seven channels in this order, and
 * that the jump target was saved where Flutter's preferences read it.
 */
package com.jaltetia.zhixiaole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

/** The app's start: the launcher registers the seven channels, and a launch link's flutter_jump reaches Flutter. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherRegistersTheChannelsAndKeepsTheJump() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StepRunner runner = new StepRunner(new PrintStream(out, true));
        // As the first step, "launch" makes the URI the launch intent's data, and the report
        // afterwards idles the main looper so the start completes.
        runner.run(Arrays.asList("launch zhixiaole://open?flutter_jump=KailuRechargePage"));

        assertTrue(runner.top() instanceof MainActivity);
        // dart() is set only once a FlutterActivity starts, and list equality also checks the
        // order.
        assertEquals(Arrays.asList("com.jaltetia.thirdSdk/pay", "com.jaltetia.thirdSdk/alvetix",
                "com.jaltetia.thirdSdk/kailu", "com.jaltetia.thirdSdk/umeng", "com.jaltetia.thirdSdk/checkNotification",
                "com.jaltetia.thirdSdk/virtualcard", "com.jaltetia.thirdSdk/dial"), runner.dart().getChannels());
        // Flutter's shared_preferences plugin keeps its keys in this file with a "flutter."
        // prefix.
        assertEquals("KailuRechargePage", RuntimeEnvironment.getApplication()
                .getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getString("flutter.flutter_jump", null));
    }
}
