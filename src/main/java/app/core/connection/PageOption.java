package app.core.connection;

import app.core.utilities.Pref;

/** A device option that points at a page ("" when unset), kept in the preferences; ConnectionManager.sendPageOptions() sends all of them. */
public final class PageOption {

	/**
	 * Key segment for this option's saved preference; the constructor and setTargetPage both build
	 * "pageOption." + id from it.
	 */
	private final String id;
	private String targetPage;

	public PageOption(String id) {
		this.id = id;
		// Reads the key that setTargetPage writes, so a new option starts with the last saved
		// target.
		targetPage = Pref.getInstance().getString("pageOption." + id);
		ConnectionManager.getInstance().addPageOption(this);
	}

	public String getId() {
		return id;
	}

	public String getTargetPage() {
		return targetPage;
	}

	public void setTargetPage(String targetPage) {
		this.targetPage = targetPage;
		// Saved right away so the next construction with the same id reads this value back.
		Pref.getInstance().putString("pageOption." + id, targetPage);
	}
}
