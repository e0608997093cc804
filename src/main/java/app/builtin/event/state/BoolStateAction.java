/*
 * An action that counts as checked only when kChecked holds Boolean true.
 */
package app.builtin.event.state;

import app.core.actions.Action;

public final class BoolStateAction extends Action {

	public boolean isChecked() {
		return Boolean.TRUE.equals(getProperty("kChecked"));
	}
}
