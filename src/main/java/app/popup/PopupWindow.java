/*
 * Transparent, undecorated stage that shows an OptionsPanel for a Page at a fixed 260 by 350 size,
 * with a styled bottom bar. It registers with the shared event bus to receive DismissableEvent,
 * keeping the result in the dismissable flag. PopupWindowFocusListener reads that flag and, when
 * focus is lost while it is true, unregisters and closes the window. When the window becomes
 * dismissable again, it is brought to the front and refocused on the JavaFX thread.
 */
package app.popup;

import app.core.model.Page;
import app.core.options.OptionsCallback;
import app.core.options.OptionsPanel;
import app.editor.grid.PageSettingsHost;
import app.editor.grid.events.DismissableEvent;
import app.state.EventBusHolder;
import app.state.Notification;

import com.google.common.eventbus.Subscribe;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class PopupWindow extends Stage {

    private Page config = null;
    private OptionsCallback pageData = null;

    /**
     * Package-private so PopupWindowFocusListener can read it. It is set from the event-bus
     * callback and starts true, so a fresh popup closes on its first focus loss.
     */
    AtomicBoolean dismissable = new AtomicBoolean(true);


    public PopupWindow(Page page, OptionsCallback data, PageSettingsHost controller) {
        this.config = page;
        this.pageData = data;

        initStyle(StageStyle.TRANSPARENT);


        // The bus now holds this instance until PopupWindowFocusListener unregisters it on close.
        EventBusHolder.getBus().register(this);

        StackPane stackPane = new StackPane();
        stackPane.setStyle("-fx-background-color: #444444;");
        Notification.applyStylesheets(stackPane, this);

        BorderPane topLevel = new BorderPane();
        VBox optionsHolder = new VBox();
        optionsHolder.setStyle("-fx-background-color: #00000000;");

        // The 260 width given here matches the bottom bar and the scene width.
        OptionsPanel options = new OptionsPanel(config, 260, pageData, controller, this);
        optionsHolder.getChildren().add(options);

        topLevel.setTop(optionsHolder);


        HBox bottomBar = new HBox();
        Notification.styleBottomBar(bottomBar, 260);
        topLevel.setBottom(bottomBar);

        topLevel.setStyle("-fx-background-color: #444444;");

        stackPane.getChildren().add(topLevel);

        Scene scene = new Scene(stackPane, 260, 350);
        // The fill matches the panel color, so the transparent stage shows the same grey behind
        // its content.
        scene.setFill(Color.valueOf("#444444"));
        setScene(scene);

        // Attached last, after the scene is set, so focus handling starts only on a fully built
        // window.
        focusedProperty().addListener(new PopupWindowFocusListener(this));
    }



    /**
     * Guava calls this for every DismissableEvent posted on the bus, whatever posted it, so all
     * open popups react.
     */
    @Subscribe
    public void onDismissableStateChange(DismissableEvent e) {
        System.err.println("Dismissable state changed: "+e.isDismissable());
        dismissable.set(e.isDismissable());

        // While the flag is false, losing focus leaves the window open. toFront and requestFocus
        // are deferred with runLater because they must run on the JavaFX thread.
        if (e.isDismissable()) {
            Platform.runLater(()-> {
                this.toFront();
                this.requestFocus();
            });
        }
    }
}
