/*
 * Adapts a Runnable to a TimerTask, so a java.util.Timer can run it when scheduled.
 */
package app.state;

import java.util.TimerTask;

final class DelayedRunTimerTask extends TimerTask {
  private final Runnable runnable;

  DelayedRunTimerTask(Runnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public final void run() {
    this.runnable.run();
  }
}
