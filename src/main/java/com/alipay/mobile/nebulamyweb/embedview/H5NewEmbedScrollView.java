/*
 * Embedded view that shows its content inside a vertical scroll view whose single child is a
 * full-size H5EmbedBaseFrameLayout. createView builds this pair once and returns the same instance
 * on later calls. updateScrollPosition scrolls it to an offset sent over the bridge.
 * DelegateScrollView passes child, layout and background calls made after its first child on to
 * that inner container. Callers can therefore add several views, even though a ScrollView hosts
 * only one direct child.
 */
package com.alipay.mobile.nebulamyweb.embedview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.nebula.util.H5DimensionUtil;
import com.alipay.mobile.nebula.util.H5Utils;

public class H5NewEmbedScrollView extends EmbedViewBase {

  public ViewGroup scrollContainer;

  @Override
  public View createView() {
    if (scrollContainer == null) {
      // -1, -1 means MATCH_PARENT both ways, so the container fills the scroll view. This first
      // addView lands on the ScrollView itself because it has no child yet.
      scrollContainer = new DelegateScrollView(mContext.get());
      View frameLayout = new H5EmbedBaseFrameLayout(mContext.get());
      frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
      scrollContainer.addView(frameLayout);
    }
    return scrollContainer;
  }

  @Override
  public void updateScrollPosition(JSONObject params, H5BridgeContext bridgeContext) {
    super.updateScrollPosition(params, bridgeContext);
    String scrollTop = params.getString("scrollTop");
    // scrollTop is in dp and converted to px. createView must have run first, because
    // scrollContainer is set only there.
    scrollContainer.setScrollY(
        H5DimensionUtil.dip2px(mContext.get(), H5Utils.parseFloat(scrollTop)));
  }

  // Once the inner container exists, child and background calls are forwarded to it.
  public static class DelegateScrollView extends ScrollView {

    public DelegateScrollView(Context context) {
      super(context);
    }

    public DelegateScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public DelegateScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child) {
      // The first child added becomes the container, and every child added after it goes inside
      // that container.
      if (getChildCount() > 0) {
        getContainer().addView(child);
      } else {
        super.addView(child);
      }
    }

    @Override
    public void addView(View child, int index) {
      if (getChildCount() > 0) {
        getContainer().addView(child, index);
      } else {
        super.addView(child, index);
      }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
      if (getChildCount() > 0) {
        getContainer().addView(child, params);
      } else {
        super.addView(child, params);
      }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
      if (getChildCount() > 0) {
        getContainer().addView(child, index, params);
      } else {
        super.addView(child, index, params);
      }
    }

    public H5EmbedBaseFrameLayout getContainer() {
      // Assumes the first child is an H5EmbedBaseFrameLayout; any other first child makes this
      // cast throw ClassCastException.
      return (H5EmbedBaseFrameLayout) getChildAt(0);
    }

    @Override
    public int indexOfChild(View child) {
      if (getChildCount() > 0) {
        // Once the container exists, the index returned is a position inside it, not inside this
        // scroll view.
        return getContainer().indexOfChild(child);
      } else {
        return super.indexOfChild(child);
      }
    }

    @Override
    public void setBackgroundColor(int color) {
      // Before a child exists the color goes on the scroll view and afterwards on the container,
      // so call order decides which view is painted.
      if (getChildCount() > 0) {
        getContainer().setBackgroundColor(color);
      } else {
        super.setBackgroundColor(color);
      }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
      if (getChildCount() > 0) {
        getContainer().setBackgroundDrawable(background);
      } else {
        super.setBackgroundDrawable(background);
      }
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
      if (getChildCount() > 0) {
        // Once the container exists, view must be one of the container's own children, since the
        // container applies the update.
        getContainer().updateViewLayout(view, params);
      } else {
        super.updateViewLayout(view, params);
      }
    }
  }
}
