/*
 * Action handler for the dialog's hyperlink: each time the link fires, it opens the URL given at
 * construction through DesktopUtils.
 */
package app.core.dialogs;

import app.state.DesktopUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class LinkClickHandler implements EventHandler<ActionEvent> {
	private final String url;

	LinkClickHandler(InfoDialogTask outer, String linkUrl) {
		url = linkUrl;
	}

	@Override
	public final void handle(ActionEvent event) {
		LinkClickHandler self = this;

		DesktopUtils.openUrl(url);
	}
}
