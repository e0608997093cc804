/*
 * List cell for the AppleSystemAction drop-down that shows each item's text on the colour passed
 * in as the cell background.
 */
package app.apple.actions;

import app.core.model.ComboItem;

import javafx.scene.control.ListCell;

final class AppleSystemCell
  extends ListCell<ComboItem>
{
  private final String color;

  AppleSystemCell( AppleSystemAction action, String backgroundColor )
  {
    super();
    this.color = backgroundColor;
  }

  @Override
  protected final void updateItem( ComboItem item, boolean empty )
  {
    super.updateItem( item, empty );

    // Empty or null cells clear both text and style, so a reused cell does not keep an earlier
    // item's look.
    if ( empty || item == null )
    {
      this.setText( null );
      this.setStyle( null );
    }
    else
    {
      this.setText( item.toString() );
      this.setStyle( "-fx-background-color: " + color + ";" );
    }
  }
}
