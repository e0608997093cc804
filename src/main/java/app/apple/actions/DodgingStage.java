/*
 * Creates a 2 by 2 pixel transparent window that stays on top of other windows and jumps sideways
 * whenever the mouse enters or moves over it. It also schedules a BringToFrontTimerTask every 10
 * seconds after a first 10 second delay.
 */
package app.apple.actions;

import java.util.Timer;

import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class DodgingStage
  extends Stage
{
  private Timer timer = new Timer();
  StackPane pane = null;
  private int size = 2;

  public DodgingStage()
  {
    this.setAlwaysOnTop( true );
    this.initStyle( StageStyle.TRANSPARENT );

    this.pane = new StackPane();
    this.pane.setStyle( "-fx-background-color: #ff000001;" );
    // Each mouse event shifts the window right by size plus one, which is 3 pixels, and once x
    // exceeds 300 it wraps back to 100.
    this.pane.setOnMouseEntered( ( event ) -> {
      if ( this.getX() > 300 )
      {
        this.setX( 100 );
      }
      else
      {
        this.setX( this.getX() + this.size + 1 );
      }
    } );
    this.pane.setOnMouseMoved( ( event ) -> {
      if ( this.getX() > 300 )
      {
        this.setX( 100 );
      }
      else
      {
        this.setX( this.getX() + this.size + 1 );
      }
    } );

    Scene scene = new Scene( this.pane, this.size, this.size );
    scene.setFill( Color.TRANSPARENT );
    this.setScene( scene );

    timer.schedule(
      new BringToFrontTimerTask( this ), 10000L, 10000L );
  }

}
