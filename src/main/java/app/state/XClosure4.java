package app.state;

import java.util.TimerTask;

final class XClosure4 extends TimerTask {
  private final Runnable runnable;

  XClosure4(Runnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public final void run() {
    this.runnable.run();
  }
}
