/*
 * Provides a coroutine dispatcher that keeps no pool of its own and sends every block to
 * DefaultDispatcher.INSTANCE.dispatchWithContext with the second argument true. dispatch and
 * dispatchYield differ only in the third argument, which is false and true respectively.
 */
package app.coroutines.dispatch;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.InternalCoroutinesApi;
import kotlinx.coroutines.internal.x_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IoDispatcher extends CoroutineDispatcher {
  public static final @NotNull IoDispatcher INSTANCE = new IoDispatcher();

  @Override
  public void dispatch(@NotNull CoroutineContext context, @NotNull Runnable block) {
    DefaultDispatcher.INSTANCE.dispatchWithContext(block, true, false);
  }

  @Override
  public @NotNull
  CoroutineDispatcher limitedParallelism(int parallelism, @Nullable String name) {
    x_2.a(parallelism);
    // The threshold here is MAX_POOL_SIZE, whereas DefaultDispatcher switches at CORE_POOL_SIZE.
    if (parallelism >= DispatcherSizes.MAX_POOL_SIZE) return x_2.b(this, name);
    return super.limitedParallelism(parallelism, name);
  }

  @InternalCoroutinesApi
  @Override
  public void dispatchYield(@NotNull CoroutineContext context, @NotNull Runnable block) {
    DefaultDispatcher.INSTANCE.dispatchWithContext(block, true, true);
  }

  @Override
  public @NotNull
  String toString() {
    return "Dispatchers.IO";
  }
}
