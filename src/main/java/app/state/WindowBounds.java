/*
 * Sets a stage's size limits and lets the user resize it by dragging its edges. One handler per
 * stage is stored in the stage's properties under this class and sees every mouse event as a
 * filter. Moves near an edge change the cursor, a primary press there records the starting
 * geometry, drags resize relative to that start, and release ends the drag. Nothing happens while
 * the stage is maximized or full screen, or has no scene.
 */
package app.state;

import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public final class WindowBounds implements EventHandler<MouseEvent> {

	/**
	 * Width in scene pixels of the band along each edge that counts as a resize handle.
	 */
	private static final double BORDER = 6;

	private final Stage stage;
	/**
	 * The cursor last set on a move also records which edge is active; presses and drags read it.
	 */
	private Cursor edge = Cursor.DEFAULT;
	private boolean resizing;
	/**
	 * Geometry captured at the press; each drag is measured against these values, not against the
	 * previous event.
	 */
	private double startScreenX, startScreenY, startX, startY, startWidth, startHeight;

	private WindowBounds(Stage stage) {
		this.stage = stage;
	}

	public static void apply(Stage stage, double minWidth, double minHeight, double maxWidth, double maxHeight) {
		stage.setMinWidth(minWidth);
		stage.setMinHeight(minHeight);
		stage.setMaxWidth(maxWidth);
		stage.setMaxHeight(maxHeight);
		// Limits are updated on every call, but the properties entry makes sure the filter is
		// added only once per stage.
		if (!stage.getProperties().containsKey(WindowBounds.class)) {
			WindowBounds handler = new WindowBounds(stage);
			stage.getProperties().put(WindowBounds.class, handler);
			stage.addEventFilter(MouseEvent.ANY, handler);
		}
	}

	public static void applyBounds(Stage stage, double minWidth, double minHeight, double maxWidth, double maxHeight) {
		apply(stage, minWidth, minHeight, maxWidth, maxHeight);
	}

	public static void makeResizable(Stage stage, double minWidth, double minHeight, double maxWidth, double maxHeight) {
		apply(stage, minWidth, minHeight, maxWidth, maxHeight);
	}

	@Override
	public void handle(MouseEvent event) {
		Scene scene = stage.getScene();
		if (scene == null || stage.isMaximized() || stage.isFullScreen()) {
			return;
		}
		EventType<? extends MouseEvent> type = event.getEventType();
		if (type == MouseEvent.MOUSE_MOVED) {
			Cursor cursor = edgeAt(scene, event.getSceneX(), event.getSceneY());
			// The cursor is set only when the edge under the pointer changes, not on every move.
			if (cursor != edge) {
				scene.setCursor(cursor);
				edge = cursor;
			}
		} else if (type == MouseEvent.MOUSE_PRESSED && edge != Cursor.DEFAULT && event.getButton() == MouseButton.PRIMARY) {
			resizing = true;
			startScreenX = event.getScreenX();
			startScreenY = event.getScreenY();
			startX = stage.getX();
			startY = stage.getY();
			startWidth = stage.getWidth();
			startHeight = stage.getHeight();
			// Consuming the press keeps the controls under the edge from receiving it.
			event.consume();
		} else if (type == MouseEvent.MOUSE_DRAGGED && resizing) {
			// Screen coordinates are used because the window itself moves during a west or north
			// drag, which would shift scene coordinates.
			double dx = event.getScreenX() - startScreenX;
			double dy = event.getScreenY() - startScreenY;
			// Corner cursors change both axes; NE, for example, sets the width here and moves the
			// top edge below.
			if (edge == Cursor.E_RESIZE || edge == Cursor.NE_RESIZE || edge == Cursor.SE_RESIZE) {
				stage.setWidth(clamp(startWidth + dx, stage.getMinWidth(), stage.getMaxWidth()));
			} else if (edge == Cursor.W_RESIZE || edge == Cursor.NW_RESIZE || edge == Cursor.SW_RESIZE) {
				// Dragging the west edge keeps the east edge fixed. With x 100 and width 400, a 50
				// pixel drag left gives width 450 and x 50; once the width reaches a limit, x
				// stops moving too.
				double width = clamp(startWidth - dx, stage.getMinWidth(), stage.getMaxWidth());
				stage.setX(startX + startWidth - width);
				stage.setWidth(width);
			}
			if (edge == Cursor.S_RESIZE || edge == Cursor.SE_RESIZE || edge == Cursor.SW_RESIZE) {
				stage.setHeight(clamp(startHeight + dy, stage.getMinHeight(), stage.getMaxHeight()));
			} else if (edge == Cursor.N_RESIZE || edge == Cursor.NE_RESIZE || edge == Cursor.NW_RESIZE) {
				double height = clamp(startHeight - dy, stage.getMinHeight(), stage.getMaxHeight());
				stage.setY(startY + startHeight - height);
				stage.setHeight(height);
			}
			event.consume();
		} else if (type == MouseEvent.MOUSE_RELEASED && resizing) {
			resizing = false;
			event.consume();
		}
	}

	private static Cursor edgeAt(Scene scene, double x, double y) {
		// Corners come first because north and south are checked before the sides and combine with
		// west or east.
		boolean west = x < BORDER, east = x > scene.getWidth() - BORDER;
		boolean north = y < BORDER, south = y > scene.getHeight() - BORDER;
		if (north) {
			return west ? Cursor.NW_RESIZE : east ? Cursor.NE_RESIZE : Cursor.N_RESIZE;
		}
		if (south) {
			return west ? Cursor.SW_RESIZE : east ? Cursor.SE_RESIZE : Cursor.S_RESIZE;
		}
		return west ? Cursor.W_RESIZE : east ? Cursor.E_RESIZE : Cursor.DEFAULT;
	}

	private static double clamp(double value, double min, double max) {
		// Limits value to the range min to max; if min is greater than max, min wins.
		return Math.max(min, Math.min(max, value));
	}
}
