/*
 * Hosts the editor window for one grid button. loadState keeps the caller's ButtonConfig as a
 * baseline, makes a working copy, and hands it to the current EditorControl; that control is
 * standard when the mode is 1 and alternate otherwise, and it supplies the left panel, center and
 * right nodes. Saving runs the control's applyChanges, deletes the old image file if the image
 * name changed, stores a new copy as the baseline, and writes it into the owner's cell, refreshing
 * the page when the mode changed. Cancel, Escape and Save & Close all hide the window, release
 * both configs and call cleanUp, which disposes the control, unregisters from the event bus and
 * drops the scene.
 */
package app.frames;

import app.base.MainStage;
import app.core.model.ButtonConfig;
import app.core.model.GridPosition;
import app.core.colors.ColorSchemaChangedMsg;
import app.core.dialogs.AlertHelper;
import app.core.editor.alternate.AlternateControl;
import app.core.editor.common.EditorControl;
import app.core.editor.common.EditorTitleBar;
import app.core.editor.standard.StandardControl;
import app.core.logging.Logger;
import app.core.connection.ClientConnection;
import app.core.connection.ConnectionManager;
import app.core.dialogs2.AppPaths;
import app.core.actions.Action;
import app.core.actions.ActionsTableView;
import app.core.actions.TouchActionPanel;
import app.core.actions.model.events.ActionEnabledEvent;
import app.core.actions.model.events.RedrawActionsEvent;
import app.core.theme.ThemeManager;
import app.core.utilities.NoticeBuffer;
import app.core.utilities.Pref;
import app.lifecycle.AppLifecycle;
import app.state.DesktopUtils;
import app.state.EventBusHolder;
import app.state.FileUtils2;
import app.state.Notification;
import app.state.SystemTrayHelper;
import app.state.WindowBounds;

import com.google.common.eventbus.Subscribe;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.StageStyle;

import org.json.JSONObject;

public final class TouchButtonEditorFrame extends AppWindow {
  /**
   * Set to null on every close path. save and getFrameId dereference it, so they only work while
   * the editor is open.
   */
  MainStage owner;
  /**
   * The baseline that hasUnsavedChanges and hasSignatureChanged compare against; each save
   * replaces it with a fresh copy of workingState.
   */
  private ButtonConfig originalState;
  /**
   * The copy the control edits. switchControl writes its mode, and save copies it into
   * originalState.
   */
  private ButtonConfig workingState;
  private GridPosition position;
  private double previewWidth;
  private double previewHeight;
  private Scene scene;
  private BorderPane rootLayout;
  /**
   * While true, the next Cancel, Apply, Save & Close or Escape press skips its work and then
   * resets the flag to false, so each set suppresses exactly one action.
   */
  public AtomicBoolean ignoreEvents = new AtomicBoolean(false);
  private EditorTitleBar titleBar = new EditorTitleBar(this, Messages.get("TouchObjectFrame.Title"));


  /**
   * Created lazily by buildLeftPanel, replaced by switchControl, and set to null by cleanUp. Many
   * methods dereference it without a check, so they depend on the constructor having run
   * buildLeftPanel.
   */
  EditorControl currentControl = null;


  /**
   * Reused across rebuilds of the left panel. It is cleared each time so it only ever holds the
   * current control's panel.
   */
  private VBox controlContainer = new VBox();

  /**
   * The mode captured in loadState; save compares it with the working mode to decide whether to
   * refresh the page.
   */
  private int originalMode = 1;

  /**
   * Order matters: the first buildLeftPanel call creates the control that the key handler and the
   * center and right slots rely on. buildLeftPanel runs again later, reusing that same control.
   */
  public TouchButtonEditorFrame(MainStage owner) {

    setBaseSize(1182, 667);

    this.owner = owner;

    // Registers the @Subscribe handlers below; cleanUp unregisters them.
    EventBusHolder.getBus().register(this);
    NoticeBuffer.getInstance().clearItems();

    this.initStyle(StageStyle.UNDECORATED);

    var mainContentPane = new StackPane();
    Notification.applyStylesheets(mainContentPane, this);
    mainContentPane.getStylesheets().add("frames.css");
    mainContentPane.getStyleClass().add("baseStageV2");
    mainContentPane.setStyle(ThemeManager.getInstance().getThemeStyle());
    mainContentPane.getStylesheets().add("/resources/colorpicker.css");

    rootLayout = new BorderPane();
    var layout = rootLayout;

    var bbox = new HBox();
    bbox.setAlignment(Pos.BOTTOM_RIGHT);

    var buttonCancel = new Button(Messages.get("General_cancel"));
    // Together with Priority.ALWAYS, the large preferred widths make the three buttons share the
    // bottom row's width.
    buttonCancel.setPrefWidth(2500);
    buttonCancel.getStyleClass().add("tertiaryButton");
    buttonCancel.setStyle("-fx-background-radius: 8px;");
    // Closes through closeEditor, which does not save, so the working copy's edits are dropped.
    buttonCancel.setOnAction((event) -> {
      if (!ignoreEvents.get()) {
        closeEditor();
      }
      ignoreEvents.set(false);
    });



    var buttonApply = new Button(Messages.get("General.apply"));
    buttonApply.setPrefWidth(2500);
    buttonApply.getStyleClass().add("secundaryButton");
    buttonApply.setStyle("-fx-background-radius: 8px;");
    // Saves but leaves the window open; workingState stays the live copy for further edits.
    buttonApply.setOnAction((event) -> {
      if (!ignoreEvents.get()) {
        save();
        saveWindowSize();
        saveActionState();
      }
      ignoreEvents.set(false);
    });

    var buttonClose = new Button(Messages.get("General_save") + " & " + Messages.get("General.close"));

    buttonClose.setPrefWidth(2500);
    buttonClose.getStyleClass().add("primaryButton");
    buttonClose.setStyle("-fx-background-radius: 8px;");
    // Runs the same steps as closeEditor, but saves first.
    buttonClose.setOnAction((event) -> {
      if (!ignoreEvents.get()) {
        save();
        saveWindowSize();
        saveActionState();
        this.owner = null;
        this.hide();
        releaseStates();
        cleanUp();
      }
      ignoreEvents.set(false);

    });

    bbox.getChildren().add(buttonCancel);
    bbox.getChildren().add(buttonApply);
    bbox.getChildren().add(buttonClose);

    HBox.setHgrow(buttonCancel, Priority.ALWAYS);
    HBox.setHgrow(buttonApply, Priority.ALWAYS);
    HBox.setHgrow(buttonClose, Priority.ALWAYS);


    // Outer edges get 8px and inner edges 4px each, so every gap between buttons comes to 8px.
    HBox.setMargin(buttonClose, new Insets(0, 8, 8, 4));
    HBox.setMargin(buttonApply, new Insets(0, 4, 8, 4));
    HBox.setMargin(buttonCancel, new Insets(0, 4, 8, 8));


    layout.setBottom(bbox);

    this.attachTitleBar(titleBar);

    rootLayout.setTop(titleBar);

    // workingState is still null here, so this call creates a StandardControl.
    rootLayout.setLeft(buildLeftPanel());


    System.currentTimeMillis();

    // set size of window
    var g = GraphicsEnvironment.getLocalGraphicsEnvironment();
    var r = g.getMaximumWindowBounds();
    double maxHeight = r.getHeight();
    // Restores the size saved by saveWindowSize. Height is first capped to the usable screen
    // height, then both values are raised to the 1182 by 667 minimum. For example, a stored height
    // of 900 on an 800px screen becomes 800, while a stored 500 becomes 667.
    double preferredWidth = Pref.getInstance().getDouble("TouchButtonWidth", 1182);
    double preferredHeight = Pref.getInstance().getDouble("TouchButtonHeight", 667);
    preferredHeight = Math.min(preferredHeight, maxHeight);


    if (preferredWidth < 1182) {
      preferredWidth = 1182;
    }

    if (preferredHeight < 667) {
      preferredHeight = 667;
    }

    mainContentPane.getChildren().add(rootLayout);

    scene = new Scene(mainContentPane, preferredWidth, preferredHeight);
    scene.setFill(Color.valueOf("#1e1e1e"));
    this.setScene(scene);

    // Place it relative to the main window
    var coords = DesktopUtils.placeNear(this.owner, preferredWidth, preferredHeight);
    this.setX(coords.x);
    this.setY(coords.y);

    // Escape takes the close path only when the control is not busy, offering to save unsaved
    // changes first. Delete and Ctrl (Command on macOS) with C, V or A are forwarded to the
    // control. Every key event is consumed at the end.
    scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
      @Override
      public final void handle(KeyEvent keyEvent) {

        if (keyEvent.getCode() == KeyCode.ESCAPE && !currentControl.isBusy()) {
          if (!ignoreEvents.get()) {
            if (hasUnsavedChanges()) {
              boolean confirmed = AlertHelper.confirm(Messages.get("ButtonEditor.message.you_have_unsaved_changes_do_you_want_to_save"));
              if (confirmed) {
                save();
              }
            }
            // Clears the action search filter before the control is disposed.
            currentControl.getActionsView().setSearchText("");
            saveWindowSize();
            saveActionState();
            TouchButtonEditorFrame.this.owner = null;
            TouchButtonEditorFrame.this.hide();
            releaseStates();
            cleanUp();
          }
          if (TouchButtonEditorFrame.this != null) {
            ignoreEvents.set(false);
          }
        }

        boolean ctl = keyEvent.isControlDown();

        // On macOS, ctl reflects only the Command key, so Control+C does nothing there.
        if (SystemTrayHelper.isMac()) {
          ctl = keyEvent.isMetaDown();
        }

        if (keyEvent.getCode() == KeyCode.DELETE) {
          currentControl.deleteSelection();
        } else if (ctl) {
          if (keyEvent.getCode() == KeyCode.C) {
            currentControl.copySelection();
          } else if (keyEvent.getCode() == KeyCode.V) {
            if (!keyEvent.isConsumed()) {
              currentControl.pasteSelection();
            }
          } else if (keyEvent.getCode() == KeyCode.A) {
            currentControl.selectAll();
          }
        }

        keyEvent.consume();
      }
    });

    WindowBounds.apply(this, 1182, 667, Double.MAX_VALUE, Double.MAX_VALUE);

    // Uses the control created by buildLeftPanel to fill the center and right slots.
    rootLayout.setCenter(currentControl.getCenterNode());
    rootLayout.setRight(currentControl.getRightNode());
    rootLayout.setLeft(buildLeftPanel());

    this.setTitle("Remote Panel Control Edit");
    // Completes a pending application lifecycle step once the editor window has been built.
    if (AppLifecycle.getInstance().isPending()) {
      AppLifecycle.getInstance().complete();
    }


  }


  /**
   * After this call there is no control, layout or scene. refresh is guarded against a null
   * rootLayout, but most other methods are not, so the frame is not reused.
   */
  public final void cleanUp() {
    System.err.println("Clean up Button detail screen");
    if (currentControl != null) {
      currentControl.dispose();
      currentControl = null;
    }
    titleBar.dispose();
    EventBusHolder.getBus().unregister(this);
    owner = null;
    DesktopUtils.release(rootLayout);
    rootLayout = null;
    scene = null;
    this.setScene(null);
  }

  /**
   * Null-safe. It runs after save on every close path, so the saved copy already exists before the
   * configs are released.
   */
  public final void releaseStates() {
    if (workingState != null) {
      workingState.release();
    }
    if (originalState != null) {
      originalState.release();
    }
  }

  /**
   * Skipped when maximized so that a maximized size is never restored as the next preferred size.
   */
  public final void saveWindowSize() {

    if (this.isMaximized()) {
      return;
    }

    double width = this.getWidth();
    double height = this.getHeight();

    Pref.getInstance().putDouble("TouchButtonWidth", width);
    Pref.getInstance().putDouble("TouchButtonHeight", height);
  }

  /**
   * Dereferences currentControl, which is why every close path calls this before cleanUp.
   */
  public final void saveActionState() {
    System.err.println("TouchButtonControl.saveActionState()");
    currentControl.getActionsView().refreshIfIdle();
  }

  /**
   * Creates a control only when none exists: AlternateControl when the working mode is 2,
   * StandardControl otherwise (including before loadState). setValue runs before the listener is
   * attached, so the initial selection does not trigger switchControl.
   */
  private VBox buildLeftPanel() {

    VBox supportedType = new VBox(16);
    supportedType.prefHeight(Double.MAX_VALUE);
    supportedType.setPadding(new Insets(16, 0, 16, 16));

    var ct = new ComboBox<String>();
    ct.getStyleClass().add("ControlSelectComboBox");
    ct.setStyle(ThemeManager.getInstance().getThemeStyle());
    ct.getItems().add(StandardControl.CONTROL_NAME);
    ct.getItems().add(AlternateControl.CONTROL_NAME);

    if (workingState != null && workingState.getMode() == 2) {
      if (currentControl == null) {
        currentControl = new AlternateControl(this);
      }
      ct.setValue(AlternateControl.CONTROL_NAME);
    } else {
      if (currentControl == null) {
        System.err.println("Creating Control (2)");
        currentControl = new StandardControl(this);
      }
      ct.setValue(StandardControl.CONTROL_NAME);
    }

    if (currentControl != null) {
      Notification.setControlSize(ct, currentControl.getPanelWidth(), 50);
    } else {
      Notification.setControlSize(ct, 250, 50);
    }
    // Ignores an unchanged or cleared selection; any other choice swaps the control.
    ct.getSelectionModel().selectedItemProperty().addListener((v, o, n) -> {
      if (o == n || n == null) {
        return;
      }
      switchControl(n);
    });

    supportedType.getChildren().add(ct);


    controlContainer.getChildren().clear();

    Pane actionTab = currentControl.createPanel(currentControl.getPanelMode());
    // Binding keeps the combo box exactly as wide as the control's panel.
    ct.prefWidthProperty().bind(actionTab.prefWidthProperty());
    ct.maxWidthProperty().bind(actionTab.maxWidthProperty());
    ct.minWidthProperty().bind(actionTab.minWidthProperty());
    controlContainer.getChildren().add(actionTab);

    supportedType.getChildren().add(controlContainer);

    // Tells an action panel which tab is selected in the control so the two stay in sync.
    if (actionTab instanceof TouchActionPanel) {
      var ap = (TouchActionPanel) actionTab;
      ap.setType(currentControl.getSelectedTab());
    }

    return supportedType;
  }

  /**
   * Disposes the old control, builds the new one, and records mode 2 for the alternate control or
   * 1 for any other name (matched case-insensitively). It then replaces the panel, center and
   * right nodes and loads workingState, so it requires loadState to have run.
   */
  private void switchControl(String controlName) {
    System.out.println("Switch control to: " + controlName);
    if (this.currentControl != null) {
      this.currentControl.dispose();
    }
    if (controlName.equalsIgnoreCase(AlternateControl.CONTROL_NAME)) {
      this.currentControl = new AlternateControl(this);
      workingState.setMode(2);
    } else {
      System.err.println("Creating Control (3)");
      this.currentControl = new StandardControl(this);
      workingState.setMode(1);
    }
    this.controlContainer.getChildren().clear();
    this.controlContainer.getChildren().add(this.currentControl.createPanel(this.currentControl.getPanelMode()));

    this.rootLayout.setCenter(this.currentControl.getCenterNode());
    this.rootLayout.setRight(this.currentControl.getRightNode());
    this.currentControl.load(workingState, previewWidth, previewHeight);

  }

  /**
   * Edits a copy of the caller's config and keeps the original as the baseline. refresh rebuilds
   * the left panel from the copy's mode. Any mode other than 1 then switches to the alternate
   * control, which sets the mode to 2; for example, a stored mode of 3 becomes 2, and the next
   * save sees a mode change.
   */
  public final void loadState(int cellX, int cellY, ButtonConfig state, double buttonPreviewWidth, double buttonPreviewHeight) {

    originalState = state;
    workingState = originalState.copy(false);
    originalMode = workingState.getMode();

    position = new GridPosition(cellX, cellY);
    previewWidth = buttonPreviewWidth;
    previewHeight = buttonPreviewHeight;

    refresh();

    if (workingState.getMode() != 1) {
      switchControl(AlternateControl.CONTROL_NAME);
    } else {
      currentControl.load(workingState, previewWidth, previewHeight);
    }
  }


  /**
   * Rebuilds the left panel only while the layout still exists, then refreshes the control.
   */
  public final void refresh() {

    if (rootLayout != null) {
      rootLayout.setLeft(buildLeftPanel());
    }

    if (currentControl != null) {
      currentControl.refresh();
    }

  }

  /**
   * Only refreshes the standard control's view; for the alternate control this does nothing.
   */
  public final void deleteSelected() {
    if (currentControl != null && currentControl instanceof StandardControl) {
      ((StandardControl) currentControl).refreshView();
    }
  }

  public final void copySelected() {
    if (currentControl instanceof StandardControl) {
      ((StandardControl) currentControl).copySelected();
    }
  }

  /**
   * Only the standard control accepts actions. If it has an action target, the action is added
   * there; otherwise it is inserted at index into the active list, if one exists.
   */
  public final void addActionItem(Action action, int index) {
    if (currentControl instanceof StandardControl) {
      if (((StandardControl) currentControl).hasActionTarget()) {
        ((StandardControl) currentControl).addAction(action);
        return;
      }
      var t = currentControl.getActiveActions();
      if (t != null) {
        t.insertAction(action, index);
      }
    }

  }

  public final void addToSecondaryList(Action action, int index) {
    if (currentControl instanceof StandardControl) {
      var actions = ((StandardControl) currentControl).getSecondaryActions();
      actions.insertAction(action, index);
    }
  }

  /**
   * The mode change is computed before applyChanges runs. Image names are compared
   * case-insensitively, and the old file is deleted only when they differ. The baseline is then
   * replaced with a copy so later change checks compare against what was saved. This always
   * returns true and needs owner and position from loadState.
   */
  public final boolean save() {

    if (originalState == null) {
      originalState = new ButtonConfig();
    }


    boolean modeChanged = (originalMode != workingState.getMode());

    currentControl.applyChanges();


    boolean sameId = originalState.getImageName().equalsIgnoreCase(workingState.getImageName());

    if (!sameId) {
      File oldFile = new File(originalState.getImagePath());
      if (oldFile.exists()) {
        oldFile.delete();
      }
    }

    originalState = workingState.copy(false);

    // Update just this cell value
    owner.updateCell(position.x, position.y, originalState);

    // The page is refreshed only when the mode changed, using the owner's status text.
    if (modeChanged) {
      ConnectionManager.getInstance().refreshPage(owner.statusText);
    }

    return true;
  }

  /**
   * First compares the row counts of the visible tables with the working lists; for example, 3
   * primary rows against 2 stored actions returns true right away. Only when every count matches
   * does it run applyChanges and compare case-insensitive signatures.
   */
  public final boolean hasUnsavedChanges() {

    if (this.getPrimaryList() != null) {
      if (this.getPrimaryList().getActions().size() != workingState.getPrimaryActions().size()) {
        return true;
      }
    }
    if (this.getSecondaryList() != null) {
      if (this.getSecondaryList().getActions().size() != workingState.getSecondaryActions().size()) {
        return true;
      }
    }
    if (this.getControlList() != null) {
      if (this.getControlList().getActions().size() != workingState.getControlActions().size()) {
        return true;
      }
    }

    currentControl.applyChanges();

    String orig = originalState.toSignature(false);
    return !orig.equalsIgnoreCase(workingState.toSignature(false));

  }

  /**
   * Passes the file to the control, then refreshes whichever control type is active.
   */
  public final void setImage(File selectedFile) {

    currentControl.setImage(selectedFile);

    if (currentControl instanceof StandardControl) {
      ((StandardControl) currentControl).refreshView();
    } else if (currentControl instanceof AlternateControl) {
      ((AlternateControl) currentControl).refreshView();
    }
  }

  public final void setActionList(String type, ArrayList<AlertHelper> list) {
    if (currentControl instanceof StandardControl) {
      ((StandardControl) currentControl).setActionList(type, list);
    }
  }


  /**
   * Only valid while the editor is open, because close paths clear owner.
   */
  public final String getFrameId() {
    return owner.statusText;
  }


  public final GridPosition getPosition() {
    return position;
  }


  /**
   * Sends the working image to every connected client, with the last sendImage argument false, but
   * only when the name is non-blank and the file exists in the image folder and is not a
   * directory. A missing file is logged; a directory is skipped silently. The auto image is always
   * attempted afterwards.
   */
  public final void sendSelectedImage() {

    String selectedImage = workingState.getImageName();
    if (selectedImage != null && !selectedImage.isBlank()) {


      String existingPath = AppPaths.getImageFolder() + File.separator + selectedImage;
      File existingFile = new File(existingPath);

      if (existingFile.exists()) {

        if (!existingFile.isDirectory()) {

          String imageDataString = FileUtils2.readAsBase64(existingFile);

          JSONObject object = new JSONObject();
          object.put("COMMUNICATION_RESULT_IMAGE_NAME", selectedImage);
          object.put("COMMUNICATION_RESULT_IMAGE", imageDataString);
          object.put("x", position.x);
          object.put("y", position.y);

          for (ClientConnection cdc : ConnectionManager.getInstance().getClients()) {
            // The frame id comes from MainStage.instance rather than owner.
            cdc.sendImage(MainStage.instance.statusText, position.x, position.y, existingFile, selectedImage, false);
          }
        }
      } else {
        Logger.getInstance().log("Connection", "Could not send image to mobile because it does not exist: " + existingFile.getAbsolutePath());
      }
    }

    sendAutoImage();
  }


  /**
   * Falls back to the main image name with an "ia_" prefix when no auto image name is set; for
   * example, "play.png" becomes "ia_play.png". The file is sent with the last sendImage argument
   * true, and a missing file is skipped without logging.
   */
  private void sendAutoImage() {
    String selectedImage = workingState.getAutoImageName();
    if (selectedImage == null || selectedImage.isBlank()) {
      selectedImage = "ia_" + workingState.getImageName();
    }

    String existingPath = AppPaths.getImageFolder() + File.separator + selectedImage;
    File existingFile = new File(existingPath);

    if (existingFile.exists() && !existingFile.isDirectory()) {

      String imageDataString = FileUtils2.readAsBase64(existingFile);

      JSONObject object = new JSONObject();
      object.put("COMMUNICATION_RESULT_IMAGE_NAME", selectedImage);
      object.put("COMMUNICATION_RESULT_IMAGE", imageDataString);
      object.put("x", position.x);
      object.put("y", position.y);

      for (ClientConnection cdc : ConnectionManager.getInstance().getClients()) {
        cdc.sendImage(MainStage.instance.statusText, position.x, position.y, existingFile, selectedImage, true);
      }
    }

  }

  /**
   * Saves size and action state while the control still exists, hides the window, releases the
   * configs, and only then calls cleanUp, which nulls the control.
   */
  private void closeEditor() {
    saveWindowSize();
    saveActionState();
    owner = null;
    this.hide();
    releaseStates();
    cleanUp();
  }

  /**
   * A color scheme change rebuilds the left panel and refreshes the control.
   */
  @Subscribe
  public final void onActionColorSchemaHasChangedMsg(ColorSchemaChangedMsg changeMsg) {
    this.refresh();
  }

  /**
   * Reloads the active action list when a redraw event is posted, as long as a control and list
   * exist.
   */
  @Subscribe
  public final void onRedrawActionsLists(RedrawActionsEvent listsMsg) {
    if (currentControl != null && currentControl.getActiveActions() != null) {
      System.err.println("Redrawing from PubSub...");
      currentControl.getActiveActions().reloadItems();
    }
  }

  /**
   * When an action's enabled state changes, calls copyAllActions on the active list.
   */
  @Subscribe
  public final void onActionEnabledChanged(ActionEnabledEvent changeEnabled) {
    if (currentControl != null && currentControl.getActiveActions() != null) {
      currentControl.getActiveActions().copyAllActions();
    }
  }

  public final ButtonConfig getWorkingState() {
    return workingState;
  }

  /**
   * Treats any control that is not standard as alternate.
   */
  public final Node getControlNode() {
    if (currentControl instanceof StandardControl) {
      return ((StandardControl) currentControl).getPreviewNode();
    } else {
      return ((AlternateControl) currentControl).getPreviewNode();
    }
  }

  /**
   * Returns null for the alternate control; hasUnsavedChanges relies on this to skip the count
   * check.
   */
  public final ActionsTableView getPrimaryList() {
    if (currentControl instanceof StandardControl) {
      return ((StandardControl) currentControl).getPrimaryActions();
    } else {
      return null;
    }
  }

  public final ActionsTableView getSecondaryList() {
    if (currentControl instanceof StandardControl) {
      return ((StandardControl) currentControl).getSecondaryActions();
    } else {
      return null;
    }
  }

  /**
   * Only the alternate control has a control list; otherwise this returns null.
   */
  public final ActionsTableView getControlList() {
    if (currentControl instanceof AlternateControl) {
      return ((AlternateControl) currentControl).getControlActions();
    } else {
      return null;
    }
  }

  /**
   * Performs the signature comparison from hasUnsavedChanges, without the list-count checks.
   */
  public final boolean hasSignatureChanged() {
    currentControl.applyChanges();

    String orig = originalState.toSignature(false);
    boolean changed = !orig.equalsIgnoreCase(workingState.toSignature(false));
    if (changed) {
      return true;
    }
    return false;
  }

  /**
   * Defers the close to the JavaFX application thread, so it can be called from any thread.
   */
  public final void closeOnFxThread() {
    Platform.runLater(() -> {
      closeEditor();
    });
  }

  public final EditorControl getCurrentControl() {
    return currentControl;
  }



}
