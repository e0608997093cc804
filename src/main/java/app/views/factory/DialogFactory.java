/*
 * Builds upgrade dialog content from a code: the title is always the pro-upgrade title and the
 * message is chosen by code, with every other code falling back to the plugin message. The other
 * two creators delegate to create.
 */
package app.views.factory;

import app.frames.Messages;
import app.views.DialogContent;

public final class DialogFactory {

	private DialogFactory() {
	}

	public static DialogContent create(int code) {
		DialogContent content = new DialogContent(code, Messages.get("ProUpgrade.title"));
		switch (code) {
			case 801 -> content.message = Messages.get("ProUpgrade.msg_multiple_pages_needs_pro");
			case 802 -> content.message = Messages.get("ProUpgrade.msg_change_grid_size_needs_pro");
			case 806 -> content.message = Messages.get("ProUpgrade.msg_page_wallpaper_needs_pro");
			case 807 -> content.message = Messages.get("ProUpgrade.msg_page_background_color_needs_pro");
			// Example: code 805 gets the plugin message.
			default -> content.message = Messages.get("ProUpgrade.msg_use_plugin_needs_pro");
		}
		return content;
	}

	public static DialogContent createDialogContent(int code) {
		return create(code);
	}

	public static DialogContent createDialog(int code) {
		return create(code);
	}
}
