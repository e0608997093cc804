/*
 * Timer task that raises the given stage on the JavaFX thread, skipping it once it is no longer
 * showing.
 */
package app.apple.actions;

import java.util.TimerTask;

import javafx.application.Platform;

final class BringToFrontTimerTask
  extends TimerTask
{
  private final DodgingStage stage;

  BringToFrontTimerTask( DodgingStage stage )
  {
    this.stage = stage;
  }

  @Override
  public final void run()
  {
    Platform.runLater( () -> {
      if ( stage.isShowing() )
      {
        stage.toFront();
      }
    } );
  }
}
