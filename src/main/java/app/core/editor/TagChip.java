/*
 * A read-only chip that turns an expression string into a label with a remove button. First the
 * full text is looked up in TagRegistry; a match shows the tag's display name. Otherwise the text
 * is read as a global variable reference: its wrapper is stripped and the name is looked up in
 * GlobalStateRegistry. A found variable shows "Value: " plus its value, read once here. Any other
 * text is shown unchanged. getValue returns the matching expression so the caller can rebuild the
 * original text.
 */
package app.core.editor;

import app.core.dynamictext.DynamicTextDefinition;
import app.core.actions.TagRegistry;
import app.custom.state.GlobalStateRegistry;
import app.custom.state.model.GlobalState;
import app.state.ImageLoader;
import app.state.Notification;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

public final class TagChip extends HBox {

    private String text = "";
    private String rawValue = "";
    private Image icon = null;
    private Label label = new Label();
    private Button removeButton = new Button();
    private DynamicTextDefinition tag;

    public TagChip(String text, int zoom, ChipRemoveListener listener, String background) {
        this.text = text;
        tag = TagRegistry.getInstance().getTag(text);
        if (tag != null) {
            // load tag
            this.text = tag.getDisplayName();
        } else {
        	// load global variable value
        	String varname = text.replace("${value:", "").replace("}", "");
        	// For example, "${value:counter}" gives the name "counter". Every "}" is removed, not
        	// only the closing one.
        	GlobalState gvar = GlobalStateRegistry.getInstance().getState(varname);
        	if (gvar != null) {
        		this.text = "Value: " + gvar.getValue();
        		// rawValue is set only when the variable exists. It keeps the reference form so
        		// getValue does not return the "Value: ..." label.
        		rawValue = text;
        	}
        }


		String style = "-fx-background-radius: 10;";
		style += "-fx-cursor: hand;";
		style += "-fx-background-color: " + background + ";";
		setStyle(style);

        label.setUserData(301);
        label.setText(this.text);
        label.setStyle("-fx-text-fill: #ffffff;");
        Font myFont = new Font("Roboto", 13);
		label.setFont(myFont);
		label.setPadding(new Insets(0, 0, 2, 10));
        removeButton.setOnAction(event -> {
            if (listener != null) {
                listener.onRemoveClicked(this);
            }
        });
        removeButton.setStyle("-fx-background-color: transparent;");
        removeButton.setGraphic(new ImageView(ImageLoader.getInstance().getImage("icon_close.png", 14, 14)));
		removeButton.setPadding(new Insets(0, 0, 2, 0));

		Notification.setPaneHeight(this, 22);
		Notification.setControlHeight(label, 22);
		Notification.setButtonSize(removeButton, 22, 22);

        if (icon != null) getChildren().add(new ImageView(icon));
        getChildren().addAll(label, removeButton);
    }

    /**
     * correct tag expression for rebuilding text
     */
    public final String getValue() {
    	// A registered tag gives its own expression first, then a resolved variable gives its
    	// original reference. Otherwise the constructor's input text is returned unchanged.
    	if (tag != null) return tag.getExpression();
    	if (!rawValue.isBlank()) return rawValue;
		return text;
    }
}
