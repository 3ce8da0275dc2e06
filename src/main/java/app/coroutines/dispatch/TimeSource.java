/*
 * Abstracts the nanosecond clock the dispatcher code reads.
 */
package app.coroutines.dispatch;

public abstract class TimeSource {
  public abstract long nanoTime();
}
