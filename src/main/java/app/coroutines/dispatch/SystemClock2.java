/*
 * Implements TimeSource by returning System.nanoTime directly.
 */
package app.coroutines.dispatch;

import org.jetbrains.annotations.NotNull;

public final class SystemClock2 extends TimeSource {
  public static final @NotNull SystemClock2 INSTANCE = new SystemClock2();

  @Override
  public long nanoTime() {
    return System.nanoTime();
  }
}
