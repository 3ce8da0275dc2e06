/*
 * Checks H5NewEmbedScrollView under Robolectric. createView returns one cached scroll view, and a
 * child added to it ends up inside a single H5EmbedBaseFrameLayout. Border values from JSON are
 * converted from dp to pixels, and updateScrollPosition scrolls by a dp value.
 */
package com.alipay.mobile.nebulamyweb.embedview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class H5NewEmbedScrollViewTest {

    @Test
    public void scrollViewHoldsItsChildrenInABorderedFrameAndScrollsInDp() {
        Context context = RuntimeEnvironment.getApplication();
        H5NewEmbedScrollView embed = new H5NewEmbedScrollView();
        // The context is set before createView is called.
        embed.mContext = new WeakReference<>(context);
        ViewGroup scroll = (ViewGroup) embed.createView();
        // A second call returns the same instance instead of building a new view.
        assertSame(scroll, embed.createView());

        View child = new View(context);
        scroll.addView(child, new ViewGroup.LayoutParams(100, 2000));
        // Index 0 holds the frame rather than the added child, and the child's parent is that
        // frame.
        H5EmbedBaseFrameLayout frame = (H5EmbedBaseFrameLayout) scroll.getChildAt(0);
        assertEquals(1, scroll.getChildCount());
        assertSame(frame, child.getParent());

        frame.applyBorderConfig(context, JSON.parseObject("{\"borderWidth\":\"1\",\"borderRadius\":\"8\",\"borderColor\":\"#ff0000\"}"));
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded dp-to-pixel conversion: at density 1.0, 8 dp gives (int) 8.5 = 8 px.
        assertEquals((int) (8 * density + 0.5f), frame.borderRadius, 0f);

        // Measured and laid out at 100x100, so the 2000-pixel-tall child is taller than the view
        // and there is room to scroll.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 100);
        embed.updateScrollPosition(JSON.parseObject("{\"scrollTop\":\"12\"}"), null);
        // scrollTop arrives as a string in dp and is converted the same way: 12 dp at density 1.0
        // gives 12 px.
        assertEquals((int) (12 * density + 0.5f), scroll.getScrollY());
    }
}
