/*
 * Provides the shared default coroutine dispatcher, built on ExecutorDispatcher with sizes from
 * DispatcherSizes. The public close always throws, and only closeInternal reaches the base close.
 */
package app.coroutines.dispatch;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.x_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DefaultDispatcher extends ExecutorDispatcher {
  public static final @NotNull DefaultDispatcher INSTANCE = new DefaultDispatcher();

  public DefaultDispatcher() {
    super(DispatcherSizes.CORE_POOL_SIZE, DispatcherSizes.MAX_POOL_SIZE, DispatcherSizes.IDLE_WORKER_KEEP_ALIVE_NS, DispatcherSizes.SCHEDULER_NAME);
  }

  @Override
  public void close() {
    throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
  }

  @Override
  public @NotNull
  CoroutineDispatcher limitedParallelism(int parallelism, @Nullable String name) {
    x_2.a(parallelism);
    // A parallelism at or above CORE_POOL_SIZE takes the x_2.b path with this dispatcher. Smaller
    // values fall through to the base limitedParallelism.
    if (parallelism >= DispatcherSizes.CORE_POOL_SIZE) return x_2.b(this, name);
    return super.limitedParallelism(parallelism, name);
  }

  /**
   * Closes the underlying scheduler through the base implementation,
   * which the public {@link #close()} refuses to do.
   */
  public final void closeInternal() {
    super.close();
  }

  @Override
  public @NotNull
  String toString() {
    return "Dispatchers.Default";
  }
}
