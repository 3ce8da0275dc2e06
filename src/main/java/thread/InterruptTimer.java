/*
 * Runs a daemon thread that sleeps for a delay and then interrupts a target thread, turning a
 * timeout into an InterruptedException in the target's waits or sleeps. Interrupting the timer
 * thread itself ends its sleep early, so the target is then not interrupted.
 */
package thread;

/**
 * 一个简单的中断计时器, 因为 {@link Thread#interrupt()} 方法在 {@link Object#wait()} 或
 * {@link Thread#sleep(long)} 期间被调用时会直接抛出 {@link InterruptedException}, 所以一般这些在线程内引发中断的情况下
 * 无需做额外的处理 (只需要目标线程能够被中断即可)
 *
 */
public class InterruptTimer implements Runnable {

    public final Thread interruptThread;
    public final long   delayMillis;

    public InterruptTimer(Thread interruptThread, long delayMillis) {
        this.interruptThread = interruptThread;
        this.delayMillis = delayMillis;
    }

    /**
     * 睡一定时间
     * @param ms [millis]
     * @throws InterruptedException
     */
    public static void sleepFor(long ms) throws InterruptedException {
        // Sleeps again for whatever remains if it wakes early: with ms 1000 and a wake after 990,
        // it sleeps 10 more.
        long target = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(ms);
            ms = target - System.currentTimeMillis();
        } while (ms > 0);
    }

    /**
     * 在一定时间后中断当前线程
     * @param ms [millis]
     */
    public static Thread interruptAfter(long ms) {
        return startTimer(Thread.currentThread(), ms);
    }

    /**
     * 在一定时间后中断目标线程
     * @param ms [millis]
     */
    public static Thread startTimer(Thread targetThread, long ms) {
        Thread timer = null;
        // A delay of zero or less starts nothing and returns null, which interruptQuietly accepts.
        if (ms > 0) {
            timer = new Thread(new InterruptTimer(targetThread, ms), InterruptTimer.class.getSimpleName());
            // Daemon, so a pending timer does not keep the process alive.
            timer.setDaemon(true);
            timer.start();
        }
        return timer;
    }

    public static void interruptQuietly(Thread thread) {
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void run() {
        try {
            sleepFor(delayMillis);
            interruptThread.interrupt();
        } catch (InterruptedException e) {
            // ignored
        }
    }

}
