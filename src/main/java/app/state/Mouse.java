/*
 * Wraps one shared JavaFX Robot to read and move the pointer, and sets a stage's cursor through
 * Platform.runLater so the cursor calls work from any thread.
 */
package app.state;

import javafx.application.Platform;
import javafx.scene.Cursor;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;

/**
 * Mouse static helper class
 */
public final class Mouse {
    /**
     * Created when the class loads, and JavaFX requires a Robot to be built and used on the FX
     * application thread.
     */
    private static Robot robot = new Robot();

    public static double getMouseX() {
        return robot.getMouseX();
    }

    public static double getMouseY() {
        return robot.getMouseY();
    }

    public static void setCursorDefault(Stage stage) {
        Platform.runLater(() -> {
            stage.getScene().setCursor(Cursor.DEFAULT);
        });
    }

    public static void setCursorWait(Stage stage) {
        Platform.runLater(() -> {
            stage.getScene().setCursor(Cursor.WAIT);
        });
    }

    public static void moveMouse(int x, int y) {
        robot.mouseMove(x, y);
    }

    public static void moveMouseBy(int dx, int dy) {
        // The deltas are added to the current position: (5, -3) from (100, 100) moves to (105,
        // 97).
        robot.mouseMove(dx + robot.getMouseX(), dy + robot.getMouseY());
    }
}
