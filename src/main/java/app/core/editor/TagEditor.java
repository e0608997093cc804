/*
 * Edits an expression string as a row of plain text fields and tag chips, with a "+" button that
 * inserts a menu pick and a second button that reports to the listener. setText stores the string,
 * and rebuild parses it with parseTags and creates a field, TagChip or EditableChip per part in
 * order, so a part's index is also its child index in row. Edits flow back through currentText,
 * which re-joins all children into text, and the listener hears onTextChanged. lastField and
 * lastCaret mark where the next insert goes.
 */
package app.core.editor;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import app.core.menu.AudioDevice;
import app.core.dynamictext.DynamicTextDefinition;
import app.core.actions.TagRegistry;
import app.core.parts.ControlType;
import app.core.parts.PartType;
import app.core.parts.TagPart;
import app.state.ColorUtil;
import app.state.Mouse;
import app.state.Notification;

public final class TagEditor extends HBox {

	HBox  row = new HBox();
	private Button addButton = new Button("+");
	private Button moreButton = new Button("...");
	String text = "";
	private String  borderColor = "", background = "", darkBorder = "";
	/**
	 * Editor-wide counters, shared by all fields, of caret rests at the end (right) or start
	 * (left) of a field; they drive arrow-key hops between fields.
	 */
	private int 	rightMoves = 0, leftMoves = 0;
	private TextField lastField = null;
	private int       lastCaret = 0;
	/**
	 * Text offset used to pick the insert target after a rebuild; -1 means none, so the first text
	 * field is used.
	 */
	int 	   		  caretOffset = -1;
	TagEditorListener listener = null;
    
	/**
	 * Returns the start of the given string up to and including the first
	 * delimiter found after its first character, or the whole string if
	 * there is none.
	 */
	private static String cutBeforeAny(String s, String... delimiters) {
		// Sentinel: pos stays 9999999 when no delimiter occurs after index 0, which selects the
		// whole string below. Example: "${a} b" with "}" finds 3 and returns "${a}"; "$Foo bar"
		// with " " returns "$Foo " including the space.
		int pos = 9999999;
		for (String d : delimiters) {
			int idx = s.indexOf(d, 1);
			if (idx < pos && idx > 0) {
				pos = idx;
			}
		}
		if ((pos >= 0) && (pos <= 9999998)) {
			return s.substring(0,pos + 1);
		} else {
			return s;
		}
	}
	
	private static void fitFieldWidth(TextField field, int PADDING) {
        Text t = new Text(field.getText());
        t.setFont(field.getFont());
        double required = t.getLayoutBounds().getWidth() + field.getPadding().getLeft() + field.getPadding().getRight();
        // Text width plus horizontal padding plus one, at least 5; for example, a 20-pixel text
        // with zero padding gives 21. Equal pref, min and max pin the field to that width.
        double w = Math.max(required + 1, 5);

        field.setPrefWidth(w);
        field.setMinWidth(w);
        field.setMaxWidth(w);

        field.positionCaret(field.getCaretPosition());
    }
	public final void setText(String text2) {
		this.text = text2;
		this.rebuild();
		
	}
	public final String getText2() { return this.text; }
	/**
	 * Drops and recreates every control, so lastField has to be chosen again from the new fields.
	 */
	final void rebuild() {
		this.row.getChildren().clear();
		if ((this.text == null) || (this.text.isBlank())) {
			this.text = "";
			
		}

		// Running end offset of the current part in text; subtracting a field's length gives that
		// field's start offset.
		int caretPos = 0;
		ArrayList<TagPart> parts = this.parseTags();

		int i2 = 0;
		for (TagPart p : parts) {
			final int idx = i2; 
			caretPos += p.getText().length();
			switch (p.getType()) {
				case TYPE_TEXT : {
					TextField field = new TextField();
					field.setFont(new Font("Roboto", 13));
				    field.setStyle("-fx-text-fill:#ffffff; -fx-background-color:transparent;");
				    field.setPadding(new Insets(3, 0, 0, 0));
				    field.setText(p.getText());
				    // Fires on both gaining and losing focus, and records the field and its caret
				    // as the insert target.
				    field.focusedProperty().addListener((obs, oldFv, newFv) -> {
				    	this.lastField = field;
				    	this.lastCaret = field.getCaretPosition();
				            });
				    field.textProperty().addListener((obs, oldVal, newVal) -> {
				        if (oldVal == null || !oldVal.equals(newVal)) {
				        	// Only re-joins, resizes and notifies; a "$" typed here stays plain
				        	// text until the next rebuild.
				        	this.text = this.currentText();
				            fitFieldWidth(field, 5);
				            if (this.listener != null) {
				            	this.listener.onTextChanged(this.text);
				            }
				            if (newVal.contains("$")) {
				            	
				            }
				        }
				    });
	                // Right with the caret at the end raises a count of 1 to 2, and a further
	                // Right with a count above 1 jumps to the next text field; Left mirrors this
	                // at position 0.
	                field.setOnKeyPressed(e -> {
	                    if (e.getCode() == KeyCode.RIGHT) {
						    System.err.println("Key: " + this.rightMoves);
	                    	if (this.rightMoves > 1) {
	                    		this.focusNext(idx);
	                    	} else if (this.rightMoves > 0) {
	                    		this.rightMoves += 1;
	                    	}
	                    } else if (e.getCode() == KeyCode.LEFT) {
	                    	if (this.leftMoves > 1) {
	                    		this.focusPrevious(idx);
	                    	} else if (this.leftMoves > 0) {
	                    		this.leftMoves+= 1;
	                    	}
	                    }
	                });
	                field.setOnMouseClicked(e -> {
						if (field.getCaretPosition() == field.getText().length()) {
							this.rightMoves += 1;
						}
						if (field.getCaretPosition() == 0) {
							this.leftMoves += 1;
						}
	                });
	                // Any caret change away from an edge resets that side's count to 0, and
	                // landing on an edge adds one.
	                field.caretPositionProperty().addListener((obs, old, nval) -> {		
						if (field.getCaretPosition() == field.getText().length()) {
							this.rightMoves += 1;
						} else {
							this.rightMoves = 0;
			            }
						if (field.getCaretPosition() == 0) {
							this.leftMoves += 1;
						}  else {
							this.leftMoves = 0;
						}
						System.err.println("Property: " + this.rightMoves);
					});
				    fitFieldWidth(field, 5);
				    this.row.getChildren().add(field);
				    
				    // With no remembered offset, the first text field wins, because fields removed
				    // by clear() no longer have this row as parent.
				    if (this.caretOffset == -1) {
					    if ((this.lastField == null) || (this.lastField.getParent() != this.row)) {
					    	this.lastField = field;
					    	this.lastCaret = this.lastField.getText().length();
					    }
				    } else {
				    	// Otherwise the last field starting at or before caretOffset wins.
				    	// Example: parts "ab", "${x}", "cd" with caretOffset 6 give starts 0 and
				    	// 6, and both qualify, so "cd" is chosen with its caret at the end.
				    	if ((caretPos - field.getText().length()) <= this.caretOffset) {
					    	this.lastField = field;
					    	this.lastCaret = this.lastField.getText().length();
				    	}
				    }
					break;
					
				}
				case TYPE_TAG : {
					TagChip chip = new TagChip(p.getText(), 0, eventSource -> {
						
						// The offset must be taken while the chip is still in row, because
						// offsetBefore looks for it there; the rebuild then targets the field at
						// that spot.
						Platform.runLater(() -> {
							this.caretOffset = this.offsetBefore(eventSource, null);
							this.row.getChildren().remove(eventSource);
							this.text = this.currentText();
							if (this.listener != null) {
								this.listener.onTextChanged(this.text);
							}
							this.rebuild();
						});
					}, this.darkBorder);
					this.row.getChildren().add(chip);
					break;
				}
				case TYPE_TAG_WITH_CONTROLS : {
					EditableChip chip = new EditableChip(p, 0, new TagEditorChipListener(this), this.darkBorder);
					this.row.getChildren().add(chip);
					break;
				}
			}
			i2++;
		}
	}
	
	/**
	 * Sums the value lengths of the children before the given chip, and returns the full length if
	 * the chip is not in the row. Example: field "ab" and then chip "${x}" ahead of the target
	 * give 6.
	 */
	private int offsetBefore(TagChip c, EditableChip e) {
		int offset = 0;
		for(Node n : this.row.getChildren()) {
			if (n instanceof TextField) {
				offset += ((TextField) n).getText().length();
			} else if (n instanceof EditableChip) {
				if ((e != null) && (n.equals(e))) {
					return offset;
				}
				offset += ((EditableChip)n).getValue().length();
			} else if (n instanceof TagChip) {
				if ((c != null) && (n.equals(c))) {
					return offset;
				}
				offset += ((TagChip)n).getValue().length();
			}
		}
		return offset;
	}
	
	/**
	 * Reconstructs the currently visible expression string
	 * from the internal text fields and chips
	 */
	final String currentText() {

		String res = "";
		
		for (Node n : this.row.getChildren()) {
			if (n instanceof TextField) {
				res += ((TextField) n).getText();
			} else if (n instanceof TagChip) {
				res += ((TagChip) n).getValue();
			} else if (n instanceof EditableChip) {
				res += ((EditableChip) n).getValue();
			}	
		}	
		return res;
	}
	
	/**
	 * Focuses the nearest text field of this row before the given
	 * index and puts the caret at its end.
	 */
	private void focusPrevious(int index) {
		// Scans downward and picks the highest-index TextField below index; focus and caret are
		// applied later on the FX thread, and rightMoves is raised because the caret lands at the
		// end.
		for(int i=this.row.getChildren().size(); i >= 0 ; i--) {
			if (i < index) {
				Node n = this.row.getChildren().get(i);
				if (n instanceof TextField) {
					Platform.runLater(() -> {
						((TextField) n).requestFocus();
						((TextField) n).positionCaret(((TextField)n).getLength());
						this.rightMoves += 1;
					});
					return;
				}
			}			
		}
	}
	
	/**
	 * Focuses the nearest text field of this row after the given
	 * index and puts the caret at its very first position.
	 */
	private void focusNext(int index) {
		int i = 0;
		for(Node n : this.row.getChildren()) {
			if (i > index) {
				if (n instanceof TextField) {
					Platform.runLater(() -> {
						((TextField) n).requestFocus();
						((TextField) n).positionCaret(0);
						this.leftMoves += 1;
					});
					return;
				}
			}
			i += 1;
		}
	}
	/**
	 * Splits the current text into plain text parts and tag parts,
	 * always starting and ending with a text part.
	 */
	private ArrayList<TagPart> parseTags() {
		ArrayList<TagPart> parts = new ArrayList<>();
		String image = this.text;
		int posDollar = 0;
		boolean lastElement = false;
		// Each pass first adds a text part, which is empty when "$" leads, so every tag has a
		// field before it. Example: "a${x}b" gives text "a", tag "${x}", text "b".
		while ( (posDollar = image.indexOf("$")) >= 0) {
			if (posDollar > 0) {
				String text = image.substring(0, posDollar);
				parts.add(new TagPart(PartType.TYPE_TEXT, text));
				image = image.substring(posDollar);
			} else {
				parts.add(new TagPart(PartType.TYPE_TEXT, ""));
			}
			// Brace-style tags run to the first "}"; if there is none, the whole rest becomes the
			// tag and image ends up empty.
			if (image.startsWith("$local{")) {
				String c = TagEditor.cutBeforeAny(image, "}");
				parts.add(new TagPart(PartType.TYPE_TAG, c));
				image = image.substring(c.length());
			} else if (image.startsWith("${")) {
				String c = TagEditor.cutBeforeAny(image, "}");
				parts.add(new TagPart(PartType.TYPE_TAG, c));
				image = image.substring(c.length());
			} else if (image.startsWith("$AudioOutVolume{")) {
				String c = TagEditor.cutBeforeAny(image, "}");
				parts.add(new TagPart(PartType.TYPE_TAG, c));
				image = image.substring(c.length());
			} else if (image.startsWith("$AudioOutMute{")) {
				String c = TagEditor.cutBeforeAny(image, "}");
				parts.add(new TagPart(PartType.TYPE_TAG, c));
				image = image.substring(c.length());
			} else if (image.startsWith("$AudioInVolume{")) {
				String c = TagEditor.cutBeforeAny(image, "}");
				parts.add(new TagPart(PartType.TYPE_TAG, c));
				image = image.substring(c.length());
			} else if (image.startsWith("$AudioInMute{")) {
				String c = TagEditor.cutBeforeAny(image, "}");
				parts.add(new TagPart(PartType.TYPE_TAG, c));
				image = image.substring(c.length());
			} else if (
				image.startsWith("$DateTimeCustom{")
			) {
				// Only this prefix yields a tag with controls, passing its opening and closing
				// text and a text-field control type to TagPart.
				String c = TagEditor.cutBeforeAny(image, "}");
				parts.add(new TagPart(
					PartType.TYPE_TAG_WITH_CONTROLS,
					c,
					"$DateTimeCustom{",
					"}",
					ControlType.TYPE_TEXT_FIELD) 
				);
				image = image.substring(c.length());
			} else {
				// Bare names end at the next space or "$", which is included in c; the trimmed
				// name is looked up in the TagRegistry.
				String c = TagEditor.cutBeforeAny(image, " ", "$");
				if (c.length() == image.length()) {
					lastElement = true;
				}
				DynamicTextDefinition factory = TagRegistry.getInstance().findFactory(c.trim());
				if (factory != null) {
					parts.add(new TagPart(PartType.TYPE_TAG, c.trim()));
					// If no delimiter followed, c was the whole rest, so image empties; otherwise
					// dropping length - 1 characters keeps the delimiter for the next pass.
					if (lastElement == true) {
						lastElement = false;
						image = "";
					} else {
						image = image.substring(c.length() - 1);
					}
				} else {
					String cc = c;
					// Shortens the candidate one character at a time until a factory matches or it
					// is under 4 characters. Example: if "$Foo" is registered, "$Foox" matches at
					// "$Foo" and "x" is left as text.
					while (factory == null) {
						cc = cc.substring(0, cc.length() - 1);
						factory = TagRegistry.getInstance().findFactory(cc.trim());
						if (cc.length() < 4) {
							break;
						}
					}
					if (factory != null) {
						parts.add(new TagPart(PartType.TYPE_TAG, cc.trim()));
						if (lastElement == true) {
							lastElement = false;
							image = image.substring(cc.length());
						} else {						
							image = image.substring(cc.length());
						}
					} else {
						// With no match, the "$" is kept as literal text and scanning resumes
						// after it.
						parts.add(new TagPart(PartType.TYPE_TEXT, "$"));
						image = image.substring(1);
					}
				}
			}
		}
		if ((parts.size() > 0) && (parts.get(0).getType() != PartType.TYPE_TEXT)) {
			parts.add(0, new TagPart(PartType.TYPE_TEXT, ""));
		}
		parts.add(new TagPart(PartType.TYPE_TEXT, image));
		return parts;	
	}
	
	public
		final void setColors(String colorFill, String colorBorder) {
    		this.background = colorFill;
    		this.borderColor = colorBorder;
    		// Color.web throws IllegalArgumentException for an unparsable fill. darkBorder is
    		// passed to chips at rebuild time, so chips built before this call do not get it.
    		this.darkBorder = ColorUtil.toHex(Color.web(this.background).darker());
    		
    		this.setStyle(
    	    		"-fx-background-color: "            	+ this.background         	+ ";"
  					+ "-fx-background-radius: 5px; "
    		);
    		this.setPadding(new Insets(0, 0, 0, 8));
    		this.row.setPadding(new Insets(3, 8, 3, 0));
    		
    		this.addButton.setStyle(
    			"-fx-background-color: "            					+ this.background 		 + ";"
    	        + "\t-fx-pref-height: 26px;"
    	        + "\t-fx-min-height: 26px;"											 
    	        + "\t-fx-max-height: 26px;"
    	        + "\t-fx-pref-width: 26px;"	// to make it square
    	        + "\t-fx-min-width: 26px;"
    		    + "-fx-font-size: 16;"
    			+ "-fx-padding: 0 0 0 0;" 
    		    + "-fx-border-width: 0px 0px 0px 1px;"
    		    + "-fx-border-color: white white white " + this.borderColor + ";" 
    		    + "-fx-border-style: hidden hidden hidden solid;" 
    		    + "-fx-background-radius: 0 0 0 0;"
    		    + "-fx-text-fill: #ffffff;"	   
    		);
    		this.moreButton.setStyle(
        			"-fx-background-color: "            					+ this.background 		 + ";"
        	        + "\t-fx-pref-height: 26px;"
        	        + "\t-fx-min-height: 26px;"											 
        	        + "\t-fx-max-height: 26px;"
        	        + "\t-fx-pref-width: 26px;"	// to make it square
        	        + "\t-fx-min-width: 26px;"
        		    + "-fx-font-size: 16;"
        			+ "-fx-padding: 0 0 0 0;" 
        		    + "-fx-border-width: 0px 0px 0px 1px;"
        		    + "-fx-border-color: white white white " + this.borderColor + ";" 
        		    + "-fx-border-style: hidden hidden hidden solid;" 
        		    + "-fx-background-radius: 0 5 5 0;"
        		    + "-fx-text-fill: #ffffff;"	   
        		);
    	}

	
	public TagEditor(TagEditorListener l, String moreLabel) {
		super();
		this.listener = l;
		this.getChildren().add(this.row);
		this.addButton.setOnAction(e -> {
			AudioDevice.createMenu(c -> {
						Platform.runLater(() -> {
							// Inserting fires the field's text listener, which sends
							// onTextChanged, and rebuild then turns the inserted tag text into a
							// chip. lastField is set by any earlier rebuild, since each parse has
							// a text part starting at offset 0.
							this.lastField.insertText(this.lastCaret, c.getText());
							this.text = this.currentText();
							this.rebuild();
						});
					},
					true
				).show(
					this.addButton.getScene().getWindow(), 
					Mouse.getMouseX(), 
					Mouse.getMouseY()
				);
			});
		this.getChildren().add(this.addButton);
		this.moreButton.setText(moreLabel);
		// Hands this editor to the listener given at construction, if there is one.
		this.moreButton.setOnAction(e -> {
			if (l != null) {
				l.onEditorChanged(this);
			}
		});
		this.getChildren().add(this.moreButton);
		Notification.setNodeHeight(this, 27);
	}
}
