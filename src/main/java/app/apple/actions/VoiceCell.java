/*
 * List cell for voice names. Each filled row gets the given background colour and white text.
 * Empty rows have their text and style cleared, so a reused cell shows nothing stale.
 */
package app.apple.actions;

import javafx.scene.control.ListCell;

final class VoiceCell
  extends ListCell<String>
{
  private final String color;

  VoiceCell( SpeechAction action, String backgroundColor )
  {
    this.color = backgroundColor;
  }

  @Override
  protected final void updateItem( String item, boolean empty )
  {
    super.updateItem( item, empty );

    if ( empty || item == null )
    {
      this.setText( null );
      this.setStyle( null );
    }
    else
    {
      this.setText( item );
      this.setStyle( "-fx-background-color: " + color + ";-fx-text-fill: #ffffff;" );
    }
  }
}
