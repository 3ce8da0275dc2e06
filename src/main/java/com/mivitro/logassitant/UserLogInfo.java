/*
 * Exposes a server time value and a non-null phone string.
 */
package com.mivitro.logassitant;

import org.jetbrains.annotations.NotNull;

public interface UserLogInfo {
    long getServerTime();

    @NotNull
    String getPhone();
}
