/*
 * Brings the main window back on screen by rebuilding the shared windowState from the "main"
 * window data in preferences, with DEFAULT_WIDTH and DEFAULT_HEIGHT passed as defaults. It then
 * positions and sizes the static MainStage.instance and shows it briefly on top so it comes to the
 * front. Last, it reloads the selected tab. It writes windowState and reads selectedTab on the
 * MainStage given to the constructor, while every geometry call goes to MainStage.instance.
 */
package app.base;

import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.core.model.WindowSettings;
import app.state.WindowBounds;

import javafx.collections.ObservableList;
import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

/**
 * Restores the main window: re-reads the saved window geometry from
 * preferences, shows and activates the window for a brief
 * {@code alwaysOnTop} flash, then reloads the currently selected tab
 * content and applies the standard {@link WindowBounds#applyBounds} bounds.
 */
final class RestoreWindowRunnable implements Runnable {

    private MainStage mainStage;

    RestoreWindowRunnable(MainStage mainStage) {
        this.mainStage = mainStage;
    }

    @Override
    public final void run() {
        // windowState is replaced before anything else, so every later read below sees the freshly
        // loaded preferences, not the values held when the window was hidden.
        mainStage.windowState = new WindowSettings(Pref.getInstance().getWindowData("main"), MainStage.DEFAULT_WIDTH, MainStage.DEFAULT_HEIGHT);
        // ensure on screen
        Rectangle2D screen = null;
                                screen = new Rectangle2D(mainStage.windowState.getX(), mainStage.windowState.getY(), mainStage.windowState.getWidth(), mainStage.windowState.getHeight());
                                // Screen.getScreensForRectangle lists the screens the saved
                                // rectangle overlaps. An empty list means it lies on no attached
                                // screen, for example after a monitor was unplugged, so the window
                                // falls back to 300,100 but keeps its saved size.
                                ObservableList<Screen> screens =  Screen.getScreensForRectangle(screen);
                                if (screens.size() > 0) {
                                    MainStage.instance.setX(mainStage.windowState.getX());
                                    MainStage.instance.setY(mainStage.windowState.getY());
                                } else {
                                    MainStage.instance.setX(300);
                                    MainStage.instance.setY(100);
                                }
                                MainStage.instance.setWidth(mainStage.windowState.getWidth());
                                MainStage.instance.setHeight(mainStage.windowState.getHeight());
                                // A missing "isMax" key counts as not maximized, so only an
                                // explicit true maximizes.
                                WindowSettings isMax = mainStage.windowState;
                                if (isMax.optBoolean("isMax", false)) {
                                    MainStage.instance.setMaximized(true);
                                }
                                MainStage.instance.setIconified(false);
                                // Setting alwaysOnTop around toFront, show and requestFocus lifts
                                // the window above others. Turning it off again at the end keeps
                                // the window from staying pinned on top.
                                MainStage.instance.setAlwaysOnTop(true);
                                MainStage.instance.toFront();
                                MainStage.instance.show();
                                MainStage.instance.toFront();
                                MainStage.instance.requestFocus();
                                MainStage.instance.setAlwaysOnTop(false);
                                Logger.getInstance().log("System", "Restoring Touch Portal window - reloading tab content", true);

                                // The tab is reloaded only after the window is visible again;
                                // CloseToTrayHandler unloads the same selectedTab when hiding on
                                // non-Mac systems.
                                mainStage.loadTab(mainStage.selectedTab);
                                WindowBounds.applyBounds(MainStage.instance, MainStage.DEFAULT_WIDTH, MainStage.DEFAULT_HEIGHT, Double.MAX_VALUE, Double.MAX_VALUE);
                                Logger.getInstance().log("System", "Restoring Touch Portal window finished", true);
    }
}
