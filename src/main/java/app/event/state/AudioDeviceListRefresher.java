/*
 * Rebuilds the device combo. The first entry is the main input volume when the source type matches
 * the localized input label ignoring case; otherwise, including when no source is chosen, it is
 * the main output volume. Each known device name follows.
 */
package app.event.state;

import app.core.audio.AudioDevice;
import app.frames.Messages;

import java.util.ArrayList;

final class AudioDeviceListRefresher implements Runnable {
	private final OnStateAwarenessChange action;

	AudioDeviceListRefresher(OnStateAwarenessChange action) {
		this.action = action;
	}

	@Override
	public final void run() {
		if (this.action.stateCombo == null) {
			return;
		}
		String source = this.action.sourceTypeCombo != null ? this.action.sourceTypeCombo.getValue() : null;
		ArrayList<String> names = new ArrayList<>();
		names.add(Messages.get("WindowsAudio.source_type_input").equalsIgnoreCase(source) ? Messages.get("AudioStates.Main_audio_input_volume")
				: Messages.get("AudioStates.Main_audio_output_volume"));
		for (AudioDevice device : this.action.audioDevices) {
			names.add(device.getName());
		}
		// The current choice is saved and restored because setAll replaces the items under it.
		String value = this.action.stateCombo.getValue();
		this.action.stateCombo.getItems().setAll(names);
		this.action.stateCombo.setValue(value);
	}
}
