/*
 * Stand-in for xUtils3's Callback types (org.xutils:xutils, an AAR not served as a jar): the result callbacks and the
 * cancel handle that org.xutils.x's HTTP calls use.
 */
package org.xutils.common;

public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    interface TypedCallback<ResultType> extends CommonCallback<ResultType> {
    }

    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
