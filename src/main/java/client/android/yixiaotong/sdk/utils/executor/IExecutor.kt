package client.android.yixiaotong.sdk.utils.executor

/**
 * Runs tasks now or after a delay in milliseconds, on the executor's own thread(s).
 */
interface IExecutor {
    fun execute(runnable: Runnable)

    fun executeDelayed(task: Runnable, delay: Long)
}
