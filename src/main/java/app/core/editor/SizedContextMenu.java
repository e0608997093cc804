package app.core.editor;

import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.stage.WindowEvent;

public final class SizedContextMenu extends ContextMenu {
	public SizedContextMenu() {
		super();

		// once shown, limit the skin's height to the menu's max height
		this.addEventHandler(WindowEvent.WINDOW_SHOWN, (ev) -> {
			Node n = this.getSkin().getNode();
			if (n instanceof javafx.scene.layout.Region) {
				((javafx.scene.layout.Region) n).setMaxHeight(getMaxHeight());
			}
		});
	}
}
