/*
 * Turns the chosen device entry into a state id. The two localized main-volume labels map to fixed
 * ids. Any other device name gets the audioPrefix of the chosen source type, or an empty source
 * when none is chosen. A null choice changes nothing.
 */
package app.event.state;

import app.frames.Messages;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class AudioDeviceHandler implements EventHandler<ActionEvent> {
	private final OnStateAwarenessChange action;

	AudioDeviceHandler(OnStateAwarenessChange action) {
		this.action = action;
	}

	@Override
	public final void handle(ActionEvent event) {
		String device = this.action.stateCombo.getValue();
		if (device == null) {
			return;
		}
		if (device.equals(Messages.get("AudioStates.Main_audio_input_volume"))) {
			this.action.setStateId("MainAudioInVolume");
		} else if (device.equals(Messages.get("AudioStates.Main_audio_output_volume"))) {
			this.action.setStateId("MainAudioOutVolume");
		} else {
			String source = this.action.sourceTypeCombo.getValue();
			this.action.setStateId(OnStateAwarenessChange.audioPrefix(source != null ? source : "") + device);
		}
	}
}
