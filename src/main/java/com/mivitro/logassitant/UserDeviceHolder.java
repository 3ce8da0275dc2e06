/*
 * Holds one process-wide UserDevice in a static field that starts null and is replaced by each
 * setDevice call.
 */
package com.mivitro.logassitant;

import org.jetbrains.annotations.Nullable;

public final class UserDeviceHolder {
    @Nullable
    public static UserDevice device;

    @Nullable
    public static final UserDevice getDevice() {
        return device;
    }

    public static final void setDevice(@Nullable UserDevice newDevice) {
        device = newDevice;
    }
}
