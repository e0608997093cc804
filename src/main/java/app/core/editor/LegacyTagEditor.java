/*
 * Deprecated editor that shows a string as a row of text fields and chips. Each menu pick from the
 * "+" button is inserted into the focused field or appended, the whole string is read back from
 * the controls, and the row is rebuilt. Segments from "$" up to the next "}" become TagChip nodes
 * with a no-op callback, and everything else becomes a borderless text field whose edits update
 * text.
 */
package app.core.editor;

import java.awt.MouseInfo;
import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import app.core.menu.AudioDevice;
import app.state.Notification;

@Deprecated
public final class LegacyTagEditor extends HBox {

	private VBox 		rows = new VBox();
	private HBox  		tagRow = new HBox();
	private Button    	addButton = new Button("+");
	private String 		text = "";
	/**
	 * Last text field to gain or lose focus; after a rebuild it is the first text field, with its
	 * caret at the end.
	 */
	private TextField 	focusedField = null;
	private int       	caretindex = 0;
	private TagMarker 	listener = null;
	
	public static Labeled findLabel() {
		return null;
	}
	/**
	 * Concatenates field texts and chip values in row order, so the result is the edited string;
	 * it also logs the result to stderr.
	 */
	private String collectText() {
		String res = "";
		for (Node n : tagRow.getChildren()) {
			if (n instanceof TextField) {
				res += ((TextField) n).getText();
			} else if (n instanceof TagChip) {
				res += ((TagChip) n).getValue();
			}
		}
		System.err.println("Constructed text from controls: [" + res + "]");
		return res;
	}
			
	/**
	 * Sizes the field to its measured text width in its own font plus left and right padding, at
	 * least 5 pixels, by setting pref, min and max to the same value.
	 */
	private static void fitFieldWidth(TextField field, int PADDING) {
        Text t = new Text(field.getText());
        t.setFont(field.getFont());
        double required = t.getLayoutBounds().getWidth() + field.getPadding().getLeft() + field.getPadding().getRight();
        double w = Math.max(required, 5);

        field.setPrefWidth(w);
        field.setMinWidth(w);
        field.setMaxWidth(w);

        field.positionCaret(field.getCaretPosition());
    }
	
	public LegacyTagEditor() {
		super();
		this.getChildren().add(this.rows);
		this.rows.getChildren().add(this.tagRow);
		this.addButton.setOnAction(e -> {
			AudioDevice.createMenu(c -> {
						if (this.focusedField != null) {
							this.focusedField.insertText(this.caretindex, c.getText());
						}
						
						// insertText has already fired the field's text listener, and reading the
						// controls again picks up the inserted text. Without a focused field the
						// pick is appended to text.
						this.text = (this.focusedField != null) ? this.collectText() : this.text + c.getText();
						this.tagRow.getChildren().clear();
						this.focusedField = null;
						{
							ArrayList<String> parts = new ArrayList<String>();
							
							String image = this.text;
							int posDollar = 0;
							// Example: "a${x}b" gives "a", "${x}", "b". A "$" with no later "}"
							// ends the loop, and the rest, which starts with "$", is added as one
							// part and shown as a chip.
							while ( (posDollar = image.indexOf("$")) >= 0) {
								if (posDollar > 0) {
									parts.add(image.substring(0, posDollar));
									image = image.substring(posDollar);
									posDollar = 0;
								}
								int posClosingBraces = image.indexOf("}");
								if (posClosingBraces < 0) {
									break;
								}
								
								parts.add(image.substring(posDollar, posClosingBraces + 1));
								image = image.substring(posClosingBraces + 1);
							}
							parts.add(image);
							for (String p : parts) {
								if (p.startsWith("$")) {
									this.tagRow.getChildren().add(new TagChip(p, 0, (t -> {}), "c1"));
									
								} else {
									TextField field = new TextField();
								    field.setStyle("-fx-text-fill:#ffffff; -fx-background-color:transparent;");
								    field.setPadding(new Insets(4, 0, 0, 0));
								    field.setText(p);
								    field.focusedProperty().addListener((obs, oldFv, newFv) -> {
								    	this.focusedField = field;
								    	this.caretindex = this.focusedField.getCaretPosition();
								            });
								    field.textProperty().addListener((obs, oldVal, newVal) -> {
								        if (oldVal == null || !oldVal.equals(newVal)) {
								        	this.text = this.collectText();
								            fitFieldWidth(field, 5);
								        }
								    });
								    fitFieldWidth(field, 5);
								    this.tagRow.getChildren().add(field);
								    
								    // The first text field built becomes the insertion target,
								    // with its caret at the end.
								    if (this.focusedField == null) {
								    	this.focusedField = field;
								    	this.caretindex = this.focusedField.getText().length();
								    }
								}
							}
						}
					},
					true
				).show(
					this.addButton.getScene().getWindow(), 
					MouseInfo.getPointerInfo().getLocation().x, 
					MouseInfo.getPointerInfo().getLocation().y
				);
			});
		this.getChildren().add(this.addButton);
		Notification.setNodeHeight(this, 27);
	}
}
