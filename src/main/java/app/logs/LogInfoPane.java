/*
 * Builds the logging settings panel. Two combo boxes write the log level and the maximum log size
 * to the Logger and save settings on each change. A scrollable list of checkboxes switches
 * individual log sections on or off, and an "All" row toggles every other row. Some rows appear
 * only on certain operating systems or in developer mode. A small transparent button clears the
 * log and posts a LogClearedEvent on the shared event bus. A "?" label opens an explanation popup
 * while the pointer is over it.
 */
package app.logs;

import app.base.BasePane;
import app.core.model.ComboItem;
import app.core.controls.TooltipContent;
import app.core.editor.MessagePopup;
import app.core.logging.LogLevel;
import app.core.logging.Logger;
import app.core.theme.ThemeManager;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.logs.events.LogClearedEvent;
import app.state.EventBusHolder;
import app.state.Mouse;
import app.state.Notification;
import app.state.SystemTrayHelper;

import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public final class LogInfoPane extends BasePane
{
    /**
     * Lists the selectable log levels; a selection change is written to the Logger and saved at
     * once.
     */
    private ComboBox<LogLevel> logLevelBox;
    /**
     * Holds ComboItem entries whose integer values are passed to Logger.setMaxLogSize.
     */
    private ComboBox<ComboItem> logSizeBox;
    /**
     * Column of header and checkbox rows. The "All" handler walks its children, so it must be
     * assigned before any checkbox can be clicked.
     */
    private VBox sectionList;
    
    @Override
    public void dispose() {
        this.getChildren().clear();
        super.dispose();
    }
    
    public LogInfoPane() {
        this.sectionList = null;
        final VBox vbMainInfo = new VBox();
        vbMainInfo.getStyleClass().add("panel");
        vbMainInfo.setStyle(ThemeManager.getInstance().getStyle());
        this.getStyleClass().add("generalTabBackground");
        this.setStyle(ThemeManager.getInstance().getStyle());
        final HBox titleHBox = new HBox();
        final Label label = new Label("Logging Info");
        label.getStyleClass().add("panelSubTitle");
        label.setStyle(ThemeManager.getInstance().getStyle());
        titleHBox.getChildren().add(label);
        final Label infoBox = new Label("?");
        final TooltipContent title = new TooltipContent();
        title.setTitle("Logging Info");
        title.setText(Messages.get("Logs.explain_text"));
        title.setSubText("");
        Notification.setControlHeight(infoBox, 24);
        Notification.setControlWidth(infoBox, 24);
        HBox.setMargin(infoBox, new Insets(10.0, 0.0, 0.0, 10.0));
        infoBox.setStyle("-fx-background-color: #484848; -fx-text-fill: #ffffff; -fx-background-radius: 12px; ");
        infoBox.setAlignment(Pos.CENTER);
        // show the explanation popup while the pointer is over the "?" label
        infoBox.setOnMouseEntered(e -> {
            if (title.getOpenCount() <= 0) {
                // The popup is placed at the current pointer coordinates from Mouse, with 150
                // passed as its last argument.
                final MessagePopup content = new MessagePopup(title, Mouse.getMouseX(), Mouse.getMouseY(), 150.0);
                title.setPopup(content);
                content.show();
                title.incrementOpenCount();
            }
            return;
        });
        // Leaving lowers the count; only when it falls back to 0 or below is the popup hidden, so
        // enter and exit events must pair up.
        infoBox.setOnMouseExited(e -> {
            title.decrementOpenCount();
            if (title.getOpenCount() <= 0) {
                title.hidePopup();
            }
            return;
        });
        titleHBox.getChildren().add(infoBox);
        vbMainInfo.getChildren().add(titleHBox);
        final Label logLevelTitle = new Label(Messages.get("LogInfoView.current_log_level"));
        logLevelTitle.setStyle("-fx-text-fill: white;");
        logLevelTitle.setWrapText(true);
        Notification.setControlWidth(logLevelTitle, 180);
        VBox.setMargin(logLevelTitle, new Insets(20.0, 10.0, 10.0, 10.0));
        vbMainInfo.getChildren().add(logLevelTitle);
        (this.logLevelBox = new ComboBox<LogLevel>()).getStyleClass().add("StandardComboBox");
        this.logLevelBox.setPrefWidth(180.0);
        this.logLevelBox.setMaxWidth(180.0);
        this.logLevelBox.setMinWidth(180.0);
        this.logLevelBox.getItems().add(LogLevel.LOG_LEVEL_NONE);
        this.logLevelBox.getItems().add(LogLevel.LOG_LEVEL_ERRORS_ONLY);
        this.logLevelBox.getItems().add(LogLevel.LOG_LEVEL_ALL);
        // The debugger-only level is offered only in developer mode; otherwise the box has three
        // entries.
        if (Pref.getInstance().isDeveloperMode()) {
            this.logLevelBox.getItems().add(LogLevel.LOG_LEVEL_DEBUGGER_ONLY);
        }
        // The current level is set before the listener below is attached, so showing the pane does
        // not rewrite or save the level.
        this.logLevelBox.setValue(Logger.getInstance().getLogLevel());
        // Every user change applies the new level and saves the logger settings immediately.
        this.logLevelBox.getSelectionModel().selectedItemProperty().addListener((obs, o, newItem) -> {
            Logger.getInstance().setLogLevel(newItem);
            Logger.getInstance().saveSettings();
            return;
        });
        VBox.setMargin(this.logLevelBox, new Insets(0.0, 10.0, 10.0, 10.0));
        vbMainInfo.getChildren().add(this.logLevelBox);
        // Three size presets: 400000, 1000000 and 2000000, shown with localized labels.
        final ArrayList sizeList = new ArrayList();
        sizeList.add(new ComboItem(400000, Messages.get("Logs.size_normal")));
        sizeList.add(new ComboItem(1000000, Messages.get("Logs.size_big")));
        sizeList.add(new ComboItem(2000000, Messages.get("Logs.size_huge")));
        final Label logSizeTitle = new Label(Messages.get("LogInfoView.current_log_size"));
        logSizeTitle.setStyle("-fx-text-fill: white;");
        logSizeTitle.setWrapText(true);
        Notification.setControlWidth(logSizeTitle, 180);
        VBox.setMargin(logSizeTitle, new Insets(20.0, 10.0, 10.0, 10.0));
        vbMainInfo.getChildren().add(logSizeTitle);
        (this.logSizeBox = new ComboBox<ComboItem>()).getStyleClass().add("StandardComboBox");
        this.logSizeBox.setPrefWidth(180.0);
        this.logSizeBox.setMaxWidth(180.0);
        this.logSizeBox.setMinWidth(180.0);
        this.logSizeBox.getItems().addAll(sizeList);
        // This listener is attached before setValue below. The initial selection of the current
        // size therefore already runs it, writing that size back and saving settings once when the
        // pane is built.
        this.logSizeBox.getSelectionModel().selectedItemProperty().addListener((obs, o, newItem) -> {
            Logger.getInstance().setMaxLogSize(newItem.getValue());
            Logger.getInstance().saveSettings();
            return;
        });
        // findByValue looks up the preset whose value equals the Logger's current maximum, so the
        // box opens on that preset.
        this.logSizeBox.setValue(ComboItem.findByValue(Logger.getInstance().getMaxLogSize(), sizeList));
        VBox.setMargin(this.logSizeBox, new Insets(0.0, 10.0, 10.0, 10.0));
        vbMainInfo.getChildren().add(this.logSizeBox);
        final Label logSectionsTitle = new Label(Messages.get("Logs.label_log_sections"));
        logSectionsTitle.setStyle("-fx-text-fill: white;");
        logSectionsTitle.setWrapText(true);
        Notification.setControlWidth(logSectionsTitle, 180);
        VBox.setMargin(logSectionsTitle, new Insets(20.0, 10.0, 10.0, 10.0));
        vbMainInfo.getChildren().add(logSectionsTitle);
        final ScrollPane pane = new ScrollPane();
        VBox.setMargin(pane, new Insets(10.0, 10.0, 10.0, 10.0));
        VBox.setVgrow(pane, Priority.NEVER);
        pane.getStyleClass().add("SimpleTransparentPane");
        // The scroll area's maximum height follows the pane's height less 320; for example, a pane
        // 900 tall allows the section list 580 before it scrolls.
        pane.maxHeightProperty().bind(this.heightProperty().subtract(320));
        vbMainInfo.getChildren().add(pane);
        // Rows are spaced 2 px apart. Header rows hold a Label and section rows hold a CheckBox as
        // their first child, which is how the "All" handler tells them apart.
        this.sectionList = new VBox(2.0);
        pane.setContent(this.sectionList);
        // The checkbox text doubles as the section key given to the Logger, so these strings must
        // match the section names used when logging.
        this.sectionList.getChildren().add(buildOptionRow("All"));
        this.sectionList.getChildren().add(buildHeader(Messages.get("Logs.section_core")));
        this.sectionList.getChildren().add(buildOptionRow("System"));
        this.sectionList.getChildren().add(buildOptionRow("Initializing TP"));
        this.sectionList.getChildren().add(buildOptionRow("Connection"));
        // Rows for Windows-only, macOS-only and Linux-only sections are added only on those
        // systems, so the list length varies by platform.
        if (SystemTrayHelper.isWindows()) {
            this.sectionList.getChildren().add(buildOptionRow("Firewall Check"));
        }
        this.sectionList.getChildren().add(buildOptionRow("USB Connection"));
        this.sectionList.getChildren().add(buildOptionRow("MultipleConnection"));
        this.sectionList.getChildren().add(buildOptionRow("Edit Button"));
        this.sectionList.getChildren().add(buildOptionRow("Pages"));
        this.sectionList.getChildren().add(buildOptionRow("Actions"));
        this.sectionList.getChildren().add(buildOptionRow("Action Flow"));
        this.sectionList.getChildren().add(buildOptionRow("Flows"));
        this.sectionList.getChildren().add(buildOptionRow("Values"));
        this.sectionList.getChildren().add(buildOptionRow("Events"));
        this.sectionList.getChildren().add(buildOptionRow("State System"));
        this.sectionList.getChildren().add(buildOptionRow("Premade Controls"));
        this.sectionList.getChildren().add(buildOptionRow("Image SnapShot"));
        this.sectionList.getChildren().add(buildOptionRow("Settings"));
        this.sectionList.getChildren().add(buildOptionRow("Tools"));
        this.sectionList.getChildren().add(buildOptionRow("Touch Portal Updater"));
        if (SystemTrayHelper.isWindows()) {
            this.sectionList.getChildren().add(buildOptionRow("Services"));
        }
        this.sectionList.getChildren().add(buildOptionRow("Asset Gallery"));
        this.sectionList.getChildren().add(buildOptionRow("Auto-Backup"));
        this.sectionList.getChildren().add(buildOptionRow("Page Export"));
        this.sectionList.getChildren().add(buildOptionRow("Data Cleaning"));
        this.sectionList.getChildren().add(buildHeader(Messages.get("Logs.section_categories")));
        if (SystemTrayHelper.isMac()) {
            this.sectionList.getChildren().add(buildOptionRow("Apple Script"));
        }
        if (SystemTrayHelper.isLinux()) {
            this.sectionList.getChildren().add(buildOptionRow("Run Linux Script"));
        }
        this.sectionList.getChildren().add(buildOptionRow("File Input/Output"));
        this.sectionList.getChildren().add(buildOptionRow("HTTP Request"));
        this.sectionList.getChildren().add(buildOptionRow("Lightroom"));
        this.sectionList.getChildren().add(buildOptionRow("Page Navigation"));
        this.sectionList.getChildren().add(buildOptionRow("Media Playback"));
        this.sectionList.getChildren().add(buildOptionRow("OBS"));
        this.sectionList.getChildren().add(buildOptionRow("Philips Hue"));
        this.sectionList.getChildren().add(buildOptionRow("Photoshop"));
        this.sectionList.getChildren().add(buildOptionRow("Run Application"));
        this.sectionList.getChildren().add(buildOptionRow("Batch Script"));
        this.sectionList.getChildren().add(buildOptionRow("Run Shortcut"));
        this.sectionList.getChildren().add(buildOptionRow("PowerShell"));
        this.sectionList.getChildren().add(buildOptionRow("Run Bash Script"));
        this.sectionList.getChildren().add(buildOptionRow("StreamElements"));
        this.sectionList.getChildren().add(buildOptionRow("Obvitec Desktop"));
        this.sectionList.getChildren().add(buildOptionRow("Twitch"));
        this.sectionList.getChildren().add(buildOptionRow("Utilities"));
        this.sectionList.getChildren().add(buildOptionRow("Visuals"));
        this.sectionList.getChildren().add(buildOptionRow("XSplit"));
        this.sectionList.getChildren().add(buildHeader(Messages.get("Logs.section_upgrades")));
        this.sectionList.getChildren().add(buildOptionRow("Icon Editor"));
        this.sectionList.getChildren().add(buildHeader(Messages.get("Settings.option.plugin")));
        this.sectionList.getChildren().add(buildOptionRow("Plugin System"));
        this.sectionList.getChildren().add(buildOptionRow("Plugin Importer"));
        this.sectionList.getChildren().add(buildOptionRow("Plugin Instance"));
        // small transparent button that clears the log
        final Button button = new Button();
        button.setStyle("-fx-background-color: transparent;");
        button.setOnAction(e -> {
            // The getInstance result is discarded; clearLog is called statically, and the posted
            // event lets bus subscribers react to the cleared log.
            Logger.getInstance();
            Logger.clearLog();
            EventBusHolder.getBus().post(new LogClearedEvent());
            return;
        });
        // The clear button is only 8 by 8 and has a transparent background.
        Notification.setButtonSize(button, 8, 8);
        vbMainInfo.getChildren().add(button);
        this.getChildren().add(vbMainInfo);
        this.setPadding(new Insets(16.0, 16.0, 16.0, 16.0));
    }
    
    /**
     * Header rows wrap a bold white Label in an HBox, so the "All" handler passes over them
     * because their first child is not a CheckBox.
     */
    private static HBox buildHeader(final String text) {
        final HBox box = new HBox();
        final Label label = new Label(text);
        label.setStyle("-fx-text-fill: #ffffff; -fx-font-weight: bold;");
        HBox.setMargin(label, new Insets(10.0, 0.0, 5.0, 0.0));
        box.getChildren().add(label);
        return box;
    }
    
    /**
     * Builds one checkbox row, ticked if the Logger currently has the section enabled; the handler
     * updates only the Logger's in-memory state and does not save settings.
     */
    private HBox buildOptionRow(final String section) {
        final HBox row = new HBox();
        final CheckBox checkbox = new CheckBox(section);
        checkbox.setSelected(Logger.getInstance().isSectionEnabled(section));
        checkbox.setOnAction(e -> {
            // "All" switches every other section on or off
            if (section.equalsIgnoreCase("All")) {
                final boolean isChecked = checkbox.isSelected();
                for (final Node node : this.sectionList.getChildren()) {
                    if (node instanceof HBox) {
                        final Node childNode = ((HBox)node).getChildren().get(0);
                        if (childNode instanceof CheckBox) {
                            if (((CheckBox)childNode).getText().equalsIgnoreCase("All")) {
                                continue;
                            }
                            ((CheckBox)childNode).setSelected(isChecked);
                            Logger.getInstance().setSectionEnabled(((CheckBox)childNode).getText(), isChecked);
                        }
                    }
                }
            }
            else {
                // A single toggle changes only its own section; the "All" box is left as it was
                // even when the rows now differ.
                Logger.getInstance().setSectionEnabled(section, checkbox.isSelected());
            }
        });
        row.getChildren().add(checkbox);
        return row;
    }
}
