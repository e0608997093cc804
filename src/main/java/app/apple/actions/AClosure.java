package app.apple.actions;

import java.util.TimerTask;

import javafx.application.Platform;

final class AClosure
  extends TimerTask
{
  private final DodgingStage stage;

  AClosure( DodgingStage stage )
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
