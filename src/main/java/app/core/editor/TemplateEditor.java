/*
 * Edits one template string (`text`) as a column of rows, one per line, where each row alternates
 * editable text fields with chips for recognised `$...` tokens. rebuildLines splits `text` into
 * lines, runs parseTokens on each line and builds the row nodes. Edits flow back the other way:
 * joinLines concatenates every row's field text and chip values into `text`, and the listener then
 * receives getText3. Handlers share `text`, focusedField, caretOffset and the
 * leftPresses/rightPresses counters. `text` must be rejoined before each rebuildLines, because a
 * rebuild throws away every field and chip.
 */
package app.core.editor;

import app.core.menu.AudioDevice;
import app.core.dynamictext.DynamicTextDefinition;
import app.core.actions.TagRegistry;
import app.core.parts.ControlType;
import app.core.parts.PartType;
import app.core.parts.TagPart;
import app.frames.Messages;
import app.state.ColorUtil;
import app.state.ImageLoader;
import app.state.Mouse;
import app.state.Notification;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.util.Duration;

/**
 * Horizontal container: the lines column is added first, then the add, clear and copy buttons in
 * that order.
 */
public final class TemplateEditor extends HBox {

    // Root content
    private VBox lines = new VBox();

    private Button addButton = new Button("+");
    private Button clearButton = new Button("clear");
    private Button copyButton = new Button("");
    /**
     * Model string that rows are built from and rejoined into. Rows are separated by
     * System.lineSeparator(). Tab presses are stored as TAB_SPACING and only become tabs in
     * getText3.
     */
    String text = "";

    /**
     * borderColor, backgroundColor and darkBorderColor are all set by setColors. darkBorderColor
     * is read when chips are created, so it only reaches chips built by a later rebuildLines.
     */
    private String borderColor = "";
    private String backgroundColor = "";
    private String darkBorderColor = "";

    // simple key-state tracking
    private int rightPresses = 0;
    /**
     * Counts how often the caret has sat at the start of a field. A value above 1 means the user
     * pressed again at the boundary, which triggers a jump to another field or line, or a line
     * merge. The caret listener resets it to 0 whenever the caret leaves position 0.
     */
    private int leftPresses = 0;

    /**
     * Set by each field's focus listener and cleared by rebuildLines, because the old fields are
     * discarded there.
     */
    private TextField focusedField = null;
    /**
     * Stored copy of the caret inside focusedField. The add button and caretOffsetInText use this
     * value rather than reading the live caret.
     */
    private int caretOffset = 0; // caret within focusedField

    /**
     * Read only while fields are being built, so enableMonospace takes effect at the next
     * rebuildLines.
     */
    private boolean monospaced = false;
    
    // callback for external listeners
    TextSink listener = null;

    // Token markers used for parsing
    private static final String PREF_VALUE = "${";
    /**
     * Every prefix below ends with `{` and every suffix is `}`. cutAtDelimiter cuts a token at the
     * first `}` and keeps the brace, so tokens do not nest.
     */
    private static final String SUFF_VALUE = "}";
    /**
     * Checked before PREF_VALUE in parseTokens. `$local{` does not start with `${`, so the two
     * prefixes cannot both match.
     */
    private static final String PREF_STATE = "$local{";
    private static final String SUFF_STATE = "}";

    private static final String PREF_LOOKUP_LOCAL = "$AudioOutVolume{";
    private static final String SUFF_LOOKUP_LOCAL = "}";

    private static final String PREF_LOOKUP_GLOBAL = "$AudioInVolume{";
    private static final String SUFF_LOOKUP_GLOBAL = "}";

    private static final String PREF_LOOKUP_LOCAL_MUTE = "$AudioOutMute{";
    private static final String SUFF_LOOKUP_LOCAL_MUTE = "}";

    private static final String PREF_LOOKUP_GLOBAL_MUTE = "$AudioInMute{";
    private static final String SUFF_LOOKUP_GLOBAL_MUTE = "}";

    /**
     * The only prefix parsed into an EditableChip with a text-field control. All other prefixes
     * become plain TagChips.
     */
    private static final String PREF_DATE_TIME = "$DateTimeCustom{";
    private static final String SUFF_DATE_TIME = "}";
    /**
     * Four non-breaking spaces that the Tab key inserts; the caret advance of 4 after Tab matches
     * this length. getText3 maps each such run back to a tab character.
     */
    private static final String TAB_SPACING = "\u00a0\u00a0\u00a0\u00a0";
    
    /**
     * Editor that supports multiple independent lines (each line in its own HBox).
     */
    public TemplateEditor(TextSink lstnr) {
    	// The clear and paste handlers call the constructor argument lstnr directly, while the
    	// other handlers read the field; both refer to the same object unless `listener` is
    	// reassigned.
    	listener = lstnr;
        getChildren().add(lines);

        // Opens the device menu at the mouse pointer. The chosen entry's tag text is inserted at
        // the remembered caret position, or appended when no field has had focus since the last
        // rebuild.
        addButton.setOnAction(e -> {
            ContextMenu sourceSelector = AudioDevice.createMenu(deviceInfo -> Platform.runLater(() -> {
                // focusedField is null right after any rebuildLines, so in that case the tag goes
                // to the end of the whole text.
                if (focusedField == null) {
                    text += deviceInfo.getTagText();
                } else {
                    String currentLine = focusedField.getText();
                    // A blank line is replaced entirely, so any whitespace it held is dropped
                    // rather than kept around the tag.
                    if (currentLine == null || currentLine.isBlank()) {
                        focusedField.setText(deviceInfo.getTagText());
                        text = joinLines();
                    } else {
                        // caretOffset must lie between 0 and the field's length. Example: line
                        // "abc" with caretOffset 1 and tag "$x" gives "a$xbc".
                        String newLine
                                = currentLine.substring(0, caretOffset)
                                + deviceInfo.getTagText()
                                + currentLine.substring(caretOffset);

                        focusedField.setText(newLine);
                        text = joinLines();
                    }
                }
                if (listener != null) {
                    listener.accept(getText3());
                }
                // The rebuild turns the inserted tag text into a chip. It also clears
                // focusedField, so caretOffset is reset to match.
                rebuildLines();
                caretOffset = 0;
            }), true);
            sourceSelector.show(addButton.getScene().getWindow(), Mouse.getMouseX(), Mouse.getMouseY());
        });
        getChildren().add(addButton);
        Tooltip addTt = new Tooltip(Messages.getString("TextEditor.tooltip.add_values_and_states"));
        // A 1 ms delay makes the tooltip appear almost immediately; the clear and copy buttons use
        // the same setting.
        addTt.setShowDelay(Duration.millis(1));
        addTt.setStyle("-fx-font-size: 12px;");
        addButton.setTooltip(addTt);

        // Empties the model and rebuilds, which leaves one empty row, then tells the listener.
        clearButton.setOnAction(e -> {
            text = "";
            rebuildLines();
            
            if (lstnr != null) {
                lstnr.accept(getText3());
            }
        });
        clearButton.setGraphic(new ImageView(ImageLoader.getInstance().getImage("ic_clear_text_16.png")));
        getChildren().add(clearButton);
        Tooltip clearTt = new Tooltip(Messages.getString("TextEditor.tooltip.clear_text"));
        clearTt.setShowDelay(Duration.millis(1));
        clearTt.setStyle("-fx-font-size: 12px;");
        clearButton.setTooltip(clearTt);

        // Copies the raw model, so spacing entered with Tab is copied as non-breaking spaces, not
        // as the tabs that getText3 would produce.
        copyButton.setOnAction(e -> Platform.runLater(() -> {
            Clipboard clipboard = Clipboard.getSystemClipboard();
            ClipboardContent content = new ClipboardContent();
            content.putString(text);
            clipboard.setContent(content);            
        }));
        copyButton.setGraphic(new ImageView(ImageLoader.getInstance().getImage("ic_copy_16.png")));
        Tooltip copyTt = new Tooltip(Messages.getString("TextEditor.tooltip.copy_all"));
        copyTt.setShowDelay(Duration.millis(1));
        copyTt.setStyle("-fx-font-size: 12px;");
        copyButton.setTooltip(copyTt);
        getChildren().add(copyButton);

        // Filter on the whole editor, so Ctrl+V is seen before the focused TextField handles its
        // own paste.
        this.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.isControlDown() && event.getCode() == KeyCode.V) {
                if (focusedField != null) {
                    // Paste into the focused text field
                    Clipboard clipboard = Clipboard.getSystemClipboard();
                    if (clipboard.hasString()) {
                        String clipboardText = clipboard.getString();
                        System.out.println("Pasted text: " + clipboardText);
                        
                        // Insert clipboard text at the current caret position in the focused TextField
                        caretOffset = focusedField.getCaretPosition();
                        int insertPosition = caretOffsetInText();
                        // The clipboard text is spliced into the model rather than into the field.
                        // A pasted `$` token or line break is therefore parsed into a chip or a
                        // new row by the rebuild.
                        text = text.substring(0, insertPosition) + clipboardText + text.substring(insertPosition);
                        
                        // Rebuild the lines with the new text
                        rebuildLines();
                        
                        if (lstnr != null) {
                            lstnr.accept(getText3());
                        }
                    }
                    // Consumed only when a field was tracked. Without a tracked field the normal
                    // paste still runs.
                    event.consume();  // Prevent default paste behavior (if needed)
                }
            }
        });        
    }

    /**
     * Replaces the model and rebuilds the rows without notifying the listener.
     */
    public final void setText(String aText) {
        text = aText;
        rebuildLines();
    }

    /**
     * Rebuilds the vertical stack of HBox lines from the current `text`.
     */
    final void rebuildLines() {

        // All rows are discarded and rebuilt from `text`, so any handler that runs after this must
        // not use fields from the old rows.
        lines.getChildren().clear();
        focusedField = null;

        // A null model is normalised to "", which splits into one empty row.
        if (text == null) {
            text = "";
        }
        boolean lastLineWasEmpty = false;
        // String.split drops trailing empty pieces, so a space is appended to keep the last empty
        // line. Example: "a\n" becomes "a\n " and splits to ["a", " "], and the blank last piece
        // is then reset to "". The space stays in `text` until the next joinLines.
        if (text.endsWith(System.lineSeparator())) {
            lastLineWasEmpty = true;
            text += " ";
        }
        String[] splitLines = text.split(System.lineSeparator());
        if (lastLineWasEmpty) {
            String lastLine = splitLines[splitLines.length - 1];
            if (lastLine.isBlank()) {
                lastLine = "";
            }
            splitLines[splitLines.length - 1] = lastLine;
        }
        // When the platform separator is "\r\n" but the text holds bare "\n" breaks, splitting on
        // "\n" yields more pieces and is used instead. On systems whose separator is "\n", both
        // splits give the same count.
        if (text.split("\n").length > splitLines.length) {
            splitLines = text.split("\n");
        }
        // Rows are numbered from 1, matching lineText, lineStartOffset and focusLine.
        int lineIndex = 0;
        for (final String lineText : splitLines) {
            lineIndex++;

            // The 1-based row number captured for this row's handlers. It stays correct only until
            // the next rebuild.
            final int currentLine = lineIndex;
            final HBox lineBox = new HBox();
            lineBox.setPadding(new Insets(0, 0, 0, 0));

            // Clicking empty row space focuses the last child. parseTokens always ends with a text
            // part, so that last child is a TextField.
            lineBox.setOnMouseClicked(e -> {
                Node lastChild = lineBox.getChildren().get(lineBox.getChildren().size()-1);
                if (lastChild instanceof TextField) {
                    ((TextField) lastChild).requestFocus();
                    ((TextField) lastChild).positionCaret(((TextField) lastChild).getLength());
                }
            });

            // The 26 px row height matches the 26 px height given to the buttons in setColors.
            Notification.setNodeHeight(lineBox, 26);

            /* ==== Parse tokens =========================== */
            ArrayList<TagPart> parts = parseTokens(lineText);
            // parseTokens only yields the three handled part types, each of which adds exactly one
            // node, so partIndex is also this part's child index in lineBox.
            int index = 0;
            for (final TagPart part : parts) {
                final int partIndex = index;

                @SuppressWarnings("unused")
				int partLength = part.getText().length();

                switch (part.getType()) {
                    case TYPE_TEXT -> {

                        final TextField field = new TextField();

                        if (monospaced) {
                        	field.setFont(new Font("Monospaced", 13));
                        }
                        else {
                        	field.setFont(new Font("Roboto Regular", 13));
                        }
                        // White text on a transparent background lets the field blend into the
                        // editor background set by setColors.
                        field.setStyle("-fx-text-fill:#ffffff; -fx-background-color:transparent;");
                        field.setPadding(new Insets(3, 0, 0, 0));
                        field.setText(part.getText());

                        // ----- Key handling ------------------------------------------------
                        field.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                            // Tab inserts TAB_SPACING at the caret instead of moving focus. The
                            // event is consumed so focus traversal does not happen.
                            if (event.getCode() == KeyCode.TAB) {
                            	int caret = field.getCaretPosition();
                            	String txt = field.getText();
                            	String newTxt = txt.substring(0, caret) + TAB_SPACING + txt.substring(caret);
                            	System.err.println("CHANGE= "+newTxt);
                            	field.setText(newTxt);
                            	System.err.println("CHANGEX= "+field.getText());
                            	field.positionCaret(caret + 4);
                                // setText has already fired the text listener, which also rejoins
                                // and notifies, so this join and notification run a second time.
                                text = joinLines();
                                System.err.println("CHANGE2= "+text);
                                adjustFieldWidth(field,5);
                                if (listener != null) {
                                    listener.accept(getText3());
                                }
                                event.consume();
                        	}
                        });
                        
                        // The listener runs both when the field gains focus and when it loses it.
                        // So after focus moves to a button, focusedField and caretOffset still
                        // describe the field just left, which the add button relies on.
                        field.focusedProperty().addListener((obs, wasFocused, isFocus) -> {
                            focusedField = field;
                            caretOffset = field.getCaretPosition();
                        });
                        
                        // ----- update whole text -------------------------------------------
                        field.textProperty().addListener((obs, oldVal, newVal) -> {
                            // Skips notifications where the text did not actually change.
                            if (oldVal != null && oldVal.equals(newVal)) {
                            } else {
                            	System.err.println("CHANGE-= "+text);
                                
                            	// A literal tab, for example from a paste into the field, becomes
                            	// one non-breaking space. The setText call re-enters this listener
                            	// with the replaced value.
                            	if (newVal.contains("\t")) {
                            		field.setText(newVal.replace("\t", "\u00a0"));
                            	}
                            	
                            	// Every edit rejoins the whole model from all rows and re-measures
                            	// this field before the listener is told.
                            	text = joinLines();
                            	System.err.println("CHANGE-= "+text);
                            	
                            	adjustFieldWidth(field,5);
                                if (listener != null) {
                                    listener.accept(getText3());
                                }
                                if (newVal.contains("$")) {
                                }
                            }
                        });

                        field.setOnKeyPressed(evt -> {

                            /* ---- RIGHT -------------------------------------------------- */
                            if (evt.getCode() == KeyCode.RIGHT) {
                                // At the end of a field with rightPresses above 1, Right moves
                                // focus to the next TextField in this row, skipping chips. If
                                // there is none, it moves to the start of the next line.
                                if (rightPresses > 1) {
                                    boolean processed = false;
                                    int boxIndex = partIndex;
                                    HBox currentBox = lineBox;

                                    int fieldIndex = 0;
                                    // fieldIndex counts all children, chips included, so it can be
                                    // compared with partIndex.
                                    for (Node node : currentBox.getChildren()) {
                                        if ((fieldIndex > boxIndex) && node instanceof TextField) {
                                            final TextField nextField = (TextField) node;
                                            // Deferred so the focus change happens after the
                                            // current key event has finished.
                                            Platform.runLater(() -> {
                                                nextField.requestFocus();
                                                nextField.positionCaret(0);
                                                leftPresses++;
                                            });
                                            processed = true;
                                            break;
                                        }
                                        fieldIndex++;
                                    }

                                    // No later field exists in this row. When there is no next
                                    // line, focusLine finds no row and focus stays put.
                                    if (!processed) {
                                        focusLine(currentLine + 1, 0);
                                        // Primes the counter so a Left press at the start of the
                                        // new line jumps straight back.
                                        leftPresses = 2;
                                    }
                                } else if (rightPresses > 0) {
                                    rightPresses++;
                                }
                                caretOffset = field.getCaretPosition();

                                /* ---- LEFT --------------------------------------------------- */
                            } else if (evt.getCode() == KeyCode.LEFT) {
                                // The mirror of Right: at the start of a field, Left moves to the
                                // nearest earlier TextField in this row, or to the end of the
                                // previous line.
                                if (leftPresses > 1) {
                                    boolean processed = false;
                                    int boxIndex = partIndex;
                                    HBox currentBox = lineBox;

                                    // Starts one past the last child. The && checks fieldIndex <
                                    // boxIndex first, and boxIndex is at most size - 1, so get is
                                    // never called with that out-of-range index.
                                    int fieldIndex = currentBox.getChildren().size();
                                    while (!processed && fieldIndex >= 0) {
                                        if ((fieldIndex < boxIndex) && currentBox.getChildren().get(fieldIndex) instanceof TextField) {
                                            final TextField prevField = (TextField) currentBox.getChildren().get(fieldIndex);
                                            Platform.runLater(() -> {
                                                prevField.requestFocus();
                                                prevField.positionCaret(prevField.getLength());
                                                rightPresses++;
                                            });
                                            processed = true;
                                        }
                                        fieldIndex--;
                                    }

                                    if (!processed) {
                                        // -1 makes focusLine put the caret at the end of the
                                        // previous row's last field.
                                        focusLine(currentLine - 1, -1);
                                        rightPresses = 2;
                                    }
                                } else if (leftPresses > 0) {
                                    leftPresses++;
                                }
                                caretOffset = field.getCaretPosition();

                                /* ---- DOWN --------------------------------------------------- */
                            } else if (evt.getCode() == KeyCode.DOWN) {
                                // Keeps the column when moving down. Example: row "ab" + chip
                                // "${x}" + field "cd" with caretOffset 1 in "cd" gives column 7; a
                                // next row of "hello world" then gets its caret at 7.
                                int caretIndex = caretIndexInBox(lineBox, field, caretOffset);
                                focusLine(currentLine + 1, caretIndex);

                                /* ---- UP ----------------------------------------------------- */
                            } else if (evt.getCode() == KeyCode.UP) {
                                int caretIndex = caretIndexInBox(lineBox, field, caretOffset);
                                focusLine(currentLine - 1, caretIndex);

                                /* ---- ENTER  (line split) ------------------------------------ */
                            } else if (evt.getCode() == KeyCode.ENTER) {
                                // Deferred so the caret and text are read after the key press has
                                // been handled. The marker string stands for the break until it is
                                // replaced by the line separator.
                                Platform.runLater(() -> {
                                    int caret = field.getCaretPosition();
                                    // A caret at 0 puts the whole field content onto the new line
                                    // and leaves this line empty.
                                    if (caret == 0) {
                                        field.setText("&&tpNewLine&&" + field.getText());
                                    } else {
                                        String suffix = field.getText().substring(caret);
                                        // A blank remainder after the caret is dropped, so
                                        // trailing spaces do not start the new line.
                                        if (suffix.isBlank()) {
                                            suffix = "";
                                        }
                                        field.setText(
                                                field.getText().substring(0, caret)
                                                + "&&tpNewLine&&"
                                                + suffix);
                                    }
                                    text = joinLines();
                                    // Example: field "hello" with the caret at 2 becomes "he" +
                                    // marker + "llo". After the replace, "he" and "llo" are on
                                    // separate lines.
                                    text = text.replace("&&tpNewLine&&", System.lineSeparator());
                                    System.err.println(text + "|");
                                    if (listener != null) {
                                        listener.accept(getText3());
                                    }
                                    // Refresh model for target lines
                                    rebuildLines();

                                    // jump to beginning of newly created line which is a line after
                                    focusLine(currentLine + 1, 0);
                                    // Primes Left so one press at the start of the new line
                                    // returns to the previous one.
                                    leftPresses = 2;
                                });
                                // Consumed so the field's own Enter handling does not also run.
                                evt.consume();

                                /* ---- BACK-SPACE  (line merge) -------------------------------- */
                            } else if (evt.getCode() == KeyCode.BACK_SPACE
                                    && field.getCaretPosition() == 0) {

                                // A Backspace at caret 0 merges this line into the previous one,
                                // but only once the press counter is primed. On row 1, lineText
                                // returns null and nothing happens.
                                if (leftPresses > 1) {
                                    String prevLine = lineText(currentLine - 1);
                                    if (prevLine != null) {
                                        String thisLine = lineText(currentLine);
                                        // When either line is blank, a marker is put in front of
                                        // this field and then removed together with the separator
                                        // before it. Example: "ab" over "" becomes "ab" +
                                        // separator + marker, and then just "ab".
                                        if (prevLine.isBlank() || thisLine.isBlank()) {
                                            final TextField nextField = field;
                                            final int currentLineNum = currentLine;
                                            field.setText("&&tpNewLine&&" + nextField.getText());
                                            text = joinLines();
                                            text = text.replace(System.lineSeparator() + "&&tpNewLine&&", "");
                                            if (listener != null) {
                                                listener.accept(getText3());
                                            }
                                            rebuildLines();

                                            // Focus is set after the rebuild and deferred, because
                                            // the fields of the old rows no longer exist. The
                                            // caret lands where the previous line's text ended.
                                            Platform.runLater(() -> focusLine(currentLineNum - 1, prevLine.length()));

                                        } else {
                                            final TextField nextField = field;
                                            final int currentLineNum = currentLine;
                                            text = joinLines();
                                            // Removes only the separator in front of this line.
                                            // Example with a 1-character separator: rows "ab" and
                                            // "cd" give lineStart 3, and "ab\ncd" becomes "abcd".
                                            int lineStart = lineStartOffset(currentLineNum);
                                            text = text.substring(0, lineStart - System.lineSeparator().length()) + text.substring(lineStart);
                                            if (listener != null) {
                                                listener.accept(getText3());
                                            }
                                            rebuildLines();

                                            Platform.runLater(() -> focusLine(currentLineNum - 1, prevLine.length()));
                                        }
                                    }

                                } else if (leftPresses > 0) {
                                    leftPresses++;
                                } else {
                                    leftPresses = 2;
                                }

                                /* ---- DELETE  (line merge) ------------------------------------ */
                            } else if (evt.getCode() == KeyCode.DELETE
                                    && field.getCaretPosition() == field.getLength()
                                    && lineBox.getChildren().get(lineBox.getChildren().size()-1) == field) {

                                // Appends the next line to this one by removing the separator in
                                // front of it. Example: rows "ab" and "cd" give nextStart 3 and
                                // "abcd". When there is no next line, nothing changes.
                                if (rightPresses > 1) {
                                    String nextLine = lineText(currentLine + 1);
                                    if (nextLine != null) {
                                        // The column is computed before the rebuild, because
                                        // `field` and lineBox are discarded by it.
                                        final int caretIndex = caretIndexInBox(lineBox, field, caretOffset);
                                        System.err.println("Next line: " + nextLine);

                                        final int currentLineNum = currentLine;
                                        final String nextLineCpy = nextLine;

                                        text = joinLines();
                                        int nextStart = lineStartOffset(currentLineNum + 1);
                                        text = text.substring(0, nextStart - System.lineSeparator().length()) + text.substring(nextStart);
                                        if (listener != null) {
                                            listener.accept(getText3());
                                        }
                                        rebuildLines();

                                        Platform.runLater(() -> focusLine(currentLineNum, caretIndex));
                                    } else {
                                        System.err.println("Next line: null");
                                    }
                                } else if (rightPresses > 0) {
                                    // Like Backspace, the first Delete at the end primes
                                    // rightPresses to 2, so the next press merges.
                                    rightPresses++;
                                } else {
                                    rightPresses = 2;
                                }
                            }
                        });

                        // caret tracking helpers
                        field.setOnMouseClicked(evt -> {
                            // A click that leaves the caret at either end of the field counts as a
                            // press there.
                            if (field.getCaretPosition() == field.getText().length()) {
                                rightPresses++;
                            }
                            if (field.getCaretPosition() == 0) {
                                leftPresses++;
                            }
                            caretOffset = field.getCaretPosition();
                            evt.consume();
                        });

                        // Any caret move to the end or start adds to that counter, and any other
                        // position resets it to 0. In an empty field both counters rise together.
                        field.caretPositionProperty().addListener((obs, oldCaret, newCaret) -> {
                            if (field.getCaretPosition() == field.getText().length()) {
                                rightPresses++;
                            } else {
                                rightPresses = 0;
                            }
                            if (field.getCaretPosition() == 0) {
                                leftPresses++;
                            } else {
                                leftPresses = 0;
                            }
                        });

                        // Each field is sized to its text so that it hugs the chips beside it.
                        adjustFieldWidth(field,5);
                        lineBox.getChildren().add(field);
                    }

                    case TYPE_TAG -> {
                        // The chip's removal callback takes the chip out of this row before
                        // rejoining. Its value therefore disappears from the model, and the
                        // rebuild merges the text around it.
                        TagChip ti = new TagChip(part.getText(), 0, tag -> {
                            // callback removes the chip from the line and rebuilds the text
                            Platform.runLater(() -> {
                                lineBox.getChildren().remove(tag);
                                text = joinLines();
                                if (listener != null) {
                                    listener.accept(getText3());
                                }
                                rebuildLines();
                            });
                        },this.darkBorderColor);
                        lineBox.getChildren().add(ti);
                    }

                    case TYPE_TAG_WITH_CONTROLS -> {
                        // EditableChip receives the part and a listener bound to this editor and
                        // this row.
                        EditableChip ei = new EditableChip(part,0, new TemplateChipListener(this, lineBox),this.darkBorderColor);
                        lineBox.getChildren().add(ei);
                    }
                    // No node is added, which parseTokens never needs because it produces only the
                    // three handled types.
                    default -> {
                    }
                }

                index++;
            }

            // Rows are added in line order, which the 1-based lookups in lineText and focusLine
            // depend on.
            lines.getChildren().add(lineBox);
        }

    }

    /* === tiny utilities =============================================== */
    /**
     * Returns the caret index within the line for the text field whose text
     * matches `needle`, plus the given offset inside it.
     */
    private static int caretIndexInBox(HBox haystack, TextField needle, int offset) {
        // Sums the lengths of the children before the first TextField whose text equals needle's
        // text, ignoring case, then adds offset. With two fields of equal text in one row, the
        // first one is used.
        int pos = 0;
        if (haystack instanceof HBox) {
            for (Node node_ : haystack.getChildren()) {

                if (node_ instanceof TextField) {
                    if (((TextField) node_).getText().equalsIgnoreCase(needle.getText())) {
                        return pos + offset;
                    } else {
                        pos += ((TextField) node_).getText().length();
                    }

                } else if (node_ instanceof TagChip) {
                    pos += ((TagChip) node_).getValue().length();
                } else if (node_ instanceof EditableChip) {
                    pos += ((EditableChip) node_).getValue().length();
                }
            }
            // Returns 0 when no field matches.
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * 1-based. Returns null for 0, for negative numbers and for numbers past the last row.
     */
    private String lineText(int line) {
        if (lines.getChildren().size() >= line && line > 0) {
            return nodeText(lines.getChildren().get(line - 1));
        }
        return null; // not existing
    }

    /**
     * Returns the offset of the start of the given 1-based line in the joined text.
     */
    private int lineStartOffset(int line) {
        // Sums each earlier row's length plus one separator. Every row before `line` must exist,
        // because a missing row gives null from lineText.
        int offset = 0;
        for (int i = 1; i < line; i++) {
            offset += lineText(i).length() + System.lineSeparator().length();
        }
        return offset;
    }

    /**
     * Focuses the given 1-based line and places the caret at the given position
     * within it; -1 places it at the end of the last text field.
     */
    private void focusLine(int line, int position) {
        // Counts HBox rows up to the wanted 1-based line. A line number with no row does nothing.
        int lineIndex = 0;
        for (Node node : lines.getChildren()) {
            if (node instanceof HBox && ++lineIndex == line) {
                // Every row ends with a TextField, so the last-field search always finds one.
                if (position == -1) {
                    // special => last field in line         
                    HBox hbox = (HBox) node;
                    TextField lastTextField = null;
                    for (Node child : hbox.getChildren()) {
                        if (child instanceof TextField) {
                            lastTextField = (TextField) child;
                        }
                    }
                    lastTextField.requestFocus();
                    lastTextField.positionCaret(lastTextField.getText().length()); // Move to end
                    caretOffset = lastTextField.getCaretPosition();
                    return;
                }

                // Maps a flat column onto a field in the row, counting chip values as width.
                // Example: field "ab", chip "${x}", field "cd" and position 7 give caret 1 in
                // "cd".
                int fieldStartIndex = 0;
                TextField lastTextField = null;
                for (Node child : ((HBox) node).getChildren()) {
                    if (child instanceof TextField) {
                        int childLength = ((TextField) child).getText().length();
                        if (position <= fieldStartIndex + childLength) {
                            ((TextField) child).requestFocus();
                            ((TextField) child).positionCaret(position - fieldStartIndex);
                            caretOffset = ((TextField) child).getCaretPosition();
                            return;
                        }
                        lastTextField = (TextField) child;
                        fieldStartIndex += childLength;

                    } else if (child instanceof TagChip) {
                        fieldStartIndex += ((TagChip) child).getValue().length();
                    } else if (child instanceof EditableChip) {
                        fieldStartIndex += ((EditableChip) child).getValue().length();
                    }
                }
                // A column past the row's length puts the caret at the end of the last field.
                if (lastTextField != null) {
                    lastTextField.requestFocus();
                    lastTextField.positionCaret(lastTextField.getLength()); // Move to end
                    caretOffset = lastTextField.getCaretPosition();
                    return;
                }
            }
        }
    }

    /**
     * @return flat editor caret position based on currently focused text-field.
     */
    private int caretOffsetInText() {
        // Flat offset of caretOffset inside focusedField within `text`, counted the same way
        // joinLines builds it. Without a focused field, the total of all rows plus one separator
        // per row is returned.
        int count = 0;
        for (Node line : lines.getChildren()) {
            if (line instanceof HBox) {
                HBox lineBox = (HBox) line;
                for (Node node : lineBox.getChildren()) {
                    if (node instanceof TextField) {
                        if (node == focusedField) {
                            return count + caretOffset;
                        }
                        count += ((TextField) node).getText().length();
                    } else if (node instanceof EditableChip) {
                        count += ((EditableChip) node).getValue().length();
                    } else if (node instanceof TagChip) {
                        count += ((TagChip) node).getValue().length();
                    }
                }
            }
            // Added after every row, matching the separator that joinLines puts between rows.
            count += System.lineSeparator().length(); // new line separator        	
        }

        return count;
    }

    /* === joining back to model ======================================== */
    final String joinLines() {
        // The reverse of the split in rebuildLines: row texts are joined with the platform
        // separator, with none after the last row.
        String txt = "";

        boolean firstLine = true;
        for (Node lineBox : lines.getChildren()) {
            if (!firstLine) {
                txt += System.lineSeparator();
            }
            if (firstLine) {
                firstLine = false;
            }
            txt += nodeText(lineBox);
        }
        return txt;
    }

    /**
     * Concatenates text fields and both chip kinds in child order; any other node adds nothing.
     */
    private static String nodeText(Node lineNode) {
        String lineTxt = "";
        if (lineNode instanceof HBox) {
            for (Node node : ((HBox) lineNode).getChildren()) {
                if (node instanceof TextField) {
                    lineTxt += ((TextField) node).getText();
                } else if (node instanceof TagChip) {
                    lineTxt += ((TagChip) node).getValue();
                } else if (node instanceof EditableChip) {
                    lineTxt += ((EditableChip) node).getValue();
                }
            }
            return lineTxt;
        } else {
            return lineTxt;
        }
    }

    /**
     * Splits one line into text and tag parts at each `$`. A text part, possibly empty, is added
     * before each tag, and the remainder always ends the list. So chips always sit between two
     * text fields.
     */
    private ArrayList<TagPart> parseTokens(String aValue) {

        ArrayList<TagPart> tokens = new ArrayList<>();
        int startIndex;
        String text = aValue;
        boolean singleGroupToken = false;
        
        while ((startIndex = text.indexOf("$")) >= 0) {

            // Text before the `$` becomes its own part, and parsing continues from the `$`.
            if (startIndex > 0) {
                String prefix = text.substring(0, startIndex);
                tokens.add(new TagPart(PartType.TYPE_TEXT, prefix));
                text = text.substring(startIndex);
            } else {
                // An empty text part keeps an editable field between adjacent chips, for example
                // "${a}${b}".
                tokens.add(new TagPart(PartType.TYPE_TEXT, ""));
            }

            if (text.startsWith(PREF_STATE)) {

                String token = cutAtDelimiter(text, SUFF_STATE);

                tokens.add(new TagPart(PartType.TYPE_TAG, token));
                text = text.substring(token.length());

            } else if (text.startsWith(PREF_VALUE)) {

                String token = cutAtDelimiter(text, SUFF_VALUE);

                tokens.add(new TagPart(PartType.TYPE_TAG, token));
                text = text.substring(token.length());

            } else if (text.startsWith(PREF_LOOKUP_LOCAL)) {
                String token = cutAtDelimiter(text, SUFF_LOOKUP_LOCAL);

                tokens.add(new TagPart(PartType.TYPE_TAG, token));
                text = text.substring(token.length());

            } else if (text.startsWith(PREF_LOOKUP_LOCAL_MUTE)) {
                String token = cutAtDelimiter(text, SUFF_LOOKUP_LOCAL_MUTE);

                tokens.add(new TagPart(PartType.TYPE_TAG, token));
                text = text.substring(token.length());

            } else if (text.startsWith(PREF_LOOKUP_GLOBAL)) {
                String token = cutAtDelimiter(text, SUFF_LOOKUP_GLOBAL);

                tokens.add(new TagPart(PartType.TYPE_TAG, token));
                text = text.substring(token.length());

            } else if (text.startsWith(PREF_LOOKUP_GLOBAL_MUTE)) {
                String token = cutAtDelimiter(text, SUFF_LOOKUP_GLOBAL_MUTE);

                tokens.add(new TagPart(PartType.TYPE_TAG, token));
                text = text.substring(token.length());

            } else if (text.startsWith(PREF_DATE_TIME)) {
                String token = cutAtDelimiter(text, SUFF_DATE_TIME);

                tokens.add(new TagPart(PartType.TYPE_TAG_WITH_CONTROLS, token, PREF_DATE_TIME, SUFF_DATE_TIME, ControlType.TYPE_TEXT_FIELD));
                text = text.substring(token.length());

            } else {
                // An unknown `$` word runs up to the next space or `$`, and the delimiter is
                // included. For "$cpu load", the token is "$cpu ".
                String token = cutAtDelimiter(text, " ", "$");
                if (token.length() == text.length()) {
                    // No delimiter was found, so the word runs to the end of the line.
                    singleGroupToken = true;
                }

                DynamicTextDefinition factory;
                if ((factory = TagRegistry.getInstance().find(token.trim())) != null) {
                    tokens.add(new TagPart(PartType.TYPE_TAG, token.trim()));
                    if (singleGroupToken) {
                        singleGroupToken = false;
                        text = "";
                    } else {
                        // Keeps the delimiter: the space or `$` is the last character of the
                        // token, so it stays in the remaining text.
                        text = text.substring(token.length() - 1);
                    }
                    continue;
                }

                // Shortens the word one character at a time until the registry knows it or fewer
                // than 4 characters remain. If "$cpu" is registered, "$cpux rest" yields the tag
                // "$cpu" and leaves "x rest".
                String shortToken = token;
                while (factory == null) {
                    shortToken = shortToken.substring(0, shortToken.length() - 1);
                    factory = TagRegistry.getInstance().find(shortToken.trim());
                    if (shortToken.length() < "$abc".length()) {
                        break;
                    }
                }
                if (factory != null) {
                    tokens.add(new TagPart(PartType.TYPE_TAG, shortToken.trim()));
                    if (singleGroupToken) {
                        singleGroupToken = false;
                        text = text.substring(shortToken.length());
                    } else {
                        text = text.substring(shortToken.length());
                    }
                } else {
                    // No match, so the `$` becomes plain text and parsing resumes one character
                    // later.
                    tokens.add(new TagPart(PartType.TYPE_TEXT, "$"));
                    text = text.substring(1);
                }
            }

        }

        if (tokens.size() > 0 && tokens.get(0).getType() != PartType.TYPE_TEXT) {
            // token must start with text           
            tokens.add(0, new TagPart(PartType.TYPE_TEXT, ""));
        }
        // add last text token
        tokens.add(new TagPart(PartType.TYPE_TEXT, text));

        return tokens;
    }
    
    /**
     * Cuts at the earliest delimiter found after index 0, so a leading `$` is never treated as a
     * delimiter. The delimiter is kept, which assumes single-character delimiters. With no
     * delimiter, the whole string is returned. Example: "${abc} x" with "}" gives "${abc}".
     */
    private static String cutAtDelimiter(String aString, String... aDelimiters) {
        // A large sentinel meaning "no delimiter yet". Any index found below it replaces it.
        int index = 9999999;

        for (int i = 0; i < aDelimiters.length; i++) {
            int delimiterIndex = aString.indexOf(aDelimiters[i], 1);
            if (delimiterIndex < index && delimiterIndex > 0) {
                index = delimiterIndex;
            }
        }

        if (index < 0 || index > 9999998) {
            // delimiter was not found
            return aString;
        }
        return aString.substring(0, index + 1);
    }

    private static void adjustFieldWidth(TextField f, int minCharacters) {
        // Measure the text width with a Text node
        Text textNode = new Text(f.getText());
        textNode.setFont(f.getFont());
        double width = textNode.getLayoutBounds().getWidth() + f.getPadding().getLeft() + f.getPadding().getRight();

        // Ensure a minimum width
        double newWidth = Math.max(Math.max(width + 1,minCharacters), minCharacters);
        // Setting pref, min and max to the same value stops the row from stretching or squeezing
        // the field.
        f.setPrefWidth(newWidth);
        f.setMinWidth(newWidth);
        f.setMaxWidth(newWidth);

        // Retain caret position
        int caretPosition = f.getCaretPosition();
        f.positionCaret(caretPosition);
    }

    /**
     * Color.web throws IllegalArgumentException if the background string is not a valid colour.
     * The darker shade becomes darkBorderColor for chips built by later rebuilds.
     */
    public final void setColors(String theBackgroundColor, String theBorderColor) {
        backgroundColor = theBackgroundColor;
        borderColor = theBorderColor;
        
        Color c = Color.web(theBackgroundColor).darker();        
        darkBorderColor = ColorUtil.toHex(c);
        
        this.setStyle("-fx-background-color: " + backgroundColor + ";-fx-background-radius: 5px; ");
        this.setPadding(new Insets(0, 0, 0, 8));
        this.lines.setPadding(new Insets(3, 8, 3, 0));
        // All three buttons get the same 26 px square style with a left border in borderColor.
        addButton.setStyle("-fx-background-color: " + backgroundColor + ";"
                + "\t-fx-pref-height: 26px;"
                + "\t-fx-min-height: 26px;"
                + "\t-fx-max-height: 26px;"
                + "\t-fx-pref-width: 26px;"
                + "\t-fx-min-width: 26px;"
                + "-fx-font-size: 16;"
                + "-fx-padding: 0 0 0 0;"
                + "-fx-border-width: 0px 0px 0px 1px;"
                + "-fx-border-color: white white white " + borderColor + ";"
                + "-fx-border-style: hidden hidden hidden solid;"
                + "-fx-background-radius: 0 5 5 0;"
                + "-fx-text-fill: #ffffff;"
        );
        clearButton.setStyle(
                "-fx-background-color: " + backgroundColor + ";"
                + "\t-fx-pref-height: 26px;"
                + "\t-fx-min-height: 26px;"
                + "\t-fx-max-height: 26px;"
                + "\t-fx-pref-width: 26px;"
                + "\t-fx-min-width: 26px;"
                + "-fx-font-size: 16;"
                + "-fx-padding: 0 0 0 0;"
                + "-fx-border-width: 0px 0px 0px 1px;"
                + "-fx-border-color: white white white " + borderColor + ";"
                + "-fx-border-style: hidden hidden hidden solid;"
                + "-fx-background-radius: 0 5 5 0;"
                + "-fx-text-fill: #ffffff;"
        );
        copyButton.setStyle(
                "-fx-background-color: " + backgroundColor + ";"
                + "\t-fx-pref-height: 26px;"
                + "\t-fx-min-height: 26px;"
                + "\t-fx-max-height: 26px;"
                + "\t-fx-pref-width: 26px;"
                + "\t-fx-min-width: 26px;"
                + "-fx-font-size: 16;"
                + "-fx-padding: 0 0 0 0;"
                + "-fx-border-width: 0px 0px 0px 1px;"
                + "-fx-border-color: white white white " + borderColor + ";"
                + "-fx-border-style: hidden hidden hidden solid;"
                + "-fx-background-radius: 0 5 5 0;"
                + "-fx-text-fill: #ffffff;"
        );
    }

	/**
	 * Value passed to the listener: each run of TAB_SPACING becomes a tab. A single non-breaking
	 * space left by a typed or pasted tab stays as it is.
	 */
	public final String getText3() {
		// turn tab spacing back into tabs
		return text.replace(TAB_SPACING,"\t");
	}

	/**
	 * Affects only fields built afterwards, so call it before setText or let the next rebuild pick
	 * it up.
	 */
	public final void enableMonospace() {
		this.monospaced = true;
	}
	
}
