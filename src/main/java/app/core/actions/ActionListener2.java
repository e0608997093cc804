/*
 * Two callbacks: one receives a chosen ActionInfo, the other receives search text.
 */
package app.core.actions;

public interface ActionListener2 {

	void onActionSelected(ActionInfo info);

	void onSearchChanged(String text);
}
