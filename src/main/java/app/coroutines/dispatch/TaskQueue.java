/*
 * Queues Task objects on c0_2 with false passed.
 */
package app.coroutines.dispatch;

import kotlinx.coroutines.internal.c0_2;

public final class TaskQueue extends c0_2<Task> {
  public TaskQueue() {
    super(false);
  }
}
