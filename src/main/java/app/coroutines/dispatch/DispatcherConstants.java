/*
 * Holds shared constants for the dispatcher code, plus taskMode.
 */
package app.coroutines.dispatch;

import org.jetbrains.annotations.NotNull;

public final class DispatcherConstants {
    public static final int STATE_RUNNING = 2;
    public static final int STATE_PARKED = 3;
    public static final int STATE_IDLE = 1;
    // 1 for blocking tasks, 2 for non-blocking ones
    public static final int taskMode(@NotNull Task task) {
        return task.blocking ? 1 : 2;
    }
    public static final int SPIN_LIMIT = 7;
    public static final long NO_TIME = -1L;
    public static final long CLOSED_TIME = -2L;

    /**
     * The capacity is 128, a power of two, so index & BUFFER_MASK (127) equals index mod 128 for
     * non-negative indexes; for example, 130 & 127 gives 2.
     */
    public static final int BUFFER_CAPACITY = 1 << 7;
    public static final int BUFFER_MASK = BUFFER_CAPACITY - 1;
}
