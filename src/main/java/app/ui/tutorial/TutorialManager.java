/*
 * Runs a step-by-step tutorial on an overlay pane: steps are queued with addStep, start shows the
 * first, and each dismissTutorial advances one. Every step becomes a TutorialPanel that replaces
 * the overlay's content; after the last step, or on skip, the overlay is emptied, detached from
 * its parent and forgotten.
 */
package app.ui.tutorial;

import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public final class TutorialManager
{
  private static TutorialManager instance;

  private final ArrayList<TutorialStep> steps = new ArrayList<>();
  /**
   * Index of the shown step; reaching steps.size() ends the tutorial.
   */
  private int current = 0;
  private StackPane overlay;

  public static synchronized TutorialManager getInstance()
  {
    if ( instance == null )
    {
      instance = new TutorialManager();
    }
    return instance;
  }

  public void reset()
  {
    steps.clear();
    current = 0;
    overlay = null;
  }

  public void addStep( TutorialStep step )
  {
    steps.add( step );
  }

  public void start( StackPane overlay )
  {
    this.overlay = overlay;
    current = 0;
    showStep();
  }

  public void dismissTutorial( StackPane pane )
  {
    if ( pane != null )
    {
      // A null pane keeps the current overlay.
      overlay = pane;
    }
    current++;
    showStep();
  }

  public void skipTutorial()
  {
    current = steps.size();
    showStep();
  }

  private void showStep()
  {
    if ( overlay == null )
    {
      // Without an overlay nothing is shown, so a dismiss or skip before start displays nothing.
      return;
    }
    if ( current >= steps.size() )
    {
      overlay.getChildren().clear();
      if ( overlay.getParent() instanceof Pane )
      {
        ( (Pane) overlay.getParent() ).getChildren().remove( overlay );
      }
      overlay = null;
      return;
    }
    TutorialStep step = steps.get( current );
    TutorialPanel panel = new TutorialPanel( step );
    // A target with both coordinates above -1 pins the panel top-left at that offset, e.g. target
    // (40, 20) gives a 20 top and 40 left margin; otherwise the panel keeps the stack pane's
    // default placement.
    if ( step.getTarget().getX() > -1 && step.getTarget().getY() > -1 )
    {
      StackPane.setAlignment( panel, Pos.TOP_LEFT );
      StackPane.setMargin( panel, new Insets( step.getTarget().getY(), 0, 0, step.getTarget().getX() ) );
    }
    overlay.getChildren().setAll( panel );
  }
}
