/*
 * Carries the global state picked or created in the picker dialog to its callback.
 */
package app.custom.state.model;

public final class PickerResult {
	private final GlobalState state;

	public PickerResult(GlobalState state) {
		this.state = state;
	}

	public GlobalState getState() {
		return state;
	}
}
