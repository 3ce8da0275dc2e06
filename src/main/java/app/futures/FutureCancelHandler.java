package app.futures;

import java.util.concurrent.Future;

import kotlinx.coroutines.q1_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Invokes [Future.cancel] when completed with a non-null cause, unless the [future] is already done.
 */
public final class FutureCancelHandler extends q1_2 {

    /**
     * Kept so the handler can check it is still running before cancelling.
     */
    @NotNull
    public final Future<?> future;

    public FutureCancelHandler(@NotNull Future<?> future) {
        this.future = future;
    }

    @Override
    public boolean A() {
        return false;
    }

    @Override
    public void B(@Nullable Throwable throwable) {
        // A null cause leaves the future alone; cancel(false) does not interrupt a task that is
        // already running.
        if (throwable != null && !future.isDone()) {
            future.cancel(false);
        }
    }
}
