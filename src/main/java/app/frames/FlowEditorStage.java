/*
 * Builds and runs an undecorated JavaFX window for editing either a flow, which is a named action
 * list, or a global event, which has a name, a triggering event, a cooldown, a queue lane and
 * separate trigger and cooldown action lists. The constructor builds the title bar, the action
 * picker on the left and the settings pane in the center, then fills them from the passed object
 * or with defaults. Actions picked in the panel reach addAction or addActionInfo and land in
 * whichever tab is selected. Save validates the name, gathers the field values and hands them to
 * the callback before closing. The stage stays registered on the shared event bus from
 * construction until dispose, and it can also render its contents as a report image.
 */
package app.frames;

import app.base.MainStage;
import app.core.actions.Action;
import app.core.actions.ActionCatalog;
import app.core.actions.ActionInfo;
import app.core.actions.ActionsTableView;
import app.core.actions.TouchActionPanel;
import app.core.actions.model.events.ActionEnabledEvent;
import app.core.actions.model.events.RedrawActionsEvent;
import app.core.dialogs.AlertHelper;
import app.core.editor.DarkTextField;
import app.core.logging.Logger;
import app.core.mode.ActionAddMode;
import app.core.theme.ThemeManager;
import app.core.utilities.NoticeBuffer;
import app.core.utilities.ReportImageBuilder;
import app.custom.ConfigurableAction;
import app.custom.ParameterizedAction;
import app.design.canvas.items.actions.ColorAction;
import app.design.canvas.items.actions.ImageAction;
import app.flows.events.GlobalEvent;
import app.tree.Flow;
import app.tree.FlowRegistry;
import app.modules.actions.file.ConditionNode;
import app.modules.actions.file.IfFileAction;
import app.logic.control.blocks.ChainedAction;
import app.logic.control.blocks.ClickAction;
import app.logic.control.blocks.EndBlockNode;
import app.logic.control.blocks.EndIfBlockMarker;
import app.logic.control.blocks.FlowLinkItem;
import app.logic.control.blocks.IfBlockMarker;
import app.logic.control.blocks.IfBlockNode;
import app.logic.control.blocks.IfConditionNode;
import app.event.state.ConditionAction;
import app.event.state.OnStateAwarenessChange;
import app.event.state.TextAction;
import app.logic.indexed.IndexedAction;
import app.actions.LoopEndNode;
import app.logic.loops.nodes.LoopStartNode;
import app.touchobject.frame.ScriptAction;
import app.touchobject.frame.SeparatorBlock;
import app.state.AppSettings;
import app.state.DesktopUtils;
import app.state.EventBusHolder;
import app.state.Notification;
import app.state.SystemTrayHelper;
import app.state.WindowBounds;

import com.google.common.eventbus.Subscribe;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.StageStyle;

public final class FlowEditorStage extends AppWindow {
   /**
    * Initial and minimum size: the constructor raises any stored size below these values, and the
    * resize helper uses them as its lower bounds.
    */
   private static double defaultWidth = 1142.0D;
   private static double defaultHeight = 667.0D;
   private Scene scene;
   private BorderPane rootPane;
   private VBox eventSetupBox;
   /**
    * Read by the save handler, which only proceeds while this is false and sets it back to false
    * at its end; it is public, so outside code can read or set it.
    */
   public AtomicBoolean saving = new AtomicBoolean(false);
   /**
    * Chooses between the flow layout and the event layout. In FOR_FLOWS the event, cooldown and
    * queue controls and the cooldown tab are never built, so those fields stay null.
    */
   ActionAddMode mode;
   private DarkTextField nameField;
   private DarkTextField cooldownField;
   private ComboBox<String> queueLaneBox;
   /**
    * Action built from the chosen event entry, or the one stored on an edited global event. It is
    * passed to the save callback and drawn in the event setup box.
    */
   private Action selectedAction;
   private ComboBox<ActionInfo> eventBox;
   /**
    * The edited item: a GlobalEvent, a Flow, or null for a new one. The constructor and the save
    * handler branch on its runtime type.
    */
   private Object flowObject;
   private boolean isNewFlow;
   private Label titleLabel;
   private VBox actionSetupBox;
   private TouchActionPanel actionListPane;
   private ActionsTableView triggerActions;
   private ActionsTableView cooldownActions;
   private TabPane tabPane;
   private FlowSaveCallback saveCallback;

   public FlowEditorStage(Object flowObj, ActionAddMode mode, FlowSaveCallback callback) {
      // Defaults are assigned first and then overwritten by the arguments below, so mode and
      // flowObject hold the caller's values before any pane is built.
      this.mode = ActionAddMode.FOR_GLOBAL_EVENT_RUNS;
      this.flowObject = null;
      this.isNewFlow = false;
      this.actionSetupBox = new VBox();
      this.saveCallback = null;
      this.initSize(defaultWidth, defaultHeight);
      this.mode = mode;
      this.flowObject = flowObj;
      if (flowObj == null) {
         this.isNewFlow = true;
      }

      this.saveCallback = callback;
      // From here on, the two @Subscribe methods at the end receive bus events. dispose
      // unregisters the stage again.
      EventBusHolder.getBus().register(this);
      // Empties the shared notice buffer each time an editor is opened.
      NoticeBuffer.getInstance().clearItems();
      this.initStyle(StageStyle.UNDECORATED);
      StackPane rootStack = new StackPane();
      Notification.applyStylesheets(rootStack, this);
      rootStack.getStylesheets().add("frames.css");
      rootStack.getStyleClass().add("baseStage");
      rootStack.getStylesheets().add("/resources/colorpicker.css");
      rootStack.setStyle(ThemeManager.getInstance().getStyle());
      this.rootPane = new BorderPane();
      BorderPane rootPane = this.rootPane;
      final FlowEditorStage self = this;
      HBox hboxFooter = new HBox();
      hboxFooter.setAlignment(Pos.BOTTOM_RIGHT);
      Button btnCancel = new Button(Messages.get("General_cancel"));
      btnCancel.setPrefWidth(2500.0D);
      // Cancel stores the current size, unregisters and hides the stage without calling the save
      // callback.
      btnCancel.setOnAction((e) -> {
         self.saveWindowSize();
         self.dispose();
         self.hide();
         self.saving.set(false);
      });
      btnCancel.getStyleClass().add("tertiaryButton");
      Button btnSave = new Button(Messages.get("General_save"));
      btnSave.setPrefWidth(2500.0D);
      btnSave.getStyleClass().add("primaryButton");
      btnSave.setOnAction((e) -> {
         // Save work runs only while saving is false. The validation failures below return from
         // the handler before the flag is reset at its end.
         if (!this.saving.get()) {
            // The placeholder is used only when the field is missing or its text is null.
            // Otherwise the trimmed text is used, so "   " becomes empty and fails the next check.
            String flowName = "No Title...";
            if (self.nameField != null && self.nameField.getText() != null) {
               flowName = self.nameField.getText().trim();
            }

            if (DesktopUtils.isEmpty(flowName)) {
               AlertHelper.showWarning(Messages.get("Editor.title_you_forgot_something"), "You did not specify a name. Please fill in a unique name.");
               return;
            }

            // In flow mode the name is checked against the registry only for a new flow, so
            // renaming an existing flow skips that check. In event mode the check goes through
            // GlobalEvent, which also receives the edited object.
            if (self.mode == ActionAddMode.FOR_FLOWS && this.isNewFlow && FlowRegistry.getInstance().hasFlow(flowName)) {
               AlertHelper.showWarning(Messages.get("Editor.title_this_name_is_already_taken"), Messages.get("Editor.msg_flow_name_already_exists"));
               return;
            }

            if (self.mode == ActionAddMode.FOR_GLOBAL_EVENT_RUNS && GlobalEvent.isNameTaken(flowName, (GlobalEvent)this.flowObject)) {
               AlertHelper.showWarning(Messages.get("Editor.title_this_name_is_already_taken"), Messages.get("Editor.msg_event_name_already_exists"));
               return;
            }

            // Cooldown in milliseconds. Text that is not a whole number, such as "1.5" or "abc",
            // is saved as 0.
            long eventCooldown = 0L;
            if (self.cooldownField != null && self.cooldownField.getText() != null) {
               try {
                  eventCooldown = Long.parseLong(self.cooldownField.getText());
               } catch (NumberFormatException ex) {
                  eventCooldown = 0L;
               }
            }

            // A new item gets a random id from 0 to 99998, while an edited GlobalEvent keeps its
            // own id. An edited Flow is not a GlobalEvent, so it also gets a fresh random id here.
            Random rand = new Random();
            int flowId = rand.nextInt(99999);
            if (this.flowObject != null && this.flowObject instanceof GlobalEvent) {
               flowId = ((GlobalEvent)this.flowObject).getId();
            }

            ActionInfo selectedEvent = null;
            if (this.eventBox != null) {
               selectedEvent = this.eventBox.getValue();
            }

            // -1 means not queued. A lane entry such as "3" becomes 3; the "Not Queued" text (case
            // ignored) or an unparsable value stays -1.
            int queueIndex = -1;
            if (self.queueLaneBox != null) {
               String val = self.queueLaneBox.getValue();
               if (!val.equalsIgnoreCase("Not Queued")) {
                  try {
                     queueIndex = Integer.parseInt(val);
                  } catch (Exception ee) {
                     queueIndex = -1;
                  }
               }
            }

            if (self.saveCallback != null) {
               // Cooldown actions are passed only when the cooldown tab exists, which is outside
               // FOR_FLOWS mode; otherwise null is passed.
               self.saveCallback.onSave(flowId, flowName, self.selectedAction, self.triggerActions.getActions(), self.cooldownActions != null ? self.cooldownActions.getActions() : null, selectedEvent, eventCooldown, queueIndex);
            }

            // Same closing sequence as cancel, run only after the callback has returned.
            self.saveWindowSize();
            self.dispose();
            self.hide();
         }

         self.saving.set(false);
      });
      hboxFooter.getChildren().add(btnCancel);
      hboxFooter.getChildren().add(btnSave);
      HBox.setHgrow(btnCancel, Priority.ALWAYS);
      HBox.setHgrow(btnSave, Priority.ALWAYS);
      HBox.setMargin(btnCancel, new Insets(0.0D, 4.0D, 8.0D, 8.0D));
      HBox.setMargin(btnSave, new Insets(0.0D, 8.0D, 8.0D, 4.0D));
      rootPane.setBottom(hboxFooter);
      // The event wording is chosen only for FOR_GLOBAL_EVENT_RUNS; every other mode gets the flow
      // wording.
      String title = mode == ActionAddMode.FOR_GLOBAL_EVENT_RUNS ? Messages.get("FlowEditor.Title_for_Events") : Messages.get("FlowEditor.Title_for_Flows");
      BorderPane titleBarPane = new BorderPane();
      titleBarPane.getStyleClass().add("generalTitleBar");
      Label lbTitle = new Label(title.toUpperCase());
      lbTitle.getStyleClass().add("generalTitleBarText");
      HBox hbox = new HBox(10.0D);
      Button btnExit = new Button();
      btnExit.getStyleClass().add("exitButton");
      // On macOS the exit button sits left of the title and no maximize button is added.
      // Elsewhere, maximize and exit sit on the right.
      if (SystemTrayHelper.isMac()) {
         btnExit.getStyleClass().add("exitButtonMac");
      } else {
         btnExit.getStyleClass().add("exitButtonWin");
      }

      btnExit.setOnAction(new ExitButtonHandler(this, self));
      Button btnMax = new Button();
      btnMax.getStyleClass().add("maxButton");
      btnMax.setOnAction(new MaximizeButtonHandler(this, self));
      if (SystemTrayHelper.isMac()) {
         HBox leftBox = new HBox(10.0D);
         leftBox.getChildren().add(btnExit);
         leftBox.getChildren().add(lbTitle);
         titleBarPane.setLeft(leftBox);
         titleBarPane.setRight(hbox);
      } else {
         hbox.getChildren().add(btnMax);
         hbox.getChildren().add(btnExit);
         titleBarPane.setRight(hbox);
         titleBarPane.setLeft(lbTitle);
      }

      BorderPane bp = titleBarPane;
      self.installTitleBar(bp);
      rootPane.setTop(bp);
      // The list pane must exist before createSettingsPane runs, because that method binds the
      // settings panel heights to actionListPane.
      rootPane.setLeft(this.createActionListPane());
      rootPane.setCenter(this.createSettingsPane());
      // The stored size is clamped. Height is first capped to the usable screen height, then both
      // values are raised to at least the defaults. For example, a stored 500 x 900 on a screen
      // with 1040 usable height gives 1142 x 900, and a stored height of 1300 gives 1040.
      double remainingHeight = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getHeight();
      double width = AppSettings.getInstance().getDouble("FlowEditorWidth", defaultWidth);
      double height = Math.min(AppSettings.getInstance().getDouble("FlowEditorHeight", defaultHeight), remainingHeight);
      if (width < defaultWidth) {
         width = defaultWidth;
      }

      if (height < defaultHeight) {
         height = defaultHeight;
      }

      self.applySize(width, height);
      rootStack.getChildren().add(rootPane);
      this.scene = new Scene(rootStack, width, height);
      this.scene.setFill(Color.valueOf("#1e1e1e"));
      this.setScene(this.scene);
      // The window is positioned centered on the main stage for the final width and height.
      Point openPoint = DesktopUtils.getCenteredPosition(MainStage.instance, width, height);
      this.setX((double)openPoint.x);
      this.setY((double)openPoint.y);
      this.scene.setOnKeyPressed(new FlowEditorShortcutHandler(this));
      WindowBounds.makeResizable(this, defaultWidth, defaultHeight, Double.MAX_VALUE, Double.MAX_VALUE);
      // Builds a new action list panel and sets it as the left child in place of the one added
      // above; actionListPane now refers to this new panel.
      this.rootPane.setLeft(this.createActionListPane());
      // Loads existing values. For a GlobalEvent both tables are filled, so this branch relies on
      // cooldownActions having been created in event mode.
      if (this.flowObject != null) {
         if (this.flowObject instanceof GlobalEvent) {
            this.triggerActions.setActions(((GlobalEvent)this.flowObject).getTriggerActions());
            this.cooldownActions.setActions(((GlobalEvent)this.flowObject).getCooldownActions());
            if (this.nameField != null) {
               this.nameField.setText(((GlobalEvent)this.flowObject).getName());
            }

            if (this.cooldownField != null) {
               this.cooldownField.setText(String.valueOf(((GlobalEvent)this.flowObject).getCooldown()));
            }

            if (this.queueLaneBox != null) {
               int queue = ((GlobalEvent)this.flowObject).getQueueLane();
               if (queue == -1) {
                  this.queueLaneBox.setValue("Not Queued");
               } else {
                  this.queueLaneBox.setValue(String.valueOf(queue));
               }
            }

            // The event entry is matched by its display text, ignoring case. If several entries
            // match, the last one stays selected.
            ArrayList<ActionInfo> events = loadEvents();

            for(ActionInfo actionInfo : events) {
               if (actionInfo.toString().equalsIgnoreCase(((GlobalEvent)this.flowObject).getEventName())) {
                  this.eventBox.setValue(actionInfo);
               }
            }

            // This is assigned after the combo box value is set, because that triggers the
            // listener, which builds a fresh action. Setting it afterwards makes the event's
            // stored action replace the fresh one.
            this.selectedAction = ((GlobalEvent)this.flowObject).getEventAction();
         } else if (this.flowObject instanceof Flow) {
            this.triggerActions.setActions(((Flow)this.flowObject).getActions());
            if (this.nameField != null) {
               this.nameField.setText(((Flow)this.flowObject).getName());
            }
         }
      } else {
         // A new item starts with empty lists, no queue lane and a cooldown of "0".
         if (this.cooldownActions != null) {
            this.cooldownActions.setActions(new ArrayList());
         }

         this.triggerActions.setActions(new ArrayList());
         if (this.queueLaneBox != null) {
            this.queueLaneBox.setValue("Not Queued");
         }

         if (this.cooldownField != null) {
            this.cooldownField.setText("0");
         }
      }

      // Deferred with runLater, so the first refresh runs after the constructor has finished
      // building and filling the stage.
      Platform.runLater(new InitialRefreshRunnable(this));
      this.setTitle("Touch Portal Flow Editor");
   }

   /**
    * Tab index 0 is the trigger table and any other index maps to the cooldown table. In FOR_FLOWS
    * only tab 0 exists.
    */
   protected final ActionsTableView getActiveActionList() {
      return this.tabPane.getSelectionModel().getSelectedIndex() == 0 ? this.triggerActions : this.cooldownActions;
   }

   /**
    * After this, bus events no longer reach the stage, and rootPane and scene are null.
    */
   public final void dispose() {
      EventBusHolder.getBus().unregister(this);
      this.rootPane = null;
      this.scene = null;
   }

   public final void saveWindowSize() {
      // Skipped while maximized, so the stored size stays the last non-maximized size.
      if (!this.isMaximized()) {
         double width = this.getWidth();
         double height = this.getHeight();
         AppSettings.getInstance().putDouble("FlowEditorWidth", width);
         AppSettings.getInstance().putDouble("FlowEditorHeight", height);
      }
   }

   private VBox createActionListPane() {
      VBox vbox = new VBox(16.0D);
      vbox.prefHeight(Double.MAX_VALUE);
      vbox.setPadding(new Insets(16.0D, 0.0D, 16.0D, 16.0D));
      // The panel type comes from the mode. Picks made in the panel are reported back to this
      // stage through the listener.
      this.actionListPane = new TouchActionPanel(this.mode.getPanelType(), 1, this, new ActionPickerListener(this));
      vbox.getChildren().add(this.actionListPane);
      return vbox;
   }

   /**
    * Uses the same tab routing as getActiveActionList, but adds an ActionInfo entry to the chosen
    * table.
    */
   protected final void addActionInfo(ActionInfo action) {
      if (this.tabPane.getSelectionModel().getSelectedIndex() == 0) {
         this.triggerActions.addAction(action);
      } else {
         this.cooldownActions.addAction(action);
      }

   }

   private Pane createSettingsPane() {
      VBox vbox = new VBox(16.0D);
      vbox.prefHeight(Double.MAX_VALUE);
      vbox.setPadding(new Insets(16.0D, 16.0D, 16.0D, 16.0D));
      BorderPane pnSettings = new BorderPane();
      pnSettings.setStyle("-fx-background-color: #2a2a2a;-fx-background-radius: 10px;");
      VBox vbxTopSettingsBar = new VBox();
      HBox hboxTitle = new HBox();
      String titleText = Messages.get("FlowEditorStage.title_flow_template_settings");
      // Every mode except FOR_FLOWS uses the event wording and the event controls below.
      if (this.mode != ActionAddMode.FOR_FLOWS) {
         titleText = Messages.get("FlowEditorStage.title_global_event_settings");
      }

      this.titleLabel = new Label(titleText);
      this.titleLabel.getStyleClass().add("MainScreenTitleText");
      hboxTitle.getChildren().add(this.titleLabel);
      HBox.setMargin(this.titleLabel, new Insets(10.0D, 0.0D, 10.0D, 0.0D));
      vbxTopSettingsBar.getChildren().add(hboxTitle);
      Button btnSnapshot = new Button("");
      btnSnapshot.getStyleClass().add("btnSnapshotToClipboard");
      btnSnapshot.setTooltip(new Tooltip(Messages.get("Snapshot.to_clipboard")));
      btnSnapshot.setOnAction(new SnapshotToClipboardHandler(this));
      hboxTitle.getChildren().add(btnSnapshot);
      Button btnSnapshotFile = new Button("");
      btnSnapshotFile.getStyleClass().add("btnSnapshotToFile");
      btnSnapshotFile.setTooltip(new Tooltip(Messages.get("Snapshot.to_file")));
      btnSnapshotFile.setOnAction(new SnapshotToFileHandler(this));
      hboxTitle.getChildren().add(btnSnapshotFile);
      HBox.setMargin(btnSnapshot, new Insets(20.0D, 0.0D, 0.0D, 40.0D));
      HBox.setMargin(btnSnapshotFile, new Insets(20.0D, 0.0D, 0.0D, 0.0D));
      HBox hboxName = new HBox();
      hboxName.setStyle("-fx-padding: 10 10 10 10");
      Label lbName = new Label(Messages.get("FlowEditorStage.label_name"));
      lbName.setStyle("-fx-text-fill: white;");
      Notification.setControlWidth(lbName, 150);
      HBox.setMargin(lbName, new Insets(4.0D, 20.0D, 0.0D, 10.0D));
      this.nameField = new DarkTextField();
      Notification.setControlWidth(this.nameField, 300);
      hboxName.getChildren().addAll(new Node[]{lbName, this.nameField});
      vbxTopSettingsBar.getChildren().add(hboxName);
      // Event-only controls. In FOR_FLOWS, eventBox, cooldownField, queueLaneBox and eventSetupBox
      // are never created and remain null.
      if (this.mode != ActionAddMode.FOR_FLOWS) {
         HBox hboxEvent = new HBox();
         hboxEvent.setStyle("-fx-padding: 0 10 10 10");
         Label lbEvent = new Label(Messages.get("FlowEditorStage.label_event"));
         lbEvent.setStyle("-fx-text-fill: white;");
         Notification.setControlWidth(lbEvent, 150);
         HBox.setMargin(lbEvent, new Insets(4.0D, 20.0D, 0.0D, 10.0D));
         this.eventBox = new ComboBox();
         this.eventBox.getStyleClass().add("StandardComboBox");
         ArrayList<ActionInfo> events = loadEvents();

         for(ActionInfo actionInfo : events) {
            // Entries with id 999 are loaded but left out of the choices.
            if (actionInfo.getId() != 999) {
               this.eventBox.getItems().add(actionInfo);
            }
         }

         // Each new selection discards the previous setup row. It builds a new action from the
         // entry's class and arguments, then shows it as a single row rendered by the trigger
         // table.
         this.eventBox.getSelectionModel().selectedItemProperty().addListener((ignoredValue, oldSel, newSel) -> {
            this.eventSetupBox.getChildren().clear();
            Class<?> actionClass = newSel.getActionClass();
            Object[] properties = newSel.getArguments();
            newSel.getDescription();
            this.selectedAction = createAction(actionClass, properties);
            this.actionSetupBox = new VBox();
            Node action = this.triggerActions.createRow(this.selectedAction, 0, null, null, null, false);
            this.actionSetupBox.getChildren().add(action);
            this.eventSetupBox.getChildren().add(this.actionSetupBox);
            VBox.setMargin(this.actionSetupBox, new Insets(10.0D, 0.0D, 0.0D, 20.0D));
         });
         hboxEvent.getChildren().addAll(new Node[]{lbEvent, this.eventBox});
         vbxTopSettingsBar.getChildren().add(hboxEvent);
         HBox hboxCooldown = new HBox();
         hboxCooldown.setStyle("-fx-padding: 0 10 10 10");
         Label lbCooldown = new Label(Messages.get("FlowEditorStage.label_cooldown_time"));
         lbCooldown.setStyle("-fx-text-fill: white;");
         Notification.setControlWidth(lbCooldown, 150);
         HBox.setMargin(lbCooldown, new Insets(4.0D, 20.0D, 0.0D, 10.0D));
         this.cooldownField = new DarkTextField();
         Label lbCooldownState = new Label(Messages.get("FlowEditorStage.label_cooldown_time_postfix_milliseconds"));
         lbCooldownState.setStyle("-fx-text-fill: white;");
         HBox.setMargin(lbCooldownState, new Insets(4.0D, 0.0D, 0.0D, 10.0D));
         hboxCooldown.getChildren().addAll(new Node[]{lbCooldown, this.cooldownField, lbCooldownState});
         vbxTopSettingsBar.getChildren().add(hboxCooldown);
         HBox hboxQueue = new HBox();
         hboxQueue.setStyle("-fx-padding: 0 10 10 10");
         Label lbQueue = new Label(Messages.get("FlowEditorStage.label_queue_lane"));
         lbQueue.setStyle("-fx-text-fill: white;");
         Notification.setControlWidth(lbQueue, 150);
         HBox.setMargin(lbQueue, new Insets(4.0D, 20.0D, 0.0D, 10.0D));
         this.queueLaneBox = new ComboBox();
         this.queueLaneBox.getStyleClass().add("StandardComboBox");
         this.queueLaneBox.getItems().add(Messages.get("FlowEditorStage.option_not_queued"));
         Notification.setControlWidth(this.queueLaneBox, 150);

         // Lanes "0" through "11" follow the not-queued option; the save handler parses the chosen
         // text back to an int.
         for(int i = 0; i < 12; ++i) {
            this.queueLaneBox.getItems().add(String.valueOf(i));
         }

         hboxQueue.getChildren().addAll(new Node[]{lbQueue, this.queueLaneBox});
         // Preselects the lane from the edited object, which is cast to GlobalEvent here.
         if (this.flowObject != null) {
            int queue = ((GlobalEvent)this.flowObject).getQueueLane();
            if (queue == -1) {
               this.queueLaneBox.setValue(Messages.get("FlowEditorStage.option_not_queued"));
            } else {
               this.queueLaneBox.setValue(String.valueOf(queue));
            }
         }

         vbxTopSettingsBar.getChildren().add(hboxQueue);
         this.eventSetupBox = new VBox();
         vbxTopSettingsBar.getChildren().add(this.eventSetupBox);
      }

      pnSettings.setTop(vbxTopSettingsBar);
      VBox vbxCentralArea = new VBox(10.0D);
      vbxCentralArea.setPrefHeight(9999.0D);
      vbxCentralArea.setPadding(new Insets(30.0D, 10.0D, 10.0D, 10.0D));
      this.tabPane = new TabPane();
      Tab triggerTab = new Tab(Messages.get("General.on_trigger"));
      triggerTab.setClosable(false);
      triggerTab.setOnSelectionChanged(new TriggerTabSelectionHandler(this, triggerTab));
      this.triggerActions = new ActionsTableView(this.mode);
      triggerTab.setContent(this.triggerActions);
      this.tabPane.getTabs().add(triggerTab);
      if (this.mode != ActionAddMode.FOR_FLOWS) {
         Tab tab = new Tab(Messages.get("Events.on_cooldown"));
         tab.setClosable(false);
         tab.setOnSelectionChanged(new CooldownTabSelectionHandler(this, tab));
         this.cooldownActions = new ActionsTableView(this.mode);
         tab.setContent(this.cooldownActions);
         this.tabPane.getTabs().add(tab);
      }

      this.tabPane.setPrefHeight(8000.0D);
      this.tabPane.getStyleClass().add("FlowEditTabPane");
      this.tabPane.setStyle(ThemeManager.getInstance().getStyle());
      vbxCentralArea.getChildren().add(this.tabPane);
      VBox.setVgrow(this.tabPane, Priority.ALWAYS);
      pnSettings.setCenter(vbxCentralArea);
      // The settings panel height follows the action list panel created just before this method
      // runs.
      pnSettings.prefHeightProperty().bind(this.actionListPane.prefHeightProperty());
      pnSettings.maxHeightProperty().bind(this.actionListPane.maxHeightProperty());
      pnSettings.minHeightProperty().bind(this.actionListPane.minHeightProperty());
      vbox.getChildren().add(pnSettings);
      return vbox;
   }

   private void refreshActionSetup() {
      // Runs only in event mode; in flow mode eventSetupBox is null and nothing happens. The box
      // is rebuilt from selectedAction, or left empty when no action is set.
      if (this.eventSetupBox != null) {
         this.eventSetupBox.getChildren().clear();
         this.actionSetupBox.getChildren().clear();
         if (this.selectedAction != null) {
            Node action = this.triggerActions.createRow(this.selectedAction, 0, null, null, null, false);
            this.actionSetupBox.getChildren().add(action);
         }

         this.eventSetupBox.getChildren().add(this.actionSetupBox);
         VBox.setMargin(this.actionSetupBox, new Insets(10.0D, 0.0D, 0.0D, 20.0D));
      }

   }

   /**
    * Assembles a report image from top to bottom: banner, name and event fields, closing banner,
    * event setup, the trigger table, and finally each flow linked from the trigger actions.
    */
   final WritableImage takeSnapshot() {
      SnapshotParameters params = new SnapshotParameters();
      params.setFill(Color.web("#2a2a2a"));
      Image banner = new Image(this.getClass().getResourceAsStream("/resources/snapshot_banner_generic.png"));
      Image bannerClose = new Image(this.getClass().getResourceAsStream("/resources/snapshot_banner_close_generic_.png"));
      WritableImage actionImg = this.triggerActions.snapshotTable(true);
      ReportImageBuilder b = (new ReportImageBuilder()).addImage(banner);
      b.addKeyValue("Name:", this.nameField.getText());
      // Event fields are added only outside FOR_FLOWS. The cooldown gets an "ms" suffix, so "250"
      // shows as "250ms".
      if (this.mode != ActionAddMode.FOR_FLOWS) {
         String event = "";
         if (this.eventBox.getValue() != null) {
            event = this.eventBox.getValue().toString();
         }

         b.addKeyValue("Event:", event);
         b.addKeyValue("Cooldown time:", this.cooldownField.getText() + "ms");
         b.addKeyValue("Queue Lane:", this.queueLaneBox.getValue());
      }

      b.addImageWithFlag(bannerClose, false);
      if (this.eventSetupBox != null) {
         WritableImage eventsNode = this.eventSetupBox.snapshot(params, (WritableImage)null);
         b.addTitle("Event setup");
         b.addImage(eventsNode);
         b.addSpacer(35);
      }

      b.addTitle("Flow");
      b.addWritableImageAt(actionImg, 10, 0);
      // Collects the flows linked from trigger actions. The list itself is passed to each linked
      // flow's addLinkedFlows, and the loop below walks whatever the list holds afterwards.
      ArrayList<Flow> inflow = new ArrayList();

      for(Action actionx : this.triggerActions.getActions()) {
         if (actionx instanceof FlowLinkItem) {
            Flow linkedFlow = FlowRegistry.getInstance().getFlow(((FlowLinkItem)actionx).getFlowId());
            inflow.add(linkedFlow);
            linkedFlow.addLinkedFlows(inflow);
         }
      }

      if (inflow.size() > 0) {
         b.addTitle("Flows");
      }

      // Ids of flows already drawn, so a flow reached more than once, for example linked twice,
      // appears in the report only once.
      ArrayList<Integer> streamTracker = new ArrayList();

      for(Flow f : inflow) {
         if (!streamTracker.contains(f.getId())) {
            streamTracker.add(f.getId());
            b.addSubtitle(f.getName());
            this.computeIndents(f.getActions());

            // Each action of a linked flow is rendered as its own row and added with an offset of
            // 20.
            for(int i = 0; i < f.getActions().size(); ++i) {
               VBox mark = new VBox();
               mark.getChildren().add(this.triggerActions.createRow(f.getActions().get(i), 0, null, null, null, false));
               WritableImage image = ReportImageBuilder.snapshotPane(mark);
               b.addWritableImageAt(image, 20, 0);
            }
         }
      }

      return b.render();
   }

   final void refreshAfterTabChange() {
      this.refresh();
   }

   /**
    * Redraws the event setup row and reloads the tables; the cooldown table is reloaded only when
    * it exists.
    */
   public final void refresh() {
      this.refreshActionSetup();
      this.triggerActions.reloadItems();
      if (this.cooldownActions != null) {
         this.cooldownActions.reloadItems();
      }

   }

   // Builds one indentation record per action, tracking block nesting levels.
   private ArrayList<SystemTrayHelper> computeIndents(ArrayList<Action> action) {
      // One blank record per action, filled in below as the scan reaches that action.
      ArrayList<SystemTrayHelper> indent = new ArrayList();

      for(int i = 0; i < action.size(); ++i) {
         indent.add(new SystemTrayHelper());
      }

      int depth = 0;
      // levels works as a stack of indent values, one per open block. Each opener stores the stack
      // as it stands and then pushes; each closer pops and then stores. An opener and its closer
      // therefore get the same values, and every action between them gets one more entry. For
      // example, [IfConditionNode, A, EndIfBlockMarker] gives [], [0], [].
      ArrayList<Integer> levels = new ArrayList();

      for(int i = 0; i < action.size(); ++i) {
         int j = i + 1;
         if (action.get(i) instanceof IfConditionNode) {
            indent.get(i);
            indent.get(i).setValues(levels);
            ++depth;
            levels.add(0);
            indent.get(i);
         } else if (action.get(i) instanceof IfBlockNode) {
            indent.get(i);
            indent.get(i).setValues(levels);
            ++depth;
            levels.add(0);
            indent.get(i);
         } else if (action.get(i) instanceof IfFileAction) {
            indent.get(i);
            indent.get(i).setValues(levels);
            ++depth;
            // File conditions push 6 instead of 0.
            levels.add(6);
            indent.get(i);
         } else if (action.get(i) instanceof EndIfBlockMarker) {
            --depth;
            indent.get(i);
            indent.get(i);
            popLevel(levels);
            indent.get(i).setValues(levels);
         } else if (action.get(i) instanceof ConditionNode) {
            --depth;
            indent.get(i);
            indent.get(i);
            popLevel(levels);
            indent.get(i).setValues(levels);
         } else if (action.get(i) instanceof ClickAction) {
            if (depth == 0) {
               indent.get(i);
            }

            --depth;
            indent.get(i);
            popLevel(levels);
            indent.get(i).setValues(levels);
            levels.add(0);
            ++depth;
            indent.get(i);
         } else if (action.get(i) instanceof EndBlockNode) {
            indent.get(i);
            indent.get(i).setValues(levels);
            ++depth;
            levels.add(0);
            indent.get(i);
         } else if (action.get(i) instanceof IfBlockMarker) {
            --depth;
            indent.get(i);
            indent.get(i);
            popLevel(levels);
            indent.get(i).setValues(levels);
         } else if (action.get(i) instanceof LoopStartNode) {
            indent.get(i);
            indent.get(i).setValues(levels);
            ++depth;
            // Loops push 4.
            levels.add(4);
            indent.get(i);
            if (!hasLoopEnd(((LoopStartNode)action.get(i)).getLoopId(), action)) {
               indent.get(i);
            } else {
               indent.get(i);
            }
         } else if (action.get(i) instanceof LoopEndNode) {
            --depth;
            indent.get(i);
            indent.get(i);
            popLevel(levels);
            indent.get(i).setValues(levels);
         } else if (action.get(i) instanceof SeparatorBlock && action.size() > j && action.get(j).isSectionStart()) {
            --depth;
            indent.get(i);
            indent.get(i);
            popLevel(levels);
         } else if (action.get(i).isSectionStart()) {
            popLevel(levels);
            depth = 0;
            indent.get(i);
            if (!(action.get(i) instanceof ConditionAction) && !(action.get(i) instanceof ColorAction) && !(action.get(i) instanceof ScriptAction) && !(action.get(i) instanceof ImageAction)) {
               depth = 1;
               indent.get(i);
               levels.add(0);
            }
         } else {
            indent.get(i);
            indent.get(i);
            indent.get(i).setValues(levels);
         }
      }

      // When blocks are still open at the end, the tail scan counts IfConditionNode entries down
      // against depth, but it returns the same list on every path.
      if (depth > 0) {
         for(int j = 0; j < indent.size(); ++j) {
            if (action.get(j) instanceof IfConditionNode) {
               indent.get(j);
               --depth;
               if (depth == 0) {
                  return indent;
               }
            }
         }

         return indent;
      }

      return indent;
   }

   /**
    * Loop ids are matched ignoring case. Any LoopEndNode in the list counts, wherever it sits.
    */
   private static boolean hasLoopEnd(String id, ArrayList<Action> action) {
      for(Action a : action) {
         if (a instanceof LoopEndNode && ((LoopEndNode)a).getLoopId().equalsIgnoreCase(id)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Popping an empty stack does nothing, so an unmatched closer leaves levels empty instead of
    * throwing.
    */
   private static void popLevel(ArrayList<Integer> levels) {
      if (levels.size() > 0) {
         levels.remove(levels.size() - 1);
      }

   }

   /**
    * Creates the action by reflection through its public no-argument constructor, then fills it
    * from properties whose layout depends on the action type. Any failure, such as a missing
    * constructor, a wrong cast or a short array, is logged and returns null.
    */
   private static Action createAction(Class<?> actionClass, Object[] properties) {
      try {
         Class<?> classToInstantiate = actionClass;
         // Chained actions are created as their block node counterpart
         if (actionClass == ChainedAction.class) {
            classToInstantiate = IfBlockNode.class;
         }

         Constructor<?> ctor = classToInstantiate.getConstructor();
         Action action = (Action)ctor.newInstance();
         if (properties != null && properties.length > 0) {
            // Only the first matching type in this order applies. With null or empty properties,
            // the action is returned exactly as constructed.
            if (action instanceof TextAction) {
               ((TextAction)action).setText((String)properties[0]);
            } else if (action instanceof OnStateAwarenessChange) {
               // "-1" and "-2" select the custom-state and plugin-state modes; any other text is
               // stored as a state id.
               if (((String)properties[0]).equalsIgnoreCase("-1")) {
                  ((OnStateAwarenessChange)action).markCustomState();
               } else if (((String)properties[0]).equalsIgnoreCase("-2")) {
                  ((OnStateAwarenessChange)action).markPluginState();
               } else {
                  ((OnStateAwarenessChange)action).setStateId((String)properties[0]);
               }
            } else if (action instanceof ParameterizedAction) {
               ((ParameterizedAction)action).setId((String)properties[0]);
               ((ParameterizedAction)action).setPluginId((String)properties[1]);
               ((ParameterizedAction)action).setCategoryId((String)properties[2]);
               ((ParameterizedAction)action).setName((String)properties[3]);
               ((ParameterizedAction)action).setKind((Integer)properties[4]);
               ((ParameterizedAction)action).setFormat((String)properties[5]);
               ((ParameterizedAction)action).setPrimaryColor((java.awt.Color)properties[6]);
               ((ParameterizedAction)action).setSecondaryColor((java.awt.Color)properties[7]);
               ((ParameterizedAction)action).setLineCount((Integer)properties[8]);
               // Entries 0 to 8 are required for this type. Entries 9 to 13 are optional and read
               // only when present and not null, with hold defaulting to false.
               if (properties.length > 9 && properties[9] != null) {
                  ((ParameterizedAction)action).setHasHold((Boolean)properties[9]);
               } else {
                  ((ParameterizedAction)action).setHasHold(false);
               }

               if (properties.length > 10 && properties[10] != null) {
                  ((ParameterizedAction)action).setDescription((String)properties[10]);
               }

               if (properties.length > 11 && properties[11] != null) {
                  ((ParameterizedAction)action).setDataList((ArrayList)properties[11]);
               }

               if (properties.length > 12 && properties[12] != null) {
                  ((ParameterizedAction)action).setExtraList((ArrayList)properties[12]);
               }

               if (properties.length > 13 && properties[13] != null) {
                  ((ParameterizedAction)action).setSubCategory((String)properties[13]);
               }
            } else if (action instanceof ConfigurableAction) {
               ((ConfigurableAction)action).setPluginId((String)properties[0]);
               ((ConfigurableAction)action).setId((String)properties[1]);
               ((ConfigurableAction)action).setKind((Integer)properties[2]);
               ((ConfigurableAction)action).setName((String)properties[3]);
               ((ConfigurableAction)action).setFormat((String)properties[4]);
               ((ConfigurableAction)action).setDataList((ArrayList)properties[5]);
               ((ConfigurableAction)action).setDescription((String)properties[6]);
            } else if (action instanceof IndexedAction) {
               ((IndexedAction)action).setIndex((Integer)properties[0]);
            }
         }

         return action;
      } catch (Exception e) {
         // The caller receives null; the event box listener stores that null in selectedAction.
         Logger.getInstance().logError("Actions", "Could not add action: " + e.getLocalizedMessage());
         return null;
      }
   }

   public final void addAction(Action newItem) {
      // Actions added to global events are switched on; in other modes their enabled state is left
      // as created.
      if (this.mode == ActionAddMode.FOR_GLOBAL_EVENT_RUNS) {
         newItem.setEnabled(true);
      }

      // Appends to whichever tab is selected, then refresh redraws the setup row and both tables.
      this.getActiveActionList().getActions().add(newItem);
      FlowEditorStage self = this;
      this.refresh();
   }

   private static ArrayList<ActionInfo> loadEvents() {
      // The catalog is rebuilt on every call, so the constructor and createSettingsPane each work
      // with their own list.
      ActionCatalog provider = ActionCatalog.create(3, "");
      return provider.getEntries();
   }

   public final ActionAddMode getMode() {
      return this.mode;
   }

   public final String getFlowName() {
      // Returns an empty string when no name field exists.
      return this.nameField != null ? this.nameField.getText() : "";
   }

   public final ActionsTableView getTriggerActions() {
      return this.triggerActions;
   }

   public final String getEventName() {
      String val = "";
      // eventBox is only created outside FOR_FLOWS; an empty selection gives an empty string.
      if (this.eventBox.getValue() != null) {
         val = this.eventBox.getValue().toString();
      }

      return val;
   }

   public final String getCooldownText() {
      // Returns "?ms" when there is no cooldown field or it holds no text.
      String val = "?ms";
      if (this.cooldownField != null && this.cooldownField.getText() != null) {
         val = this.cooldownField.getText() + "ms";
      }

      return val;
   }

   public final String getQueueLaneText() {
      // Returns "-" when no lane is selected.
      String val = "-";
      if (this.queueLaneBox.getValue() != null) {
         val = this.queueLaneBox.getValue();
      }

      return val;
   }

   public final ActionsTableView getCooldownActions() {
      return this.cooldownActions;
   }

   public final Node getEventSetupNode() {
      return this.eventSetupBox;
   }

   /**
    * Called by the bus when an action's enabled state changes; it acts only on the table of the
    * selected tab.
    */
   @Subscribe
   public final void onActionEnabledChanged(ActionEnabledEvent re) {
      if (this.getActiveActionList() != null) {
         this.getActiveActionList().copyAllActions();
      }

   }

   /**
    * Called by the bus to redraw the lists; only the selected tab's table is reloaded.
    */
   @Subscribe
   public final void onRedrawActionsLists(RedrawActionsEvent re) {
      if (this.getActiveActionList() != null) {
         this.getActiveActionList().reloadItems();
      }

   }
}
