/*
 * Edits a string that mixes plain text with $-prefixed tags by showing it as a row of text fields
 * and chips, with a "+" button that inserts a tag picked from a menu. setText stores the string,
 * and rebuild parses it through parseSegments, findTagStart and cutAtDelimiter into parts,
 * creating one child node per part in tagBox. Field edits, chip removals and menu insertions
 * rebuild the string from the children with collectText and pass it to the ValueListener. The
 * caret counters and focusedField are shared by all fields; they drive arrow-key jumps between
 * fields and set where new tags go. setColors should run before setText, since chips take
 * darkerColor when they are built.
 */
package app.core.editor;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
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

public final class TagEditor2 extends HBox {

	/**
	 * Holds the parsed parts in order; collectText reads the full string back from these children,
	 * so child order is string order.
	 */
	HBox tagBox = new HBox();
	private Button addButton = new Button("+");
	
	/**
	 * Full editor string, kept in step with the children by the field and chip listeners and
	 * returned by getText4.
	 */
	String text = "";
	private String borderColor = "";
	private String backgroundColor = "";
	/**
	 * Derived in setColors from the background colour and handed to each chip when it is created,
	 * so chips built before setColors keep the empty value.
	 */
	private String darkerColor = "";
	
	// Count how often the caret sat at the end / start of a field; used to jump to the neighbouring field
	private int rightMoves = 0;
	private int leftMoves = 0;
	
	/**
	 * Last field whose focus changed and its caret at that moment; after focus moves away, for
	 * example to the "+" button, they still mark the insertion point.
	 */
	private TextField focusedField = null;
	private int caretOffset = 0;
	ValueListener changeListener = null;
	
	/**
	 * The change listener may be null; every notify site checks it.
	 */
	public TagEditor2(ValueListener changeListener) {
		this.changeListener = changeListener;

		getChildren().add(tagBox);
		
		this.addButton.setOnAction((event) -> {
			// The chosen option is handled later on the FX thread, and its tag is inserted at the
			// remembered caret position.
			ContextMenu menu = AudioDevice.createMenu((option) -> Platform.runLater(() -> {
				String textNow = collectText();
				int pos = 0;
				// Sums the string length of every child before the focused field, giving that
				// field's start offset in the full string.
				for (Node node : tagBox.getChildren()) {
					if (node instanceof TextField) {
						TextField textField = (TextField) node;
						if (textField.isFocused() || focusedField == textField) {
							break;
						} else {
							pos += ((TextField) node).getLength();
						}
					} else if (node instanceof TagChip)
						pos += ((TagChip) node).getValue().length();
					else if (node instanceof EditableChip)
						pos += ((EditableChip) node).getValue().length();
				}

				// Example: children "Hi ", chip "${x}" and " end" with caret 2 in the last field
				// give pos 7 and fullPos 9, so the tag lands after "Hi ${x} e" and before "nd".
				int fullPos = pos + caretOffset;
				
				this.text = textNow.substring(0, fullPos)+option.getTag()+textNow.substring(fullPos);
				// Reset because the rebuild throws away the field the offset referred to.
				caretOffset = 0;
				rebuild();
				// Re-read from the new children so the stored string matches what parseSegments
				// made of it.
				this.text = collectText();
				if (this.changeListener != null)
					this.changeListener.onValueChanged(this.text);
			}), true);
			menu.show(this.addButton.getScene().getWindow(), Mouse.getMouseX(), Mouse.getMouseY());
		});
		getChildren().add(this.addButton);
		
		Notification.setNodeHeight(this, 27);
	}
	
	/**
	 * Replaces the whole string and rebuilds the children without calling the change listener.
	 */
	public final void setText(String text) {
		this.text = text;
		rebuild();
	}
	
	/**
	 * Discards all children and recreates them, so no field keeps its focus; the string in text is
	 * the only state carried across.
	 */
	final void rebuild() {
		tagBox.getChildren().clear();
		
		if (text == null)
			text = "";
		
		ArrayList<TagPart> parts = parseSegments();
		int partIndex = 0;
		
		for (TagPart tagPart : parts) {
			// Captured per part for the key handlers; each part adds exactly one child, so this is
			// also the field's index in tagBox.
			int index = partIndex;
			tagPart.getValue().length();
			switch (tagPart.getType()) {
				
				case TYPE_TEXT: {
					TextField tf;
					tf = new TextField();
					tf.setFont(new Font("Roboto", 13.0));
					tf.setStyle("-fx-text-fill:#ffffff; -fx-background-color:transparent;");
					tf.setPadding(new Insets(3, 0, 0, 0));
					tf.setText(tagPart.getValue());
					// Fires on both gaining and losing focus, so the field just left keeps its
					// caret offset for a later insert.
					tf.focusedProperty().addListener((observable, oldValue, newValue) -> {
						focusedField = tf;
						caretOffset = tf.getCaretPosition();
						System.err.println("TF FOCUS - "+tf.getText()+" [pos:"+caretOffset+"]");
					});
					// Any edit re-reads the whole string, resizes this field to its new text and
					// notifies the listener.
					tf.textProperty().addListener((observable, oldValue, newValue) -> {
						if (oldValue == null || !oldValue.equals(newValue)) {
							this.text = collectText();
							fitWidth(tf, 5);
							if (changeListener != null)
								changeListener.onValueChanged(this.text);
							newValue.contains("$");
						}
					});
					// RIGHT jumps to the next field once rightMoves exceeds one; a nonzero count
					// below that is raised instead, so pressing on at the end of the text leads to
					// the jump. LEFT works the same way towards the previous field.
					tf.setOnKeyPressed((event) -> {
						if (event.getCode() == KeyCode.RIGHT) {
							System.err.println("Key: "+rightMoves);
							if (rightMoves > 1)
								focusNext(index);
							else if (rightMoves > 0)
								rightMoves++;
						} else if (event.getCode() == KeyCode.LEFT) {
							if (leftMoves > 1)
								focusPrevious(index);
							else if (leftMoves > 0)
								leftMoves++;							
						}
					});
					tf.setOnMouseClicked((event) -> {
						if (tf.getCaretPosition() == tf.getText().length())
							rightMoves++;
						if (tf.getCaretPosition() == 0)
							leftMoves++;
						
					});
					// Counts consecutive caret changes that land on the end or start, and resets a
					// counter whenever the caret leaves that edge.
					tf.caretPositionProperty().addListener((observable, oldValue, newValue) -> {
						if (tf.getCaretPosition() == tf.getText().length())
							rightMoves++;
						else
							rightMoves = 0;
						if (tf.getCaretPosition() == 0)
							leftMoves++;
						else
							leftMoves = 0;
					});					
					fitWidth(tf, 5);
					tagBox.getChildren().add((Node) tf);
					break;
				}
				case TYPE_TAG: {
					// Removing a chip deletes it from the children, recomputes and reports the
					// string, then rebuilds so the text on both sides is parsed again.
					TagChip button = new TagChip(tagPart.getValue(), 0, (event) -> {
						Platform.runLater(() -> {
							int lengthBefore = lengthBefore(event, null);
							tagBox.getChildren().remove(event);
							text = collectText();
							if (changeListener != null)
								changeListener.onValueChanged(text);
							rebuild();
							return;
						});
					}, this.darkerColor);
					tagBox.getChildren().add(button);
					break;
				}
				case TYPE_TAG_WITH_CONTROLS: {
					// Chips with controls report their changes through a listener that holds this
					// editor.
					EditableChip ed = (new EditableChip(tagPart, 0, new PlainTagEditorChipListener(this), this.darkerColor));
					tagBox.getChildren().add((Node) ed);
					break;
				}
				default:
					break;
			}
			partIndex++;
		}
	}
	
	// Text length of all children before the given chip (or of all children when it is not found)
	private int lengthBefore(TagChip tagChip, EditableChip editableChip) {
		int lengthBefore = 0;
		for (Node node : tagBox.getChildren()) {
			if (node instanceof TextField)
				lengthBefore += ((TextField) node).getText().length();
			else if (node instanceof EditableChip) {
				// Chips are matched with equals, so the sum stops just before the matching chip;
				// text fields always add their full length.
				if (editableChip != null && node.equals(editableChip))
					return lengthBefore;
				lengthBefore += ((EditableChip) node).getValue().length();
			} else if (node instanceof TagChip){
				if (tagChip != null && node.equals(tagChip))
					return lengthBefore;
				lengthBefore += ((TagChip) node).getValue().length();
			}
		}
		return lengthBefore;
	}
	
	/**
	 * Concatenates field text and chip values in child order, skipping other node types; an empty
	 * box gives "".
	 */
	final String collectText() {
		String t = "";
		for (Node node : tagBox.getChildren()) {
			if (node instanceof TextField) {
				t += ((TextField) node).getText();
			} else if (node instanceof TagChip) {
				t += ((TagChip) node).getValue();
			} else if (node instanceof EditableChip) {
				t += ((EditableChip) node).getValue();
			}
		}
		return t;
	}
	
	/**
	 * Walks back from the end of the children and focuses the nearest text field before index,
	 * with the caret at its end; raising rightMoves counts that caret as already at the end.
	 */
	private void focusPrevious(int index) {
		int length = tagBox.getChildren().size();
		while (length >= 0) {
			if (length < index) {
				Node node = tagBox.getChildren().get(length);
				if (node instanceof TextField) {
					Platform.runLater(() -> {
						((TextField)node).requestFocus();
						((TextField)node).positionCaret(((TextField)node).getLength());
						rightMoves++;
					});
					break;
				}
			}
			length--;
		}
	}
	
	/**
	 * Focuses the first text field after index with the caret at 0, raising leftMoves for that
	 * start position; with no later field it does nothing.
	 */
	private void focusNext(int index) {
		int c = 0;
		for (Node node : tagBox.getChildren()) {
			if (c > index && node instanceof TextField) {
				Platform.runLater(() -> {
					((TextField)node).requestFocus();
					((TextField)node).positionCaret(0);
					leftMoves++;
				});
				break;
			}
			c++;
		}
	}
	
	// Index of the first known tag in the text, or -1 when there is none
	private static int findTagStart(String justText) {
		// Sentinel above any real position; a result still above it means no tag was found, and -1
		// is returned.
		int pos = 99999999;
		if (justText.indexOf("$local{") >= 0 && justText.indexOf("$local{") < pos)
			pos = justText.indexOf("$local{");
		if (justText.indexOf("${") >= 0 && justText.indexOf("${") < pos)
			pos = justText.indexOf("${");
		if (justText.indexOf("$AudioOutVolume{") >= 0 && justText.indexOf("$AudioOutVolume{") < pos)
			pos = justText.indexOf("$AudioOutVolume{");
		if (justText.indexOf("$AudioOutMute{") >= 0 && justText.indexOf("$AudioOutMute{") < pos)
			pos = justText.indexOf("$AudioOutMute{");
		if (justText.indexOf("$AudioInVolume{") >= 0 && justText.indexOf("$AudioInVolume{") < pos)
			pos = justText.indexOf("$AudioInVolume{");
		if (justText.indexOf("$AudioInMute{") >= 0 && justText.indexOf("$AudioInMute{") < pos)
			pos = justText.indexOf("$AudioInMute{");
		if (justText.indexOf("$DateTimeCustom{") >= 0 && justText.indexOf("$DateTimeCustom{") < pos)
			pos = justText.indexOf("$DateTimeCustom{");
		// A bare "$" counts only when the word after it, up to the next space, or a shortened
		// prefix of it names a registered tag. Example: in "cost $5 ${x}" the candidate "$5"
		// matches nothing, so the result stays 8, from "${".
		if (justText.indexOf("$") >= 0 && justText.indexOf("$") < pos) {
			int test = justText.indexOf("$");
			if (test != -1) {
				int end = justText.indexOf(" ", test);
				if (end == -1)
					end = justText.length();
				if (end > test) {
					String tag = justText.substring(test, end);
					DynamicTextDefinition action = TagRegistry.getInstance().find(tag.trim());
					if (action == null) {
						// Shorten the candidate until a registered tag matches
						String search = tag;
						while (action == null) {
							search = search.substring(0, search.length()-1);
							action = TagRegistry.getInstance().find(search.trim());
							if (search.length() < 4)
								break;
						}
						if (action != null)
							pos = justText.indexOf("$");
					} else
						pos = justText.indexOf("$");
				}
			}
		}
		if (pos > 99999998)
			return -1;
		return pos;
	}
	
	// Splits the text into alternating text and tag parts, always starting and ending with a text part
	private ArrayList<TagPart> parseSegments() {
		ArrayList<TagPart> parts = new ArrayList<>();
		String justText = this.text;
		int from = 0;
		boolean cont = false;
		// from stays 0, so the loop runs until justText holds no "$".
		while (justText.indexOf("$", from) >= 0) {
			int start = findTagStart(justText);
			if (start == -1) {
				parts.add(new TagPart(PartType.TYPE_TEXT, justText));
				justText = "";
			} else {
				// Text before the tag becomes its own part; a tag at position 0 still gets an
				// empty text part ahead of it, so there is a field to type into before it.
				if (start > 0) {
					String text = justText.substring(0, start);
					parts.add(new TagPart(PartType.TYPE_TEXT, text));
					justText = justText.substring(start);
				} else {
					parts.add(new TagPart(PartType.TYPE_TEXT, ""));
				}
				if (justText.startsWith("$local{")) {
					// Keeps everything up to and including the first "}", e.g. "$local{a}b" gives
					// "$local{a}"; with no "}" the whole rest becomes the tag.
					String seg = cutAtDelimiter(justText, "}");
					parts.add(new TagPart(PartType.TYPE_TAG, seg));
					justText = justText.substring(seg.length());
				} else if (justText.startsWith("${")) {
					String seg = cutAtDelimiter(justText, "}");
					parts.add(new TagPart(PartType.TYPE_TAG, seg));
					justText = justText.substring(seg.length());
				} else if (justText.startsWith("$AudioOutVolume{")) {
					String seg = cutAtDelimiter(justText, "}");
					parts.add(new TagPart(PartType.TYPE_TAG, seg));
					justText = justText.substring(seg.length());
				} else if (justText.startsWith("$AudioOutMute{")) {
					String seg = cutAtDelimiter(justText, "}");
					parts.add(new TagPart(PartType.TYPE_TAG, seg));
					justText = justText.substring(seg.length());
				} else if (justText.startsWith("$AudioInVolume{")) {
					String seg = cutAtDelimiter(justText, "}");
					parts.add(new TagPart(PartType.TYPE_TAG, seg));
					justText = justText.substring(seg.length());
				} else if (justText.startsWith("$AudioInMute{")) {
					String seg = cutAtDelimiter(justText, "}");
					parts.add(new TagPart(PartType.TYPE_TAG, seg));
					justText = justText.substring(seg.length());
				} else if (justText.startsWith("$DateTimeCustom{")) {
					String seg = cutAtDelimiter(justText, "}");
					// Only this tag type becomes a chip with an editable field, which is given its
					// opening and closing text.
					parts.add(new TagPart(PartType.TYPE_TAG_WITH_CONTROLS, seg, "$DateTimeCustom{", "}", ControlType.TYPE_TEXT_FIELD));
					justText = justText.substring(seg.length());
				} else {
					// Any other tag ends at the next space or "$", and the delimiter is included
					// in seg.
					String seg = cutAtDelimiter(justText, " ", "$");
					// seg covering the entire rest means nothing follows the tag.
					if (seg.length() == justText.length()) cont = true;
					DynamicTextDefinition action = TagRegistry.getInstance().find(seg.trim());
					if (action != null) {
						parts.add(new TagPart(PartType.TYPE_TAG, seg.trim()));
						if (cont) {
							cont = false;
							justText = "";
						} else
							justText = justText.substring(seg.length() - 1);
					} else {
						// Drops trailing characters until a registered tag matches or the
						// candidate is shorter than four characters.
						String search = seg;
						while (action == null) {
							search = search.substring(0, search.length()-1);
							action = TagRegistry.getInstance().find(search.trim());
							if (search.length() < 4)
								break;
						}
						if (action != null) {
							parts.add(new TagPart(PartType.TYPE_TAG, search.trim()));
							cont = false;
							justText = justText.substring(search.length());
						} else {
							// An unmatched "$" becomes a one-character text part, so parsing moves
							// past it.
							parts.add(new TagPart(PartType.TYPE_TEXT, "$"));
							justText = justText.substring(1);
						}
					}
				}
			}
		}
		if (parts.size() > 0 && parts.get(0).getType() != PartType.TYPE_TEXT) {
			parts.add(0, new TagPart(PartType.TYPE_TEXT, ""));
		}
		// The remainder after the last tag, possibly empty, closes the list with a text part.
		parts.add(new TagPart(PartType.TYPE_TEXT, justText));
		return parts;
	}
	
	// Cuts the source after the first delimiter found past its first character
	private static String cutAtDelimiter(String source, String... delimiters) {
		// Searching from index 1 stops a leading delimiter, such as the tag's own "$", from ending
		// the cut; the earliest hit among all delimiters wins.
		int pos = 9999999;
		for (String s : delimiters) {
			int p = source.indexOf(s, 1);
			if (p < pos && p > 0)
				pos = p;
		}
		if (pos < 0 || pos > 9999998)
			return source;
		else
			return source.substring(0, pos+1);
	}
	
	/**
	 * Sizes the field to its text, measured in the field's font, plus left and right padding and
	 * one pixel, at least minWidth, and pins pref, min and max so the row cannot stretch it.
	 */
	private static void fitWidth(TextField tf, int minWidth) {
		Text tx2 = new Text(tf.getText());
		tx2.setFont(tf.getFont());
		double w = tx2.getLayoutBounds().getWidth() + tf.getPadding().getLeft() + tf.getPadding().getRight() + 1;
		w = Math.max(w, minWidth);
		tf.setPrefWidth(w);
		tf.setMinWidth(w);
		tf.setMaxWidth(w);
		tf.positionCaret(tf.getCaretPosition());
	}
	
	public final void setColors(String backgroundColor, String borderColor) {
		this.backgroundColor = backgroundColor;
		this.borderColor = borderColor;
		// Color.web parses the CSS colour string, and the darker shade is stored as hex for the
		// chips.
		this.darkerColor = ColorUtil.toHex(Color.web(this.backgroundColor).darker());
		
		setStyle("-fx-background-color: "+this.backgroundColor+";-fx-background-radius: 5px; ");
		setPadding(new Insets(0, 0, 0, 8));
		this.tagBox.setPadding(new Insets(3, 8, 3, 0));
		// Only the button's left border uses borderColor, and its right corners are rounded to
		// match the box's rounded background.
		this.addButton.setStyle("-fx-background-color: "+this.backgroundColor+";"
				+ "\t-fx-pref-height: 26px;\t-fx-min-height: 26px;\t-fx-max-height: 26px;"
				+ "\t-fx-pref-width: 26px;\t-fx-min-width: 26px;"
				+ "-fx-font-size: 16;-fx-padding: 0 0 0 0;"
				+ "-fx-border-width: 0px 0px 0px 1px;-fx-border-color: white white white "
				+this.borderColor+";-fx-border-style: hidden hidden hidden solid;"
				+ "-fx-background-radius: 0 5 5 0;-fx-text-fill: #ffffff;");
	}
	
	/**
	 * Returns the stored string, which field edits update before the listener is told.
	 */
	public final String getText4() {
		return this.text;
	}	
	
}
