/*
 * Callback with no arguments and no result.
 */
package app.core.common.actions;

public interface ActionCallback {

	void execute();
}
