/*
 * Mutable result of an import. It holds a status code set fluently through withStatus, page paths
 * and feature numbers appended in call order, a details string that starts empty, and a flag that
 * can only be switched on. getPages returns the live list, so edits by callers change this object.
 */
package app.core.model;

import java.util.ArrayList;

public final class ImportResult {
	private int code;
	private final ArrayList<String> pages = new ArrayList<>();
	private final ArrayList<Integer> features = new ArrayList<>();
	private String details = "";
	private boolean states;

	public ImportResult withStatus(int code) {
		this.code = code;
		return this;
	}

	public int getCode() {
		return code;
	}

	public void addPage(String path) {
		pages.add(path);
	}

	public ArrayList<String> getPages() {
		return pages;
	}

	public void addFeature(int feature) {
		features.add(feature);
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setHasStates() {
		states = true;
	}
}
