/*
 * Checks that DailyLimitUtils.checkAndMarkNewDay returns true only on the first call of a day,
 * recording that mark in the app's context, and that resetDailyLimit clears the mark so the next
 * call returns true again.
 */
package virtualcard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyLimitUtilsTest {

    @Test
    public void newDayIsMarkedOnceUntilReset() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(DailyLimitUtils.checkAndMarkNewDay(context));
        // The first call already marked today, so a second call on the same day returns false.
        assertFalse(DailyLimitUtils.checkAndMarkNewDay(context));
        DailyLimitUtils.resetDailyLimit(context);
        assertTrue(DailyLimitUtils.checkAndMarkNewDay(context));
    }
}
