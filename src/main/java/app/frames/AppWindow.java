/*
 * Base for undecorated windows that the user moves by dragging a title bar node. installTitleBar,
 * registerTitleBar and setTitleBar only call attachTitleBar, and setBaseSize only calls initSize.
 */
package app.frames;

import javafx.scene.Node;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public abstract class AppWindow extends Stage {

	private double dragOffsetX;
	private double dragOffsetY;

	protected AppWindow() {
		initStyle(StageStyle.UNDECORATED);
	}

	protected final void attachTitleBar(Node titleBar) {
		// Stores where the pointer sits within the window: a window at x 100 pressed at screen x
		// 130 gives an offset of 30, so dragging to 200 puts the window at 170.
		titleBar.setOnMousePressed(e -> {
			dragOffsetX = e.getScreenX() - getX();
			dragOffsetY = e.getScreenY() - getY();
		});
		titleBar.setOnMouseDragged(e -> {
			setX(e.getScreenX() - dragOffsetX);
			setY(e.getScreenY() - dragOffsetY);
		});
	}

	protected final void installTitleBar(Node titleBar) {
		attachTitleBar(titleBar);
	}

	protected final void registerTitleBar(Node titleBar) {
		attachTitleBar(titleBar);
	}

	protected final void setTitleBar(Node titleBar) {
		attachTitleBar(titleBar);
	}

	/**
	 * Sets minimum sizes only; applySize sets the current size.
	 */
	protected final void initSize(double width, double height) {
		setMinWidth(width);
		setMinHeight(height);
	}

	protected final void setBaseSize(int width, int height) {
		initSize(width, height);
	}

	protected final void applySize(double width, double height) {
		setWidth(width);
		setHeight(height);
	}
}
