/*
 * Stores each toggle change in the editor's value field as a Boolean, replacing whatever value
 * held before.
 */
package app.touchobject.frame;

import app.core.editor.ToggleListener;

final class BooleanValueListener implements ToggleListener {
	private final PropertyEditor editor;

	BooleanValueListener(PropertyEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onValueChanged(boolean value) {
		this.editor.value = Boolean.valueOf(value);
	}
}
