/*
 * Adapts a plain Runnable to Task, so run simply calls it.
 */
package app.coroutines.dispatch;

import kotlin.jvm.JvmField;

import kotlinx.coroutines.j0_2;

import org.jetbrains.annotations.NotNull;

public final class RunnableTask extends Task {
  @JvmField
  public final @NotNull
  Runnable runnable;

  public RunnableTask(@NotNull Runnable runnable, long timeNanos, boolean blocking) {
    super(timeNanos,blocking);
    this.runnable = runnable;
  }

  @Override
  public void run() {
    runnable.run();
  }

  @Override
  public @NotNull
  String toString() {
    // The string joins the two j0_2 results for the runnable with the stored time and the blocking
    // flag's mode string.
    return "Task[" + j0_2.a(runnable) + '@' + j0_2.b(runnable) + ", " + timeNanos + ", " + DispatcherSizes.modeString(blocking) + ']';
  }
}
