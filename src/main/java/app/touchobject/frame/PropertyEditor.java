/*
 * Holds one editable property value, plus an optional second value, and builds a JavaFX row whose
 * controls write user edits straight back into those fields. The caller picks the control with
 * setEditorType before buildRow. buildRow then reads value and value2 to set up the control and
 * registers handlers that overwrite them on each change, so getValue and getValue2 return the
 * latest edit without any save step. For image properties, the preview ImageView created in
 * buildRow is shared with refreshPreview, which pickImage and openImageDialog call after
 * storeImageCopy has placed a copy of the chosen image in the image directory. Spinner bounds,
 * combo items and string options are plain fields that must be set before buildRow to take effect.
 */
package app.touchobject.frame;

import app.core.dialogs2.AppPaths;
import app.core.editor.AutoSizeTextArea;
import app.core.editor.NumberSpinner;
import app.core.editor.ToggleSwitch;
import app.core.model.ComboItem;
import app.core.utilities.Pref;
import app.core.theme.ThemeManager;
import app.frames.ImageDialog;
import app.frames.Messages;
import app.frames.TouchButtonEditorFrame;
import app.image.adjust.ImageAdjustment;
import app.state.ColorUtil;
import app.state.Downloader;
import app.state.DesktopUtils;
import app.state.Mouse;
import app.state.Notification;

import com.google.common.io.Files;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import net.coobird.thumbnailator.Thumbnails;

/**
 * A property editor implementation that is used to store the property values and its ui.
 */
public final class PropertyEditor {

    /**
     * Read only through getKind; the figure and slider constructors force it to 2 and 11 whatever
     * argument they get, while the general constructor keeps what the caller passes.
     */
    private int kind = -1;   // 2 = figure, 11 = slider
    /**
     * The primary edited value; its runtime type must match the editor type used in buildRow, or
     * the casts there throw ClassCastException: a String image name for 2, a Boolean for 3, an
     * Integer id or String option for 4, an Integer packed RGB for 5 and 6, a Double or null for
     * 7, and a String or null for text input.
     */
    Object value = null;
    /**
     * Secondary value: for image rows a stored image name that wins over value when non-blank, for
     * editor type 6 the second color as Integer RGB, and for the slider constructor the maximum.
     */
    Object value2 = null;
    /**
     * Starts at 1, which matches no case in buildRow, so an editor whose type is never set gets
     * the text input row.
     */
    private int editorType = 1;
    /**
     * Image adjustments passed in by the figure constructor; null for other kinds, which getNodes
     * hides by returning an empty list.
     */
    ArrayList<ImageAdjustment> nodes = null;
    /**
     * Created only by buildRow for editor type 2 and reused by refreshPreview, so refreshPreview
     * needs that row to have been built first.
     */
    private ImageView preview = null;
    /**
     * Entries shown in the dropdown while stringOptions is null; value must then be an Integer id
     * that DesktopUtils.findComboItem looks up in this list.
     */
    private ArrayList<ComboItem> comboItems = null;	// for the combo
    private ArrayList<String> stringOptions = null;	// options for the string combo, if null -> the combo items are used
    // slider settings
    private int sliderMin = 0;
    private int sliderMax = 100;
    private int sliderStep = 1;

    /**
     * To create normal properties, oder Info's
     */
    public PropertyEditor(final int kind, final Object value) {

        // Keeps the given kind unchanged, unlike the two constructors below, and leaves value2 and
        // nodes null.
        this.kind = kind;
        this.value = value;
    }

    /**
     * To create a figure
     */
    public PropertyEditor(final int kind, final Object value, final Object value2, final ArrayList<ImageAdjustment> nodes) {

        // The kind argument is not read; kind is always 2 here, and the nodes list is kept as
        // given, so later changes the caller makes to it show through getNodes.
        this.kind = 2;
        this.value = value;
        this.value2 = value2;
        this.nodes = nodes;
    }

    /**
     * To create a slider
     */
    public PropertyEditor(final int kind, final int min, final int max) {

        // The kind argument is not read and kind is always 11; min and max are boxed into value
        // and value2 as Integer, while sliderMin and sliderMax keep their values.
        this.kind = 11;
        this.value = min;
        this.value2 = max;
    }

    public final int getKind() {

        return kind;
    }

    public final Object getValue() {

        return value;
    }

    public final void setValue(final Object o) {

        value = o;
    }

    public final void setValue2(final Object o) {

        value2 = o;
    }

    /**
     * 2 = image input, 3 = bool, 4 = Dropdown list, 5 = Color Picker, 6 = two Color Pickers, 7 = Number Spinner, anything else = text input
     */
    public final void setEditorType(final int type) {

        // Must be called before buildRow, which reads the type once while building; changing it
        // later does not rebuild controls already returned.
        editorType = type;
    }

    /**
     * Create the ui for this editor
     */
    public final HBox buildRow(final String textName, final String themeColorHex, final String darkColorHex, final TouchButtonEditorFrame parent) {

        // Each case builds an HBox of a fixed-width title label followed by its control. The
        // handlers capture this editor and write user changes straight into value or value2, so
        // the returned row needs no separate commit step. themeColorHex is used only by the
        // spinner and the text input, and parent only as the owner of the color pickers' context
        // menus.
        HBox row = null;
        switch (editorType) {

        case 2:    // tries to load a image

            final PropertyEditor self2 = this;
            row = new HBox();
            row.setPadding(new Insets(4, 0, 4, 0));
            final Label txtTitle2 = new Label(textName);
            txtTitle2.setStyle("-fx-background-color: transparent;"
                    + "\t-fx-pref-height: 64px; -fx-padding: 0 0 0 0; -fx-text-fill: #ffffff; -fx-min-width: 200px; -fx-font-weight: bold;-fx-font-size: 13px;");
            row.getChildren().add(txtTitle2);
            // Stored in the field rather than a local so refreshPreview can update this same view
            // after a new image is chosen; building the row again replaces it.
            preview = new ImageView();

            File file = null;
            // A non-blank String in value2 wins over value. Only its file name is kept, so a
            // stored path such as /home/icons/star.png resolves to star.png inside the image
            // directory; whether that file exists is not checked here.
            if ((value2 != null) && (value2 instanceof String) && (!((String) value2).isBlank())) {
                String theValue = (String) value2;
                if (theValue.contains("\\") || theValue.contains("/")) {
                    file = new File(theValue);
                    theValue = file.getName();
                }
                final String path = AppPaths.getImageDirectory() + File.separator + theValue;
                file = new File(path);
            } else {
                // Without value2, value is tried as a name in the image directory, and only if
                // that file exists is the path resolved through Downloader.resolveImagePath;
                // otherwise the preview stays empty.
                final String path = AppPaths.getImageDirectory() + File.separator + (String) value;
                if (new File(path).exists()) {
                    file = new File(Downloader.resolveImagePath((String) value));
                }
            }
            if (file != null) {
                // Loads the image scaled to fit 64 by 64 with its aspect ratio kept and smooth
                // filtering on; a file URI is used so paths with spaces are encoded.
                final Image image = new Image(file.toURI().toString(), 64, 64, true, true);
                preview.setImage(image);
            }
            preview.setPreserveRatio(true);
            row.getChildren().add(preview);

            // Button "change image"
            final Button btnTouch23 = new Button(Messages.getString("Button.Change_Image"));
            btnTouch23.getStyleClass().add("InlineActionButton");
            btnTouch23.setStyle("colorDark: " + darkColorHex + ";");
            // Both buttons get handlers built from this editor and the button itself; what they
            // open is decided inside those handler classes.
            btnTouch23.setOnAction(new ChangeImageHandler(self2, btnTouch23));
            HBox.setMargin(btnTouch23, new Insets(20.0, 0.0, 0.0, 20.0));
            row.getChildren().add(btnTouch23);
            // Button "icon editor"
            final Button btnTouch24 = new Button(Messages.getString("TouchObjectFrame.MenuItem_edit_icon") + "...");
            btnTouch24.getStyleClass().add("InlineActionButton");
            btnTouch24.setStyle("colorDark: " + darkColorHex + ";");
            btnTouch24.setOnAction(new EditIconHandler(self2, btnTouch24));
            HBox.setMargin(btnTouch24, new Insets(20.0, 0.0, 0.0, 20.0));
            row.getChildren().add(btnTouch24);

            break;

        case 3: // bool
            final PropertyEditor self4 = this;
            row = new HBox();
            row.setPadding(new Insets(4, 0, 4, 0));
            final Label txtTitle4 = new Label(textName);
            txtTitle4.setStyle("-fx-background-color: transparent;"
                    + "\t-fx-pref-height: 36px; -fx-padding: 0 0 0 0; -fx-text-fill: #ffffff; -fx-min-width: 200px; -fx-font-weight: bold;-fx-font-size: 13px;");
            row.getChildren().add(txtTitle4);

            // The switch's listener writes the new state into value, and setOn shows the stored
            // state; value must be a non-null Boolean or the unboxing throws.
            final ToggleSwitch toggleSwitch = new ToggleSwitch(new BooleanValueListener(self4));
            toggleSwitch.setOn(((Boolean) self4.value).booleanValue());

            row.getChildren().add(toggleSwitch);
            HBox.setMargin(toggleSwitch, new Insets(6, 0, 0, 0));

            break;
        case 4:
            final PropertyEditor self5 = this;
            row = new HBox();
            row.setPadding(new Insets(4, 0, 4, 0));
            final Label txtTitle5 = new Label(textName);
            txtTitle5.setStyle("-fx-background-color: transparent;"
                    + "-fx-padding: 4 0 0 0; -fx-text-fill: #ffffff; -fx-min-width: 200px; -fx-font-weight: bold;-fx-font-size: 13px;");
            row.getChildren().add(txtTitle5);

            // A null stringOptions selects the ComboItem dropdown keyed by Integer ids; a non-null
            // list switches to plain String choices, and comboItems is then not used.
            if (stringOptions == null) {
                final ComboBox<ComboItem> comboBox = new ComboBox<ComboItem>();
                comboBox.setStyle(
                        "-fx-background-color: " + darkColorHex + ";-fx-background-radius: 6 6 6 6;" + "-fx-border-width: 0px;-fx-text-fill: #ffffff; -fx-font-size: 13px;");
                comboBox.setCellFactory(list -> new ComboItemCell(self5, darkColorHex));
                // Selecting an item stores its id rather than the ComboItem, so getValue keeps
                // returning an Integer after the edit.
                comboBox.setOnAction((final ActionEvent e) -> {

                    self5.value = comboBox.getValue().getId();

                });

                // The current value is matched against comboItems before the items are added, so
                // setComboItems must have been called first and value must be an Integer.
                final ComboItem val1 = DesktopUtils.findComboItem(((Integer) value).intValue(), comboItems);
                comboBox.setValue(val1);
                comboBox.getItems().addAll(comboItems);
                row.getChildren().add(comboBox);
                HBox.setMargin(comboBox, new Insets(0, 0, 0, 0));

            } else {

                final ComboBox<String> comboBox = new ComboBox<String>();
                comboBox.setStyle(
                        "-fx-background-color: " + darkColorHex + ";-fx-background-radius: 6 6 6 6;" + "-fx-border-width: 0px;-fx-text-fill: #ffffff; -fx-font-size: 13px;");
                comboBox.setCellFactory(list -> new StringOptionCell(self5, darkColorHex));
                comboBox.setOnAction((final ActionEvent e) -> {

                    self5.value = comboBox.getValue();

                });

                // The stored String is shown even if it is not one of stringOptions, since
                // ComboBox.setValue accepts any value of its type.
                final String val = (String) value;
                comboBox.setValue(val);
                comboBox.getItems().addAll(stringOptions);
                row.getChildren().add(comboBox);
                HBox.setMargin(comboBox, new Insets(0, 0, 0, 0));

            }
            break;

        case 5: // Color Picker

            final PropertyEditor self6 = this;
            row = new HBox();
            row.setPadding(new Insets(4, 0, 4, 0));
            final Label txtTitle6 = new Label(textName);
            txtTitle6.setStyle("-fx-background-color: transparent;"
                    + "-fx-padding: 4 0 0 0; -fx-text-fill: #ffffff; -fx-min-width: 200px; -fx-font-weight: bold;-fx-font-size: 13px;");
            row.getChildren().add(txtTitle6);
            final ColorPicker cp = new ColorPicker();
            // value holds a packed RGB int; java.awt.Color(int) reads only the low 24 bits and
            // makes the color opaque, so 16711680 (0xFF0000) shows as opaque red.
            final Color rgbColor6 = new Color(((Integer) self6.value).intValue());
            cp.setValue(ColorUtil.toFxColor(rgbColor6));
            cp.setOnAction((final ActionEvent e) -> {

                final javafx.scene.paint.Color col = cp.getValue();
                // getRGB returns ARGB with the alpha byte set, so picking opaque red stores
                // 0xFFFF0000, which is -65536 as an int rather than 16711680; a value read back
                // can differ from the original number in its top byte.
                self6.value = ColorUtil.toAwtColor(col).getRGB();
            });
            cp.setStyle(
                    "-fx-background-color: " + darkColorHex + ";-fx-background-radius: 6 6 6 6;" + "-fx-border-width: 0;-fx-pref-height: 26px; -fx-font-size: 13px;");

            cp.setOnMousePressed(new EventHandler<MouseEvent>() {

                @Override
                public void handle(final MouseEvent event) {

                    // consume the events that we want to process by ourselves
                    event.consume();
                }
            });
            cp.setOnMouseReleased(new EventHandler<MouseEvent>() {

                @Override
                public void handle(final MouseEvent event) {

                    // consume the events that we want to process by ourselves
                    event.consume();
                }
            });
            cp.setOnMouseClicked(new EventHandler<MouseEvent>() {

                @Override
                public void handle(final MouseEvent event) {

                    // Only a right-click builds a menu, and only then is the click consumed. The
                    // menu is rebuilt on each click, so it lists the saved colors as they are at
                    // that moment, and it is shown at the global mouse position with parent as
                    // owner.
                    if (event.getButton() == MouseButton.SECONDARY) {
                        final ContextMenu contextMenu = new ContextMenu();
                        contextMenu.getStyleClass().add("GenericContextMenu");
                        contextMenu.setStyle(ThemeManager.getInstance().getStyle());
                        final MenuItem info = new MenuItem();
                        info.setText("Copy");
                        info.setOnAction(actionevent -> {
                            ColorUtil.copyColor(cp.getValue());
                        });
                        contextMenu.getItems().add(info);
                        // Each saved color is inserted at index 1, right after Copy, so with saved
                        // colors A then B the menu reads Copy, B, A, separator: the list appears
                        // reversed and the separator ends up last.
                        final int size = ColorUtil.getSavedColors().size();
                        if (size > 0) {
                            contextMenu.getItems().add(new SeparatorMenuItem());
                            for (final javafx.scene.paint.Color col : ColorUtil.getSavedColors()) {
                                final String text = ColorUtil.toHex(col);
                                final MenuItem item = new MenuItem();
                                item.setText(Messages.getString("General." + "paste") + " " + text);
                                final HBox color = new HBox();
                                Notification.setPaneSize(color, 16, 16);
                                color.setStyle("-fx-background-color: " + text);
                                item.setGraphic(color);
                                // The pasted color is written to value directly as well as to the
                                // picker, in the same ARGB form as the onAction handler.
                                item.setOnAction(actionevent -> {
                                    cp.setValue(col);
                                    self6.value = ColorUtil.toAwtColor(col).getRGB();
                                });
                                contextMenu.getItems().add(1, item);
                            }
                        }
                        contextMenu.show(parent, Mouse.getMouseX(), Mouse.getMouseY());
                        event.consume();
                    }
                }
            });

            row.getChildren().add(cp);

            break;
        case 6: // two Color Pickers - value and value 2 as int

            // Same picker setup as case 5 for value, followed by a second picker bound to value2;
            // both fields must hold non-null Integer RGB values before the row is built.
            final PropertyEditor self7 = this;
            row = new HBox();
            row.setPadding(new Insets(4, 0, 4, 0));
            final Label txtTitle7 = new Label(textName);
            txtTitle7.setStyle("-fx-background-color: transparent;"
                    + "-fx-padding: 4 0 0 0; -fx-text-fill: #ffffff; -fx-min-width: 200px; -fx-font-weight: bold;-fx-font-size: 13px;");
            row.getChildren().add(txtTitle7);
            final ColorPicker cp7 = new ColorPicker();
            final Color rgbColor7 = new Color(((Integer) self7.value).intValue());
            cp7.setValue(ColorUtil.toFxColor(rgbColor7));
            cp7.setOnAction((final ActionEvent e) -> {

                final javafx.scene.paint.Color col = cp7.getValue();
                self7.value = ColorUtil.toAwtColor(col).getRGB();
            });
            cp7.setStyle(
                    "-fx-background-color: " + darkColorHex + ";-fx-background-radius: 6 6 6 6;" + "-fx-border-width: 0;-fx-pref-height: 26px; -fx-font-size: 13px;");

            cp7.setOnMousePressed(new EventHandler<MouseEvent>() {

                @Override
                public void handle(final MouseEvent event) {

                    // consume the events that we want to process by ourselves
                    event.consume();
                }
            });
            cp7.setOnMouseReleased(new EventHandler<MouseEvent>() {

                @Override
                public void handle(final MouseEvent event) {

                    // consume the events that we want to process by ourselves
                    event.consume();
                }
            });
            cp7.setOnMouseClicked(new EventHandler<MouseEvent>() {

                @Override
                public void handle(final MouseEvent event) {

                    if (event.getButton() == MouseButton.SECONDARY) {
                        final ContextMenu contextMenu = new ContextMenu();
                        contextMenu.getStyleClass().add("GenericContextMenu");
                        contextMenu.setStyle(ThemeManager.getInstance().getStyle());
                        final MenuItem info = new MenuItem();
                        info.setText("Copy");
                        info.setOnAction(actionevent -> {
                            ColorUtil.copyColor(cp7.getValue());
                        });
                        contextMenu.getItems().add(info);
                        final int size = ColorUtil.getSavedColors().size();
                        if (size > 0) {
                            contextMenu.getItems().add(new SeparatorMenuItem());
                            for (final javafx.scene.paint.Color col : ColorUtil.getSavedColors()) {
                                final String text = ColorUtil.toHex(col);
                                final MenuItem item = new MenuItem();
                                item.setText(Messages.getString("General." + "paste") + " " + text);
                                final HBox color = new HBox();
                                Notification.setPaneSize(color, 16, 16);
                                color.setStyle("-fx-background-color: " + text);
                                item.setGraphic(color);
                                item.setOnAction(actionevent -> {
                                    cp7.setValue(col);
                                    self7.value = ColorUtil.toAwtColor(col).getRGB();
                                });
                                contextMenu.getItems().add(1, item);
                            }
                        }
                        contextMenu.show(parent, Mouse.getMouseX(), Mouse.getMouseY());
                        event.consume();
                    }
                }
            });

            row.getChildren().add(cp7);

            // second color
            final ColorPicker cp72 = new ColorPicker();
            // value2 is read the same way as value above, through java.awt.Color's low 24 bits.
            final Color rgbColor72 = new Color(((Integer) self7.value2).intValue());
            cp72.setValue(ColorUtil.toFxColor(rgbColor72));
            cp72.setOnAction((final ActionEvent e) -> {

                final javafx.scene.paint.Color col = cp72.getValue();
                // Only value2 changes here; the first picker and value are left alone.
                self7.value2 = ColorUtil.toAwtColor(col).getRGB();
            });
            cp72.setStyle(
                    "-fx-background-color: " + darkColorHex + ";-fx-background-radius: 6 6 6 6;" + "-fx-border-width: 0;-fx-pref-height: 26px; -fx-font-size: 13px;");

            cp72.setOnMousePressed(new EventHandler<MouseEvent>() {

                @Override
                public void handle(final MouseEvent event) {

                    // consume the events that we want to process by ourselves
                    event.consume();
                }
            });
            cp72.setOnMouseReleased(new EventHandler<MouseEvent>() {

                @Override
                public void handle(final MouseEvent event) {

                    // consume the events that we want to process by ourselves
                    event.consume();
                }
            });
            cp72.setOnMouseClicked(new EventHandler<MouseEvent>() {

                @Override
                public void handle(final MouseEvent event) {

                    if (event.getButton() == MouseButton.SECONDARY) {
                        final ContextMenu contextMenu = new ContextMenu();
                        contextMenu.getStyleClass().add("GenericContextMenu");
                        contextMenu.setStyle(ThemeManager.getInstance().getStyle());
                        final MenuItem info = new MenuItem();
                        info.setText("Copy");
                        info.setOnAction(actionevent -> {
                            ColorUtil.copyColor(cp72.getValue());
                        });
                        contextMenu.getItems().add(info);
                        final int size = ColorUtil.getSavedColors().size();
                        if (size > 0) {
                            contextMenu.getItems().add(new SeparatorMenuItem());
                            for (final javafx.scene.paint.Color col : ColorUtil.getSavedColors()) {
                                final String text = ColorUtil.toHex(col);
                                final MenuItem item = new MenuItem();
                                item.setText(Messages.getString("General." + "paste") + " " + text);
                                final HBox color = new HBox();
                                Notification.setPaneSize(color, 16, 16);
                                color.setStyle("-fx-background-color: " + text);
                                item.setGraphic(color);
                                // Pasting on the second picker writes value2, with the same
                                // reversed menu order as the first picker.
                                item.setOnAction(actionevent -> {
                                    cp72.setValue(col);
                                    self7.value2 = ColorUtil.toAwtColor(col).getRGB();
                                });
                                contextMenu.getItems().add(1, item);
                            }
                        }
                        contextMenu.show(parent, Mouse.getMouseX(), Mouse.getMouseY());
                        event.consume();
                    }
                }
            });

            row.getChildren().add(cp72);
            HBox.setMargin(cp72, new Insets(0.0, 0.0, 0.0, 20.0));

            break;
        case 7: // number spinner

            final PropertyEditor self8 = this;
            row = new HBox();
            row.setPadding(new Insets(4, 0, 4, 0));
            final Label txtTitle8 = new Label(textName);
            txtTitle8.setStyle("-fx-background-color: transparent;"
                    + "-fx-padding: 4 0 0 0; -fx-text-fill: #ffffff; -fx-min-width: 200px; -fx-font-weight: bold;-fx-font-size: 13px;");
            row.getChildren().add(txtTitle8);

            // Bounds are read at build time, so setSliderDefaults has to run before this row is
            // built to affect it.
            final NumberSpinner spinner = new NumberSpinner(sliderMin, sliderMax, sliderStep, 0);
            spinner.setColors(darkColorHex, themeColorHex);
            // The listener is attached before setValue. value is read as a Double, so it must hold
            // a Double or null; null starts the spinner at 0.0.
            spinner.setValueListener((newValue, oldValue) -> {
                self8.value = newValue;
            });
            spinner.setValue(self8.value == null ? 0.0 : ((Double) self8.value).doubleValue());
            row.getChildren().add(spinner);

            break;
        default: // Fallback is a simple text input

            final PropertyEditor self3 = this;
            row = new HBox();
            row.setPadding(new Insets(4, 0, 4, 0));
            final Label txtTitle3 = new Label(textName);
            txtTitle3.setStyle("-fx-background-color: transparent;"
                    + "-fx-padding: 4 0 0 0; -fx-text-fill: #ffffff; -fx-min-width: 200px; -fx-font-weight: bold;-fx-font-size: 13px;");
            row.getChildren().add(txtTitle3);

            final AutoSizeTextArea h3 = new AutoSizeTextArea();
            h3.setColors(darkColorHex, themeColorHex);

            // On each real change the text is stored in value, the area grows or shrinks to its
            // content, and an ActionEvent is fired on the area so enclosing nodes can react; an
            // event with equal old and new text does nothing.
            h3.getInput().textProperty().addListener((observable, oldValue, newValue) -> {
                if (!oldValue.equals(newValue)) {
                    self3.value = newValue;
                    h3.resize();
                    h3.fireEvent(new ActionEvent());
                }
            });
            // Set after the listener is attached, so loading existing text runs the listener once;
            // a null value shows an empty field and leaves value null, because no change occurs.
            h3.setInputText(self3.value == null ? "" : (String) self3.value);

            // Deferred with Platform.runLater so it runs after buildRow has returned and the
            // caller has placed the row.
            Platform.runLater(() -> {
                h3.hideScrollBars();
                h3.resize();
            });

            row.getChildren().add(h3);

            break;
        }

        return row;
    }

    final ContextMenu buildContextMenu(final Stage stage) {

        // Two entries, from a file and from an icon pack; each handler is given this editor and
        // the stage that owns the dialogs it opens.
        final ContextMenu contextMenu = new ContextMenu();

        final MenuItem item = new MenuItem();
        item.setText(Messages.getString("TouchObjectFrame.MenuItem_from_file"));
        item.setOnAction(new ImageFromFileHandler(this, stage));
        contextMenu.getItems().add(item);

        final MenuItem item1 = new MenuItem();
        item1.setText(Messages.getString("TouchObjectFrame.MenuItem_from_icon_pack"));
        item1.setOnAction(new ImageFromIconPackHandler(this, stage));
        contextMenu.getItems().add(item1);

        return contextMenu;
    }

    protected final void pickImage(final Stage stage) {

        // The remembered folder is used as the start directory only when it still exists.
        final String lastPath = Pref.getInstance().getLastImageDirectory();

        final FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(Messages.getString("TouchObjectFrame.open_file_image_title"));
        // Only .jpg, .png and .gif files are offered, the same three extensions storeImageCopy
        // recognises.
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter(Messages.getString("TouchObjectFrame.open_file_image_title"),
                new String[] { "*.jpg", "*.png", "*.gif" }));

        final File lastDir = new File(lastPath);
        if (lastDir.exists()) {
            fileChooser.setInitialDirectory(lastDir);
        }
        // Cancelling returns null and leaves value, value2 and the preview unchanged.
        final File selectedFile = fileChooser.showOpenDialog(stage);
        if (selectedFile != null) {

            // The chosen file's folder is remembered, the image is copied into the image directory
            // and value takes the new internal name; value2 is cleared so refreshPreview and the
            // image row read value instead of an older stored name.
            Pref.getInstance().setLastImageDirectory(selectedFile.getParent());
            value = storeImageCopy(selectedFile.getAbsolutePath());
            value2 = "";
            refreshPreview();
        }
    }

    final void refreshPreview() {

        // Same lookup as the image row, except that a non-blank value2 is joined to the image
        // directory as is, without being cut to its file name. preview must already exist, and if
        // no file is found the old image stays.
        File file = null;
        if ((value2 != null) && (value2 instanceof String) && (!((String) value2).isBlank())) {
            final String path = AppPaths.getImageDirectory() + File.separator + (String) value2;
            file = new File(path);
        } else {
            final String path = AppPaths.getImageDirectory() + File.separator + (String) value;
            if (new File(path).exists()) {
                file = new File(Downloader.resolveImagePath((String) value));
            }
        }
        if (file != null) {
            final Image image = new Image(file.toURI().toString(), 64, 64, true, true);
            preview.setImage(image);
        }
        // Fired even when no image was found, so handlers above the preview in the scene learn
        // that a new image was chosen.
        preview.fireEvent(new ActionEvent());
    }

    protected final void openImageDialog(final Stage parent) {

        // The callback gets a file name from the dialog and applies the same steps as pickImage,
        // but does not update the remembered folder.
        final ImageDialog dialog = new ImageDialog(parent, (final String file) -> {
            value = storeImageCopy(file);
            value2 = "";
            refreshPreview();
        });
        dialog.show();

    }

    private static String storeImageCopy(final String filename) {

        // The extension is found by searching the lower-cased name, not only its end: a name
        // containing .jpg keeps .jpg, one containing .gif becomes .gif even if .jpg also occurs,
        // and anything else, such as a .bmp, is saved under .png.
        String ext = ".png";
        boolean makeThumb = true;
        if (filename.toLowerCase().contains(".jpg")) {
            ext = ".jpg";
        }
        if (filename.toLowerCase().contains(".gif")) {
            ext = ".gif";
            // GIFs are copied byte for byte rather than resized, which keeps every frame of an
            // animation.
            makeThumb = false;
        }

        // The new name is the current time in milliseconds followed by the extension; only this
        // name, not the full path, is returned and stored in value.
        final String fileToPutInLib = new Date().getTime() + ext;

        final String newFileName = AppPaths.getImageDirectory() + java.io.File.separator + fileToPutInLib;

        // Copy Image File to the directory, make thumb if required
        try {
            if (makeThumb) {
                // Every non-GIF source is scaled by Thumbnailator to fit within 128 by 128 with
                // its aspect ratio kept, and written with an alpha channel in the format given by
                // the new extension.
                Thumbnails.of(filename).size(128, 128).imageType(BufferedImage.TYPE_INT_ARGB).toFile(newFileName);
            } else {
                final File source = new File(filename);
                final File dest = new File(newFileName);
                Files.copy(source, dest);
            }
        } catch (final IOException e) {
        }
        // Internal Image path
        return fileToPutInLib;
    }

    public final void setComboItems(final ArrayList<ComboItem> items) {

        // Must be called before buildRow for editor type 4 when no string options are set; the
        // list is kept as given.
        comboItems = items;

    }

    // To get the second value, e.g. the internally stored image name/path
    public final Object getValue2() {

        return value2;
    }

    public final ArrayList<ImageAdjustment> getNodes() {

        // Returns a new empty list when none was set, so adding to that result has no effect on
        // this editor; otherwise the stored list itself is returned.
        if (nodes == null) {
            return new ArrayList<ImageAdjustment>();
        }
        return nodes;
    }

    public final void setStringOptions(final ArrayList<String> options) {

        // A non-null list switches editor type 4 to String choices; passing null goes back to
        // comboItems.
        stringOptions = options;
    }

    // the arguments are ignored, fixed slider values are used
    public final void setSliderDefaults(final int min, final int max, final int step) {

        // After this call the number spinner of editor type 7 runs from 0 to 50 in steps of 1.
        sliderMin = 0;
        sliderMax = 50;
        sliderStep = 1;

    }

}
