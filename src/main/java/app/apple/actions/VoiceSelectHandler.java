/*
 * Combo box handler that passes the selected voice name to the speech action and ignores events
 * that fire with no selection.
 */
package app.apple.actions;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;

final class VoiceSelectHandler
  implements EventHandler<ActionEvent>
{
  private final SpeechAction action;
  private final ComboBox comboBox;

  VoiceSelectHandler( SpeechAction action, ComboBox comboBox )
  {
    this.action = action;
    this.comboBox = comboBox;
  }

  @Override
  public final void handle( ActionEvent actionEvent )
  {
    if ( comboBox.getValue() != null )
    {
      action.setVoice( (String) comboBox.getValue() );
    }
  }
}
