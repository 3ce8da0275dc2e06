/*
 * Keeps a single static UserLogInfo shared across the process; it is null until setLogInfo stores
 * one, and each later call replaces it.
 */
package com.mivitro.logassitant;

import org.jetbrains.annotations.Nullable;

public final class UserLogInfoHolder {
   @Nullable
   public static UserLogInfo logInfo;

   @Nullable
   public static final UserLogInfo getLogInfo() {
      return logInfo;
   }

   public static final void setLogInfo(@Nullable UserLogInfo newLogInfo) {
      logInfo = newLogInfo;
   }
}
