package app.touchobject.frame;

import app.core.editor.ToggleListener;

final class BClosure3 implements ToggleListener {
	private final PropertyEditor editor;

	BClosure3(PropertyEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onValueChanged(boolean value) {
		this.editor.value = Boolean.valueOf(value);
	}
}
