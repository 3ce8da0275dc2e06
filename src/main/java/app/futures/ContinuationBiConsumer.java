/*
 * Resumes a suspended Kotlin continuation with the outcome of a future-style callback. A null
 * exception resumes it with the value; any other exception resumes it with a failure result. The
 * volatile cont field may be null, and then complete does nothing. apply adapts this to a raw
 * BiFunction.
 */
package app.futures;

import java.util.concurrent.CompletionException;
import java.util.function.BiFunction;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmField;

import org.jetbrains.annotations.Nullable;

public final class ContinuationBiConsumer<T> implements BiFunction {
    @JvmField
    @Nullable
    public volatile Continuation<? super T> cont;

    public ContinuationBiConsumer(@Nullable Continuation<? super T> continuation) {
        this.cont = continuation;
    }


    public void complete(@Nullable T value, @Nullable Throwable ex) {
        Continuation<? super T> cont = this.cont;
        if (cont == null) {
            return;
        }

        if (ex == null) {
            cont.resumeWith(value);
        } else {
            // unwrap the cause of a CompletionException
            Throwable completionException;
            // Example: a CompletionException wrapping an IOException resumes with the IOException,
            // but a CompletionException with no cause is passed on as it is.
            if (ex instanceof CompletionException) {
                completionException = (CompletionException) ex;
            } else {
                completionException = null;
            }

            if (completionException != null) {
                Throwable cause = completionException.getCause();
                if (cause != null) {
                    ex = cause;
                }
            }

            // createFailure wraps the throwable so resumeWith treats it as a failure rather than
            // as a value.
            cont.resumeWith(ResultKt.createFailure(ex));
        }

    }

    @Override
    public Object apply(Object t, Object u) {
        //noinspection unchecked
        this.complete((T) t, (Throwable) u);
        return Unit.INSTANCE;
    }
}
