/*
 * Action that keeps an integer index as its kIndex property; reading returns 0 when that property
 * is missing or is not an Integer.
 */
package app.logic.indexed;

import app.core.actions.Action;

public final class IndexedAction extends Action {

	public void setIndex(int index) {
		setProperty("kIndex", index);
	}

	public int getIndex() {
		Object index = getProperty("kIndex");
		return index instanceof Integer ? (Integer) index : 0;
	}
}
