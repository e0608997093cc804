/*
 * Maps an integer command code to an AppleScript snippet for volume or iTunes control, runs it,
 * and stores the code as JSON. The code is the only state. execute, getLabel, toJson and
 * createComponent all switch on it. The combo box built by createComponent writes a newly picked
 * code back through AppleSystemChangeHandler and setVolumeCode. Codes 1 to 10 have a script and a
 * label; any other value gives an empty script and the label Unknown.
 */
package app.apple.actions;

import app.core.actions.Action;
import app.core.dialogs.AlertHelper;
import app.core.model.ActionContext;
import app.core.model.ComboItem;
import app.core.render.colors.ColorLookup;
import app.state.ColorUtil;

import java.awt.Color;
import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class AppleSystemAction
  extends Action
{
  /**
   * Starts at 0 until setVolumeCode, fromJson or the combo box sets it, and 0 maps to no script
   * and the label Unknown.
   */
  private int volumeCode;

  @Override
  public final void execute( ActionContext context )
  {
    // Stays empty for codes outside 1 to 10, since no case matches and the switch has no default
    // branch.
    String script;
    script = "";
    switch ( this.volumeCode )
    {
      case 1:
      {
        // Relative steps read the current output volume and add or subtract 10, so a volume of 45
        // becomes 55 or 35. The text after the double dash is an AppleScript comment.
        script =
          "set volume output volume (output volume of (get volume settings) + 10) --100%";
        break;
      }
      case 2:
      {
        script =
          "set volume output volume (output volume of (get volume settings) - 10) --0%";
        break;
      }
      case 3:
      {
        // Toggles mute by first reading the current settings: muted becomes unmuted and unmuted
        // becomes muted.
        script =
          "set curVolume to get volume settings\n" +
          "if output muted of curVolume is false then\n" +
          "\tset volume with output muted\n" +
          "else\n" +
          "\tset volume without output muted\n" +
          "end if";
        break;
      }
      case 4:
      {
        // Absolute presets both unmute and set a fixed level, so code 4 from a muted state gives
        // audible output at 20.
        script = "set volume without output muted output volume 20 --100%";
        break;
      }
      case 5:
      {
        script = "set volume without output muted output volume 50 --100%";
        break;
      }
      case 6:
      {
        script = "set volume without output muted output volume 100 --100%";
        break;
      }
      case 7:
      {
        // Codes 7 to 10 address the iTunes application by name instead of the system volume.
        script = "tell application \"iTunes\" to play";
        break;
      }
      case 8:
      {
        script = "tell application \"iTunes\" to pause";
        break;
      }
      case 9:
      {
        script = "tell application \"iTunes\" to previous track";
        break;
      }
      case 10:
      {
        script = " tell application \"iTunes\" to next track";
      }
    }

    // A false result is treated as AppleScript being unavailable, and the user gets an alert
    // instead of an exception.
    boolean ran = AlertHelper.runAppleScript( script );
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

  /**
   * Accepts any int without checking. Values outside 1 to 10 later yield an empty script, the
   * label Unknown and a combo preselection of Volume up.
   */
  public final void setVolumeCode( int code )
  {
    this.volumeCode = code;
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
    // KEY_TYPE holds the same string that getTypeKey returns, which ties the stored form to this
    // action type.
    object.put( "KEY_TYPE", "KEY_APPLE_SPECIAL" );
    object.put( "KEY_APPLE_SPECIAL_CODE", this.volumeCode );
    return object;
  }

  @Override
  public final void fromJson( String i_jsonString )
  {
    JSONObject object;
    // The JSON library throws if the string is not a JSON object. A missing code key leaves the
    // current code untouched instead of resetting it.
    object = new JSONObject( i_jsonString );
    if ( object.has( "KEY_APPLE_SPECIAL_CODE" ) )
    {
      this.volumeCode = object.getInt( "KEY_APPLE_SPECIAL_CODE" );
    }
  }

  @Override
  public final String getDescription()
  {
    return ( "[" + getCategory() + "] " + getLabel() );
  }

  @Override
  public final String getCategory()
  {
    return "Apple System";
  }

  @Override
  public final String getLabel()
  {
    // These labels must match the ComboItem texts built in createComponent, because codes 4 to 10
    // are preselected using getLabel.
    switch ( volumeCode )
    {
      case 1:
      { // Volume up
        return "Volume up";
      }
      case 2:
      { // Volume down
        return "Volume down";
      }
      case 3:
      { // Mute volume
        return "Mute volume";
      }
      case 4:
      { // Volume 20%
        return "Volume 20%";
      }
      case 5:
      { // Volume 50%
        return "Volume 50%";
      }
      case 6:
      { // Volume 100%
        return "Volume 100%";
      }
      case 7:
      { // Play song
        return "iTunes Play track";
      }
      case 8:
      { // Pause song
        return "iTunes Pause track";
      }
      case 9:
      { // Previous song
        return "iTunes previous track";
      }
      case 10:
      { // Next song
        return "iTunes next track";
      }
    }
    return "Unknown";
  }

  @Override
  public final Color getBackgroundColor()
  {
    // Colour slot 4 is shared by getBackgroundColor, getTextColor and createComponent.
    return ColorLookup.getBackground( 4 );
  }

  @Override
  public final Color getTextColor()
  {
    return ColorLookup.getText( 4 );
  }

  @Override
  public final boolean isEditable()
  {
    return false;
  }

  @Override
  public final String getTypeKey()
  {
    return "KEY_APPLE_SPECIAL";
  }

  @Override
  public final Pane createComponent( int width_,
      int topInset, //spacing above - int
      int bottomInset, //spacing below - int
      int top, //top corner radius
      int bottom )
  {
    // Held as a final local so the cell factory lambda and the change handler both refer to this
    // instance.
    final AppleSystemAction action = this;

    String backgroundColor = ColorUtil.toHex( ColorLookup.getBackground( 4 ) );
    String textColor = ColorUtil.toHex( ColorLookup.getText( 4 ) );

    final HBox box = new HBox( 0 );

    final Label l = new Label( action.getCategory() );
    // The label's left corners take the caller's top and bottom radii while its right side stays
    // square, so it joins the command box on its right, whose right corners are rounded.
    l.setStyle(
      "-fx-background-color: " + backgroundColor + ";" +
      "-fx-background-radius: " + top + " 0 0 " + bottom + "; " +
      "-fx-pref-height: 36px;" +
      "-fx-padding: 0 0 0 20;" +
      "-fx-text-fill: #ffffff;"
    );
    box.getChildren().add( l );

    // Item order sets the drop-down order, and the keys match the codes handled by execute.
    final ArrayList<ComboItem> items = new ArrayList();

    items.add( new ComboItem( 1, "Volume up" ) );
    items.add( new ComboItem( 2, "Volume down" ) );
    items.add( new ComboItem( 3, "Mute volume" ) );
    items.add( new ComboItem( 4, "Volume 20%" ) );
    items.add( new ComboItem( 5, "Volume 50%" ) );
    items.add( new ComboItem( 6, "Volume 100%" ) );
    items.add( new ComboItem( 7, "iTunes Play track" ) );
    items.add( new ComboItem( 8, "iTunes Pause track" ) );
    items.add( new ComboItem( 9, "iTunes previous track" ) );
    items.add( new ComboItem( 10, "iTunes next track" ) );

    StackPane commandBox = new StackPane();
    commandBox.setStyle(
      "-fx-background-color: " + backgroundColor + ";" +
      "\t-fx-pref-height: 36px;" +
      "-fx-padding: 0 10 0 10;" +
      "-fx-background-radius: 0 10 10 0;" +
      "-fx-text-fill: #ffffff;"
    );

    final ComboBox<ComboItem> combo = new ComboBox<ComboItem>();
    combo.setStyle(
      "-fx-background-color: " + textColor + ";" +
      "-fx-background-radius: 10 10 10 10;" +
      "-fx-border-width: 0px;" +
      "-fx-text-fill: #ffffff;"
    );

    // Each list cell gets the text colour as its background, which matches the combo box's own
    // background.
    combo.setCellFactory( ( comboBox ) -> {
      return new AppleSystemCell( action, textColor );
    } );

    combo.setOnAction( new AppleSystemChangeHandler( action, combo ) );

    ComboItem value;
    // Builds a new ComboItem for the current code to preselect; for example, code 7 gives
    // ComboItem(7, iTunes Play track) through getLabel. Unknown codes such as 0 fall back to item
    // 1, Volume up.
    switch ( action.volumeCode )
    {
      case 1:
      {
        value = new ComboItem( 1, "Volume up" );
        break;
      }
      case 2:
      {
        value = new ComboItem( 2, "Volume down" );
        break;
      }
      case 3:
      {
        value = new ComboItem( 3, "Mute volume" );
        break;
      }
      default:
        value = ( action.volumeCode >= 4 && action.volumeCode <= 10 )
          ? new ComboItem( action.volumeCode, action.getLabel() )
          : new ComboItem( 1, "Volume up" );
    }

    // The change handler is already installed, so setting the value fires it and rewrites the
    // action's code to the preselected key. For an unknown code, that makes the code 1.
    combo.setValue( value );

    // Items are added after the value is set, and the preselected value is a separate ComboItem
    // instance from the matching one in the list.
    combo.getItems().addAll( items );

    commandBox.getChildren().add( combo );

    box.getChildren().add( commandBox );
    // Both children get the same top and bottom insets so the label and the combo box stay
    // vertically aligned.
    HBox.setMargin( l, new Insets( topInset, 0, bottomInset, 0 ) );

    HBox.setMargin( commandBox, new Insets( topInset, 0, bottomInset, 0 ) );

    return box;
  }
}
