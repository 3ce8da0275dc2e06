package holderlock;

/** The lock the service holders make their single instance under. */
public final class HolderLock {
    private HolderLock() {
    }
}
