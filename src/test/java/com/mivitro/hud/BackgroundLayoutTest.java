/*
 * Checks that giving a BackgroundLayout a corner radius keeps its background a GradientDrawable
 * filled with the HUD's default colour resource.
 */
package com.mivitro.hud;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.mivitro.logassitant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundLayoutTest {

    @Test
    public void roundingKeepsTheDefaultColour() {
        Context context = RuntimeEnvironment.getApplication();
        BackgroundLayout layout = new BackgroundLayout(context);
        layout.setCornerRadius(10);

        // The cast fails if rounding replaced the background with another drawable type; getColor
        // returns the fill's ColorStateList.
        GradientDrawable background = (GradientDrawable) layout.getBackground();
        assertEquals(context.getResources().getColor(R.color.kprogresshud_default_color),
                background.getColor().getDefaultColor());
    }
}
