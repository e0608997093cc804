/*
 * Event handler that copies the key of the combo box's selected item into the action's code each
 * time the combo box fires an action event.
 */
package app.apple.actions;

import app.core.model.ComboItem;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;

final class AppleSystemChangeHandler
  implements EventHandler<ActionEvent>
{
  private AppleSystemAction action;
  private final ComboBox comboBox;

  AppleSystemChangeHandler( AppleSystemAction action, ComboBox comboBox )
  {
    this.action = action;
    this.comboBox = comboBox;
  }

  @Override
  public final void handle( ActionEvent actionEvent )
  {
    // A null value leaves the code unchanged.
    if ( comboBox.getValue() != null )
    {
      ComboItem item = (ComboItem) comboBox.getValue();
      action.setVolumeCode( item.getKey() );
    }
  }
}
