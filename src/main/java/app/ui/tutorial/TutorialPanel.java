/*
 * Builds a fixed 432 by 150 callout for one TutorialStep. It has a rounded grey-blue panel with
 * the step's title and description, a done prompt with a skip link, and a got-it button; the skip
 * link and the button both call TutorialManager. When both of the step's target coordinates are
 * above -1, a triangular arrow in the panel's colour is added on the side chosen by getSide and
 * placed by getAlignment.
 */
package app.ui.tutorial;

import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Polygon;

public final class TutorialPanel
    extends BorderPane
{
  private TutorialStep info = null;
  /**
   * Used for both the panel and the top arrow strip, so the two stay the same width.
   */
  private int width = 432;

  public TutorialPanel( TutorialStep tutorialInfo )
  {
    this.info = tutorialInfo;
    this.setPrefWidth( this.width );
    this.setMaxWidth( this.width );
    this.setPrefHeight( 150 );
    this.setMaxHeight( 150 );

    final TutorialPanel self = this;

    BorderPane panel = new BorderPane();
    panel.setStyle(
      "-fx-background-color: #758797; -fx-background-radius: 16px;"
    );

    final VBox titleLayout = new VBox();
    panel.setTop( titleLayout );

    Label titleInfo = new Label( self.info.getTitle() );
    titleInfo.setStyle(
      "-fx-text-fill: #ffffff; -fx-font-size: 20px; -fx-font-family: 'Roboto'; -fx-font-weight: bold;"
    );
    titleInfo.setPadding( new Insets( 10, 0, 0, 20 ) );
    titleLayout.getChildren().add( titleInfo );

    Label label = new Label( self.info.getDescription() );
    label.setStyle(
      "-fx-text-fill: #e8e8e8; -fx-font-size: 14px; -fx-font-family: 'Roboto';"
    );
    // Wrapping keeps long descriptions within the fixed panel width.
    label.setWrapText( true );
    label.setPadding( new Insets( 0, 20, 0, 20 ) );
    titleLayout.getChildren().add( label );

    BorderPane noticeLayout = new BorderPane();
    HBox leftBox = new HBox();
    BorderPane.setMargin( leftBox, new Insets( 2, 0, 0, 20 ) );

    // Shows the localized done text followed by a question mark, next to the skip link.
    final Label doneLabel = new Label( Messages.get( "General.done" ) + "?" );
    doneLabel.setStyle(
      "-fx-text-fill: #bbbbbb; -fx-font-size: 12px; -fx-font-family: 'Roboto';"
    );
    doneLabel.setPadding( new Insets( 3, 0, 0, 0 ) );

    Hyperlink dismissTutorial = new Hyperlink( Messages.get( "Tutorial.button_skip_tutorial" ) );
    dismissTutorial.setStyle(
      "-fx-text-fill: #bbbbbb;"
    );
    // Skipping goes through the TutorialManager singleton, so the panel keeps no reference to the
    // manager.
    dismissTutorial.setOnAction( event -> {
      TutorialManager.getInstance().skipTutorial();
    } );

    leftBox.getChildren().addAll( doneLabel, dismissTutorial );
    noticeLayout.setLeft( leftBox );

    final Button okay = new Button( Messages.get( "General.got_it" ) );
    okay.setStyle(
      "-fx-background-color: #295571; -fx-text-fill: #ffffff; " +
      "-fx-font-family: 'Roboto'; "
    );
    okay.setPadding( new Insets( 6, 20, 6, 20 ) );
    // The got-it button calls dismissTutorial with a null StackPane, while the skip link calls
    // skipTutorial.
    okay.setOnAction( event -> TutorialManager.getInstance().dismissTutorial( (StackPane) null ) );
    noticeLayout.setRight( okay );
    BorderPane.setMargin( okay, new Insets( 0, 20, 10, 0 ) );

    panel.setBottom( noticeLayout );
    this.setCenter( panel );

    // A target coordinate of -1 or lower on either axis suppresses the arrow; for example, a
    // target at (-1, 200) gets none. Side 2 adds nothing either, and any side other than 1, 3 or 4
    // leaves just the panel.
    if ( info.getTarget().getX() > -1 && info.getTarget().getY() > -1 )
    {
      switch ( info.getSide() )
      {
        case 1:
        {
          final Polygon arrow = new Polygon();
          arrow.setStyle( "-fx-fill: #758797;" );
          // The base runs along y = 16 and the tip sits at (12, 0), so this arrow points upward
          // from a strip above the panel.
          arrow.getPoints().addAll( new Double[] {
            0.0, 16.0,
            24.0, 16.0,
            12.0, 0.0 } );

          BorderPane top = new BorderPane();
          top.setPrefWidth( this.width );
          top.setMaxWidth( this.width );
          this.setTop( top );

          // Alignment 10 puts the arrow 30 pixels in from the left, 11 centres it and 12 puts it
          // 30 pixels in from the right. Other values leave the strip empty.
          switch ( this.info.getAlignment() )
          {
            case 10:
            {
              top.setLeft( arrow );
              BorderPane.setMargin( arrow, new Insets(
                0, 0, 0, 30 ) );
              break;
            }
            case 11:
            {
              top.setCenter( arrow );
              BorderPane.setMargin( arrow, new Insets(
                0, 0, 0, 0 ) );
              break;
            }
            case 12:
            {
              top.setRight( arrow );
              BorderPane.setMargin( arrow, new Insets(
                0, 30, 0, 0 ) );
            }
          }
          break;
        }
        case 2:
        {
          break;
        }
        case 3:
        {
          final Polygon arrow = new Polygon();
          arrow.setStyle( "-fx-fill: #758797;" );
          // The tip sits at (0, 12) and the base runs along x = 16, so this arrow points left from
          // a strip on the panel's left side.
          arrow.getPoints().addAll( new Double[] {
            16.0, 0.0,
            16.0, 24.0,
            0.0, 12.0 } );

          BorderPane left = new BorderPane();
          // The side strip matches the panel's 150 pixel height, so top, centre and bottom
          // placement are measured against it.
          left.setPrefHeight( 150 );
          left.setMaxHeight( 150 );
          this.setLeft( left );

          // Same alignment codes applied vertically: 10 is 30 pixels from the top, 11 is centred
          // and 12 is 30 pixels from the bottom.
          switch ( this.info.getAlignment() )
          {
            case 10:
            {
              left.setTop( arrow );
              BorderPane.setMargin( arrow, new Insets(
                30, 0, 0, 0 ) );
              break;
            }
            case 11:
            {
              left.setCenter( arrow );
              BorderPane.setMargin( arrow, new Insets(
                0, 0, 0, 0 ) );
              break;
            }
            case 12:
            {
              left.setBottom( arrow );
              BorderPane.setMargin( arrow, new Insets(
                0, 0, 30, 0 ) );
            }
          }
          break;
        }
        case 4:
        {
          final Polygon arrow = new Polygon();
          arrow.setStyle( "-fx-fill: #758797;" );
          // Mirror of the left arrow, with the base along x = 0 and the tip at (16, 12), pointing
          // right from a strip on the panel's right side.
          arrow.getPoints().addAll( new Double[] {
            0.0, 0.0,
            0.0, 24.0,
            16.0, 12.0 } );

          BorderPane right = new BorderPane();
          right.setPrefHeight( 150 );
          right.setMaxHeight( 150 );
          this.setRight( right );

          switch ( this.info.getAlignment() )
          {
            case 10:
            {
              right.setTop( arrow );
              BorderPane.setMargin( arrow, new Insets(
                30, 0, 0, 0 ) );
              break;
            }
            case 11:
            {
              right.setCenter( arrow );
              BorderPane.setMargin( arrow, new Insets(
                0, 0, 0, 0 ) );
              break;
            }
            case 12:
            {
              right.setBottom( arrow );
              BorderPane.setMargin( arrow, new Insets(
                0, 0, 30, 0 ) );
            }
          }
        }
      }
    }
  }

}
