/*
 * An action exposing its kSliderName property as a name, or empty when unset.
 */
package app.builtin.slider.actions;

import app.core.actions.Action;

public final class SliderValueAction extends Action {

	public String getName() {
		Object name = getProperty("kSliderName");
		return name != null ? name.toString() : "";
	}
}
