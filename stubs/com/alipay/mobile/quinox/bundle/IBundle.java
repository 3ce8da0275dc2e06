// Stand-in for the quinox bundle (host framework): where an installed bundle's file is.
package com.alipay.mobile.quinox.bundle;

public interface IBundle {
    String getLocation();
}
