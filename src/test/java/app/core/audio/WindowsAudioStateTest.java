/*
 * Feeds JSON device lists to the shared WindowsAudioState. Checks the device list, the default
 * device, the per-device states and the tag text that follow from them.
 */
package app.core.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.TestData;
import app.core.actions.TagRegistry;
import app.core.states.MuteState;
import app.core.states.StateRegistry;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WindowsAudioStateTest {

	@BeforeAll
	static void dataFolder() throws Exception {
		TestData.useTempDataFolder();
	}

	private static List<String> ids(List<AudioDevice> devices) {
		return devices.stream().map(AudioDevice::getId).toList();
	}

	private static String state(String id) {
		return StateRegistry.getInstance().getState(id).getValue();
	}

	@Test
	void outputListBecomesDevicesValuesAndTags() {
		WindowsAudioState audio = WindowsAudioState.getInstance();

		// The third entry has no deviceId and is left out of the device list.
		audio.populateOutputs("[{\"deviceId\":\"{0.0.0.1}\",\"deviceName\":\"Desk Speakers\",\"vol\":0.57,\"ismuted\":true,\"isDefaultDevice\":true},"
				+ "{\"deviceId\":\"{0.0.0.2}\",\"deviceName\":\"Headset\",\"vol\":0.25,\"ismuted\":false},"
				+ "{\"deviceName\":\"No id\"}]");

		// The default device comes first, followed by an extra entry with the id
		// MainAudioOutVolume.
		assertEquals(List.of("{0.0.0.1}", "MainAudioOutVolume", "{0.0.0.2}"), ids(audio.getOutputDevices()));
		assertEquals("{0.0.0.1}", audio.getDefaultOutputId());
		// A vol of 0.57 becomes the whole-number state "57", and each state id carries the device
		// name.
		assertEquals("57", state("(Windows Audio Source OUT) - Desk Speakers"));
		assertEquals(MuteState.MUTED, state("(Windows Audio Source OUT isMuted) - Desk Speakers"));
		// Main and Default both resolve to Desk Speakers, the default device, giving 57 and Muted.
		// Headset gives 25 and Unmuted.
		assertEquals("57 Muted 25 Unmuted", TagRegistry.getInstance().replaceTags(
				"$AudioOutVolume{Main} $AudioOutMute{Default} $AudioOutVolume{Headset} $AudioOutMute{Headset}", null));
	}

	@Test
	void inputListBecomesDevicesValuesAndTags() {
		WindowsAudioState audio = WindowsAudioState.getInstance();

		audio.populateInputs("[{\"deviceId\":\"{0.0.1.1}\",\"deviceName\":\"Studio Mic\",\"vol\":0.5,\"ismuted\":false,\"isDefaultDevice\":true}]");

		assertEquals(List.of("{0.0.1.1}", "MainAudioInVolume"), ids(audio.getInputDevices()));
		assertEquals("{0.0.1.1}", audio.getDefaultInputId());
		// StudioMic, which drops the space in "Studio Mic", still resolves to that device. A vol
		// of 0.5 reads as 50 both by name and through Main.
		assertEquals("50 Unmuted 50", TagRegistry.getInstance().replaceTags("$AudioInVolume{StudioMic} $AudioInMute{Default} $AudioInVolume{Main}", null));
	}
}
