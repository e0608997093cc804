/*
 * Speaks a text through the AppleScript say command, with a named voice when one is chosen, and
 * stores text and voice as JSON. At run time StateManager replaces variables in the text using the
 * ActionContext. createComponent builds an editor row whose text field writes straight into this
 * action's text. Its voice combo box is filled from VoiceRegistry and wired to VoiceSelectHandler.
 */
package app.apple.actions;

import app.core.actions.Action;
import app.core.dialogs.AlertHelper;
import app.core.editor.InsertableField;
import app.core.model.ActionContext;
import app.core.render.colors.ColorLookup;
import app.state.ColorUtil;
import app.state.StateManager;

import java.awt.Color;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class SpeechAction
  extends Action
{
  /**
   * Raw text with variables not yet replaced; it is also the label shown by getLabel and
   * getDescription.
   */
  private String text;
  /**
   * The value Default, in any letter case, means no using clause is added to the command.
   */
  private String voice = "Default";

  @Override
  public final void execute( ActionContext context )
  {
    // Escape the spoken text so it stays inside the AppleScript string literal
    String spoken = String.valueOf( StateManager.replaceVariables(
      text, context
    ) ).replace( "\\", "\\\\" ).replace( "\"", "\\\"" );
    // Backslashes are escaped before quotes so the backslashes added for quotes are not doubled
    // again. A quote becomes backslash-quote, and a single backslash becomes two.
    String execute = "say \"" + spoken + "\"";
    if ( !voice.equalsIgnoreCase( "default" ) )
    {
      // The voice name is escaped the same way, giving a command of the form say, quoted text,
      // using, quoted voice name.
      execute += " using \"" + voice.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ) + "\"";
    }

    // As in the volume action, a false result is reported to the user as missing AppleScript.
    boolean ran = AlertHelper.runAppleScript( execute );
    if ( !ran )
    {
      AlertHelper.showAlert(
        "No Apple Script found",
        "Apple functions can only be used when " +
        "AppleScript is installed on your mac." +
        " Please install AppleScript."
      );
    }
  }

  public final void setVoice( String newVoice )
  {
    this.voice = newVoice;
  }

  @Override
  public final String toJsonString()
  {
    return toJson().toString();
  }

  @Override
  public final JSONObject toJson()
  {
    JSONObject object;
    object = new JSONObject();
    object.put( "KEY_TYPE", "KEY_APPLE_TEXT_TO_SPEECH_SPECIAL" );
    object.put( "KEY_APPLE_TEXT_TO_SPEECH_STRING", this.text );
    // The voice is stored under kV, and fromJson reads the same key.
    object.put( "kV", this.voice );

    return object;
  }

  @Override
  public final void fromJson( String i_jsonString )
  {
    JSONObject object = new JSONObject( i_jsonString );
    // A missing text key keeps the current text, while a missing voice key resets the voice to
    // Default.
    if ( object.has( "KEY_APPLE_TEXT_TO_SPEECH_STRING" ) )
    {
      this.text = object.getString( "KEY_APPLE_TEXT_TO_SPEECH_STRING" );
    }
    this.voice = object.optString( "kV", "Default" );
  }

  @Override
  public final String getDescription()
  {
    return "[" + getCategory() + "] " + getLabel();
  }

  @Override
  public final String getCategory()
  {
    return "Speech";
  }

  @Override
  public final String getLabel()
  {
    // Null when neither fromJson nor the editor has set the text; string concatenation in
    // getDescription then shows the word null after the category.
    return this.text;
  }

  @Override
  public final Color getBackgroundColor()
  {
    return ColorLookup.getBackground( 8 );
  }

  @Override
  public final Color getTextColor()
  {
    return ColorLookup.getText( 8 );
  }

  @Override
  public final boolean isEditable()
  {
    return false;
  }

  @Override
  public final String getTypeKey()
  {
    return "KEY_APPLE_TEXT_TO_SPEECH_SPECIAL";
  }

  @Override
  public final Pane createComponent(
    int width,
    int topInset,
    int bottomInset,
    int topCorner,
    int bottomCorner )
  {
    final SpeechAction action = this;
    String backgroundColor = ColorUtil.toHex( getBackgroundColor() );
    String textColor = ColorUtil.toHex( action.getTextColor() );

    final HBox box = new HBox( 0 );

    final Label l = new Label( action.getCategory() );
    // Only the left corners take the caller's radii, so the row reads as one shape whose right end
    // is rounded by the command box.
    l.setStyle( "-fx-background-color: " + backgroundColor + ";-fx-background-radius: "
                + topCorner + " 0 0 " + bottomCorner +
                "; -fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 20;" +
                "-fx-text-fill: #ffffff;" );
    box.getChildren().add( l );

    final StackPane sSearchPane = new StackPane();
    // Middle segments use zero radius so only the outer ends of the row are rounded.
    sSearchPane.setStyle( "-fx-background-color: " + backgroundColor + ";" +
                          "\t-fx-pref-height: 36px;" +
                          "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 0 0 0;" +
                          "-fx-text-fill: #ffffff;" );

    InsertableField field = new InsertableField();

    field.setColors( textColor, backgroundColor );

    // Edits go into the action's text at once, but a change that differs only in letter case, for
    // example Hello to hello, is ignored and leaves the old text in place.
    field.getInput().textProperty().addListener( ( obs, old, newone ) -> {
      if ( !old.equalsIgnoreCase( newone ) )
      {
        action.text = newone;
      }
    } );

    // Runs after the listener is attached, so loading the stored text also passes through the
    // listener.
    field.setText( action.text );

    sSearchPane.getChildren().add( field );

    box.getChildren().add( sSearchPane );

    final Label use = new Label( "using voice" );
    use.setStyle( "-fx-background-color: " + backgroundColor +
      ";-fx-background-radius: 0 0 0 0;" +
      " -fx-pref-height: 36px;" +
      "-fx-padding: 0 0 0 0;" +
      "-fx-text-fill: #ffffff;" );
    box.getChildren().add( use );

    StackPane commandBox = new StackPane();
    commandBox.setStyle( "-fx-background-color: " + backgroundColor + ";" +
      "\t-fx-pref-height: 36px;" +
      "-fx-padding: 0 10 0 10;" +
      "-fx-background-radius: 0 10 10 0;" +
      "-fx-text-fill: #ffffff;"
    );

    final ComboBox combo = new ComboBox();
    combo.setStyle( "-fx-background-color: " + textColor +
      ";-fx-background-radius: 10 10 10 10;" +
      "-fx-border-width: 0px;" +
      "-fx-text-fill: #ffffff;"
    );

    combo.setCellFactory( ( comboBox ) -> {
      return new VoiceCell( action, textColor );
    } );

    combo.setOnAction( new VoiceSelectHandler( action, combo ) );

    // The current voice is looked up in VoiceRegistry and preselected before the list of names is
    // added.
    combo.setValue( VoiceRegistry.getInstance().find( action.voice ) );
    combo.getItems().addAll(
      VoiceRegistry.getInstance().getVoiceNames() );

    commandBox.getChildren().add( combo );

    box.getChildren().add( commandBox );
    // All four segments share the same vertical insets so the row stays aligned.
    HBox.setMargin( l, new Insets( topInset, 0, bottomInset, 0 ) );
    HBox.setMargin( use, new Insets( topInset, 0, bottomInset, 0 ) );

    HBox.setMargin( sSearchPane, new Insets( topInset, 0, bottomInset, 0 ) );
    HBox.setMargin( commandBox, new Insets( topInset, 0, bottomInset, 0 ) );

    return box;
  }
}
