package com.jaltetia.zhixiaole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * README's run command: starts the app and plays the steps file named by -Dsteps (see StepRunner).
 * Not one of the tests: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        if (steps == null) {
            throw new IllegalArgumentException("name a steps file: -Dsteps=FILE");
        }
        new StepRunner(System.out).run(Files.readAllLines(Paths.get(steps)));
    }
}
