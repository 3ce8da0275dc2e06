/*
 * Inflates resources through R ids under Robolectric and checks that the ids resolve to the
 * expected layout root, child view, keyboard definition and string.
 */
package com.alipay.mobile.nebulamyweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ids fixed by the first commit's R.java files name real resources in the apk that aapt builds. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void keyboardLayoutAndKeysResolveThroughTheFirstCommitIds() {
        Context context = RuntimeEnvironment.getApplication();
        View layout = LayoutInflater.from(context).inflate(R.layout.mp_myweb_nebulauc_h5_keyboard, null);
        // The inflated root's own id must equal R.id.keyboard_layout, so the root of the layout
        // carries that id.
        assertEquals(R.id.keyboard_layout, layout.getId());
        assertNotNull(layout.findViewById(R.id.keyboard_view));
        // The h5_myweb_input_num keyboard XML must define 13 keys.
        assertEquals(13, new Keyboard(context, R.xml.h5_myweb_input_num).getKeys().size());
        // This string is read through a second package's R class, so that id must also resolve in
        // the app's resources.
        assertEquals("智校乐", context.getString(com.alipay.mobile.beevideo.R.string.app_name));
    }
}
