package app.tree;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class DClosure1x2 implements EventHandler<ActionEvent> {
	private final DClosure closure;

	DClosure1x2(DClosure closure) {
		this.closure = closure;
	}

	@Override
	public final void handle(ActionEvent event) {
		this.closure.outer.addFolder();
	}
}
