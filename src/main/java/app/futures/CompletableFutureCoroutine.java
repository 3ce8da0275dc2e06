/*
 * Ties a Kotlin coroutine to a CompletableFuture. When the coroutine completes normally it
 * completes the future with the value, and when it is cancelled it completes the future
 * exceptionally with the cause. apply lets the object serve as a two-argument callback; it
 * forwards to handleCompletion and returns Unit.
 */
package app.futures;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.Job;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompletableFutureCoroutine<T> extends AbstractCoroutine<T> implements BiFunction{

    @NotNull
    public final CompletableFuture<T> future;

    public CompletableFutureCoroutine(@NotNull CoroutineContext context, @NotNull CompletableFuture<T> future) {
        super(context, true, true);
        this.future = future;
    }

    @Override
    public void onCancelled(@NotNull Throwable cause, boolean handled) {
        // If the future is already complete, completeExceptionally leaves it unchanged.
        future.completeExceptionally(cause);
    }

    @Override
    public void onCompleted(T value) {
        future.complete(value);
    }

    // Cancels this coroutine once the future completes.
    public void handleCompletion(@Nullable T result, @Nullable Throwable throwable) {
        Job.a_2.b(this, null, 1, null);
    }

    @Override
    public Object apply(Object o, Object o2) {
        //noinspection unchecked
        this.handleCompletion((T) o, (Throwable) o2);
        // Unit.INSTANCE is returned because the raw BiFunction contract needs an object, and the
        // callback has no result of its own.
        return Unit.INSTANCE;
    }
}
