/*
 * Plays generated WAV tones through AudioManager and inspects the Clip lines it leaves on a mixer.
 * The tone helper writes each file into a JUnit temporary folder, and openClip finds each clip
 * again on the mixer by its frame length. Each test runs only on a machine that fits its
 * assumption: one needs a mixer that AudioManager lists and that supports Clip, the other needs no
 * mixer at all to support one.
 */
package app.core.audio;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import app.TestData;
import app.core.logging.Logger;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AudioManagerTest {

	/**
	 * Frames per second, used both to write the tones and to compute the frame length that
	 * openClip looks for.
	 */
	private static final float RATE = 8000f;
	private static final Line.Info CLIP = new Line.Info(Clip.class);

	@TempDir
	Path dir;

	@BeforeAll
	static void dataFolder() throws Exception {
		TestData.useTempDataFolder();
	}

	private Path tone(String name, int seconds) throws Exception {
		// One frame per sample at 8000 frames a second, so a 3-second tone is 24000 frames,
		// written as 48000 bytes.
		int frames = (int) RATE * seconds;
		byte[] pcm = new byte[frames * 2];
		for (int i = 0; i < frames; i++) {
			// A 440 Hz sine at amplitude 8000, well inside the signed 16-bit range.
			short sample = (short) (Math.sin(2 * Math.PI * 440 * i / RATE) * 8000);
			// The low byte goes first, matching the little-endian format declared below.
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		Path file = dir.resolve(name);
		AudioFormat format = new AudioFormat(RATE, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, frames), AudioFileFormat.Type.WAVE, file.toFile());
		return file;
	}

	private static Mixer.Info clipMixer() {
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			// A mixer must be listed by AudioManager and able to open a Clip before play can use
			// it by name.
			if (AudioManager.getMixerNames().contains(info.getName()) && AudioSystem.getMixer(info).isLineSupported(CLIP)) {
				return info;
			}
		}
		return null;
	}

	private static Clip openClip(Mixer mixer, int seconds) {
		for (Line line : mixer.getSourceLines()) {
			// The 3- and 4-second tones have 24000 and 32000 frames, so frame length tells the
			// intro clip from the outro clip.
			if (line instanceof Clip && ((Clip) line).getFrameLength() == (int) RATE * seconds) {
				return (Clip) line;
			}
		}
		return null;
	}

	private static boolean anyClipRunning() {
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			for (Line line : AudioSystem.getMixer(info).getSourceLines()) {
				if (line instanceof Clip && ((Clip) line).isRunning()) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	void playsOnTheNamedMixerAtItsVolumeAndStopsByTag() throws Exception {
		Mixer.Info info = clipMixer();
		assumeTrue(info != null, "this machine has no sound device");
		AudioManager audio = AudioManager.getInstance();
		audio.play(tone("intro.wav", 3).toString(), info.getName(), 50, "intro");
		audio.play(tone("outro.wav", 4).toString(), info.getName(), 100, "outro");
		Clip intro = openClip(AudioSystem.getMixer(info), 3);
		Clip outro = openClip(AudioSystem.getMixer(info), 4);
		assertNotNull(intro);
		assertNotNull(outro);
		try {
			// Waits at most 40 times 50 ms, two seconds in all, for both clips to become active.
			for (int i = 0; i < 40 && !(intro.isActive() && outro.isActive()); i++) {
				Thread.sleep(50);
			}
			// A volume of 50 out of 100 is a linear factor of 0.5, and 20 times log10(0.5) is
			// about -6.02 dB of master gain.
			assertEquals(-6.02, ((FloatControl) intro.getControl(FloatControl.Type.MASTER_GAIN)).getValue(), 0.1);

			// Stopping by tag halts only the clip played under that tag, so the outro keeps
			// running.
			audio.stop2("intro");
			assertFalse(intro.isRunning());
			assertTrue(outro.isRunning());

			audio.stop2("outro");
			assertFalse(outro.isRunning());
		} finally {
			// Closing the clips in finally releases the mixer lines even when an assertion fails.
			intro.close();
			outro.close();
		}
	}

	@Test
	void withoutASoundDeviceThePlayIsLoggedAndNothingPlays() throws Exception {
		assumeTrue(Arrays.stream(AudioSystem.getMixerInfo()).noneMatch(info -> AudioSystem.getMixer(info).isLineSupported(CLIP)),
				"this machine has a sound device");
		Path beep = tone("beep.wav", 1);
		AudioManager audio = assertDoesNotThrow(AudioManager::getInstance);

		assertDoesNotThrow(() -> audio.play(beep.toString(), "USB Headset", 80, "alert"));
		// The log entry gives the file and the requested mixer name on separate lines.
		assertTrue(Files.readString(Logger.logFile).contains("Could not play audio file, info:\nFile: " + beep + "\nSource: USB Headset"));
		assertDoesNotThrow(() -> audio.stop2("alert"));
		// anyClipRunning checks every mixer, so no clip anywhere may have started.
		assertFalse(anyClipRunning());
	}
}
