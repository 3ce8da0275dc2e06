/*
 * Serves as the base for scheduled work, holding a nanosecond time and a blocking flag that
 * taskMode reads.
 */
package app.coroutines.dispatch;

import kotlin.jvm.JvmField;

public abstract class Task implements Runnable {
  @JvmField
  public long timeNanos;
  @JvmField
  public boolean blocking;

  public Task(long timeNanos, boolean blocking) {
    this.timeNanos = timeNanos;
    this.blocking = blocking;
  }

  public Task() {
    this(0, false);
  }
}
