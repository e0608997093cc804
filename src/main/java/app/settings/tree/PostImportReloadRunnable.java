/*
 * After an import, reloads the pages, then announces the change and logs the dialog's source id;
 * reloading first means the announcement reflects the new pages.
 */
package app.settings.tree;

import app.core.logging.Logger;
import app.core.options.PageManager;

final class PostImportReloadRunnable implements Runnable {
	private final PageImportDialog dialog;

	PostImportReloadRunnable(PageImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		PageManager.getInstance().reloadPages();
		PageManager.getInstance().notifyPagesChanged();
		Logger.getInstance().info("Pages", "Import of " + dialog.sourceId + " finished.");
	}
}
