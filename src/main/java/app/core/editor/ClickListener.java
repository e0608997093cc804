/*
 * Callback that receives the dropdown field whose arrow was activated.
 */
package app.core.editor;

@FunctionalInterface
public interface ClickListener {
	void onClick(DropdownField field);
}
