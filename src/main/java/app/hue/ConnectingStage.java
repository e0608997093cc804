/*
 * An undecorated, draggable progress window for linking a bridge, which also holds the state
 * shared by the search and pair tasks. Building it starts the search task on a daemon thread at
 * once. That task sets bridgeIp and calls startConnecting, which starts the pair task on a second
 * daemon thread. Both tasks report through setStatus and close the window through dismiss; each
 * queues its work with Platform.runLater, so the label and stage are only touched on the FX
 * thread. Because both threads are daemons, a pairing loop that is still waiting does not keep the
 * JVM running at exit.
 */
package app.hue;

import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;
import app.frames.Messages;
import app.state.Notification;
import javafx.stage.Window;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class ConnectingStage extends Stage {
   ConnectingStage self = this;
   double dragX = 0.0D;
   double dragY = 0.0D;
   Label statusLabel;
   Window theme;
   Thread searchThread;
   Thread connectThread;
   /**
    * The address to pair with. The search task writes it, from the override or the dialog choice,
    * and the pair task reads it, treating an empty value as no address.
    */
   String bridgeIp;

   public ConnectingStage(Window owner) {
      this.theme = owner;
      this.initStyle(StageStyle.UNDECORATED);
      StackPane root = new StackPane();
      Notification.applyStylesheets(root, this);
      root.getStylesheets().add("frames.css");
      root.getStyleClass().add("baseStage");
      BorderPane baseLayout = new BorderPane();
      BorderPane topLayout = Notification.createTitleBarWithHandler(Messages.getString("PhilipsHueConnectingStage.title"), new TitleBarCloseHandler(this));
      topLayout.setOnMousePressed(new DragStartHandler(this));
      topLayout.setOnMouseDragged(new WindowDragHandler(this));
      baseLayout.setTop(topLayout);
      baseLayout.setLeft(new VBox(20.0D));
      VBox infoLayout = new VBox(10.0D);
      this.statusLabel = new Label("Loading...");
      this.statusLabel.getStyleClass().add("SettingCategoryTitle");
      this.statusLabel.setWrapText(true);
      VBox.setMargin(this.statusLabel, new Insets(20.0D, 10.0D, 10.0D, 10.0D));
      infoLayout.getChildren().add(this.statusLabel);
      baseLayout.setCenter(infoLayout);
      baseLayout.setRight(new VBox(10.0D));
      root.getChildren().add(baseLayout);
      // The window has a fixed 428 by 150 scene, and the status label wraps so long prompts stay
      // inside it.
      Scene scene = new Scene(root, 428.0D, 150.0D);
      scene.setFill(Color.valueOf("#1e1e1e"));
      this.setScene(scene);
      // Search starts while the stage is built, before it is shown, so callers only construct and
      // show it.
      BridgeSearchTask searchTask = new BridgeSearchTask(this);
      this.searchThread = new Thread(searchTask);
      this.searchThread.setDaemon(true);
      this.searchThread.start();
   }

   public final void setStatus(String status) {
      // Worker threads can call this because the label change is queued on the FX thread rather
      // than made here.
      Platform.runLater(new StatusLabelUpdater(this, status));
   }

   /**
    * Logs how to force a bridge address through the hueBridgeOverride setting that the search task
    * reads. The search task calls it when discovery returns no usable entries.
    */
   static void printNoBridgesHelp() {
      Logger.getInstance().info("Philips Hue", "No Philips Hue Bridges found. ");
      Logger.getInstance().info("Philips Hue", " ");
      Logger.getInstance().info("Philips Hue", "** If you want to force connect a Philips Hue Bridge by its ip address you can do the following:");
      Logger.getInstance().info("Philips Hue", "** ");
      Logger.getInstance().info("Philips Hue", "** 1.) Fully Close Control Deck desktop. (using the icon in the system tray)");
      Logger.getInstance().info("Philips Hue", "** 2.) Open the config.properties file in the data directory of Control Deck (" + AppPaths.getDataDirectory() + ") ");
      Logger.getInstance().info("Philips Hue", "** 3.) Add the following line: 'hueBridgeOverride=<ip>' without the qoutes and use the ip of the Bridge without the brackets.");
      Logger.getInstance().info("Philips Hue", "**     Example: hueBridgeOverride=192.168.1.100");
      Logger.getInstance().info("Philips Hue", "** 4.) Save the file and restart Control Deck.");
      Logger.getInstance().info("Philips Hue", "** 5.) During the Hue connection process it will force try to connect on the ip given. ");
      Logger.getInstance().info("Philips Hue", "** ");
   }

   /**
    * The search task calls this from its worker thread on the override path, or from the FX thread
    * after the dialog. Each call starts a new pairing thread.
    */
   protected final void startConnecting() {
      BridgePairTask connectTask = new BridgePairTask(this);
      this.connectThread = new Thread(connectTask);
      this.connectThread.setDaemon(true);
      this.connectThread.start();
   }

   final void dismiss() {
      // Closing is queued on the FX thread because the tasks may call this from their worker
      // threads.
      Platform.runLater(new CloseStageRunnable(this));
   }
}
