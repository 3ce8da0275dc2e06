package transport;

/** One transport request (such as a download) that its owner can cancel while it runs. */
public class TransportRequest {
    private volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
