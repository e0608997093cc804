/*
 * Base tab pane whose lifecycle and edit-command hooks all do nothing, so subclasses override only
 * the ones they support.
 */
package app.base;

import javafx.scene.layout.VBox;

public abstract class BasePane extends VBox {

	public void init() {
	}

	public void dispose() {
	}

	public void refresh() {
	}

	public void onShow() {
	}

	public void selectAll() {
	}

	public void copy() {
	}

	public void paste() {
	}

	public void cancel() {
	}

	public void delete() {
	}

	public void setUsbAlertVisible(boolean visible) {
	}
}
