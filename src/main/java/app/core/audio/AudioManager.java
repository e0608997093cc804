/*
 * Plays audio files through Java Sound clips as a lazily created singleton, and keeps a list of
 * the clips that are playing so they can be stopped later. play opens a clip on a mixer picked by
 * name, or on the default mixer. It sets the clip's gain from a percentage volume, starts it and
 * records it with an id and a tag. A STOP listener on each clip removes its entry and closes the
 * line. stop2 stops either every clip or those whose tag matches, and these changes to the list
 * are made while holding the manager's lock. On first access, except on Mac, a separate output
 * line is also opened and started.
 */
package app.core.audio;

import app.core.connection.PlayingClip;
import app.core.logging.Logger;
import app.state.SystemTrayHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioManager
{
    /**
     * Opened by initLine with a 44.1 kHz, 8-bit, mono, signed, big-endian format; it stays null on
     * Mac or if opening fails.
     */
    private SourceDataLine outputLine = null;
    private static AudioManager instance = null;
    /**
     * Holds one entry per started clip; both the lock-holding methods and the STOP listeners
     * change it while synchronized on this manager.
     */
    private ArrayList<PlayingClip> clips;
    /**
     * Only incremented inside the synchronized play, so each clip gets a distinct id even when the
     * same file plays twice.
     */
    private long nextClipId = 0;

    private AudioManager() {
        clips = new ArrayList<>();
    }

    public static AudioManager getInstance() {
        if (instance == null) {
            synchronized (AudioManager.class) {
                if (instance == null) {
                    instance = new AudioManager();
                }
            }

            // Only the call that saw a null instance gets here, so in single-threaded use the line
            // is opened once.
            if (instance != null && !SystemTrayHelper.isMac()) {
                instance.initLine();
            }
        }

        return instance;
    }

    private void initLine() {
        try {
            AudioFormat format = new AudioFormat(44100.f, 8, 1, true, true);
            outputLine = (SourceDataLine) AudioSystem.getLine(
                    new DataLine.Info(SourceDataLine.class, format));
            outputLine.open();
            outputLine.start();
        }
        catch (LineUnavailableException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final synchronized void play(String rAudioPath, String rMixerName, double rVolume, String rTag) {
        try {
            AudioInputStream inputStream = AudioSystem.getAudioInputStream(new File(rAudioPath));
            Clip audioClip = null;

            // A null, blank or "Default" name, or a name that matches no mixer, falls through to
            // the system's default clip.
            if (rMixerName != null && !rMixerName.isBlank() && !rMixerName.equalsIgnoreCase("Default")) {
                Mixer.Info[] mixersInfo = AudioSystem.getMixerInfo();

                for (Mixer.Info info : mixersInfo) {
                    if (info.getName().equalsIgnoreCase(rMixerName)) {
                        audioClip = AudioSystem.getClip(info);
                        break;
                    }
                }
            }

            if (audioClip == null) {
                audioClip = AudioSystem.getClip();
            }

            // Converts the stream as returned to 16-bit signed PCM: a stereo file gets a frame
            // size of 2 * 2 = 4 bytes, and the frame rate equals the sample rate.
            if (rAudioPath.endsWith(".mp3")) {
                AudioFormat baseFormat = inputStream.getFormat();
                AudioFormat decodedFormat = new AudioFormat(
                        AudioFormat.Encoding.PCM_SIGNED,
                        baseFormat.getSampleRate(),
                        16,
                        baseFormat.getChannels(),
                        baseFormat.getChannels() * (16 / 8),
                        baseFormat.getSampleRate(),
                        baseFormat.isBigEndian()
                );
                audioClip.open(AudioSystem.getAudioInputStream(decodedFormat, inputStream));
            }
            else {
                audioClip.open(inputStream);
            }
            inputStream.close();

            FloatControl gainControl = (FloatControl) audioClip.getControl(FloatControl.Type.MASTER_GAIN);
            // Converts a percentage to decibels: 100 gives 0 dB and 50 gives about -6.02 dB. A
            // volume of 0 gives negative infinity, so setValue throws and the generic catch below
            // logs it.
            gainControl.setValue(20.0f * (float) Math.log10(rVolume * 0.01));

            long currentId = nextClipId++;
            // Each clip's id is captured here so the listener removes only its own entry. Because
            // play holds the lock until the entry is added, a listener that fires early waits for
            // it.
            audioClip.addLineListener(event -> {
                if (event.getType() == LineEvent.Type.STOP) {
                    synchronized (AudioManager.this) {
                        Iterator<PlayingClip> it = clips.iterator();
                        while (it.hasNext()) {
                            PlayingClip p = it.next();
                            if (p.getId() == currentId) {
                                System.err.println("(AudioManager) - Removing audio file: " + p.getFilePath());
                                it.remove();
                                break;
                            }
                        }
                    }
                    // Closing the line frees the clip's resources whether or not a matching entry
                    // was still in the list.
                    event.getLine().close();
                }
            });

            audioClip.start();
            clips.add(new PlayingClip(currentId, rAudioPath, audioClip, rVolume, rTag));
        }
        catch (UnsupportedAudioFileException | IOException ex) {
            Logger.getInstance().error("Media Playback", "Could not play audio file, info:\n"
                    + "File: " + rAudioPath + "\n"
                    + "Source: " + rMixerName + "\n"
                    + "Exception type: (UnsupportedAudioFileException, IOException)"
                    + "Error: " + ex.getMessage());
            ex.printStackTrace();
        }
        catch (LineUnavailableException ex) {
            Logger.getInstance().error("Media Playback", "Could not play audio file, info:\n"
                    + "File: " + rAudioPath + "\n"
                    + "Source: " + rMixerName + "\n"
                    + "Exception type: (LineUnavailableException)"
                    + "Error: " + ex.getMessage());
            ex.printStackTrace();
        }
        catch (Exception ex) {
            Logger.getInstance().error("Media Playback", "Could not play audio file, info:\n"
                    + "File: " + rAudioPath + "\n"
                    + "Source: " + rMixerName + "\n"
                    + "Exception type: (Exception)"
                    + "Error: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public static ArrayList<String> getMixerNames() {
        ArrayList<String> mixers = new ArrayList<>();

        // Get all available mixers
        Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();

        // Create a speaker/source line (output)
        final Line.Info SPEAKER_LINE = new Line.Info(SourceDataLine.class);

        for (Mixer.Info info : mixerInfos) {
            Mixer mixer = AudioSystem.getMixer(info);

            // Keeps only mixers that can give an output line, and drops those described as "Port
            // Mixer"; play matches these names ignoring case.
            if (mixer.isLineSupported(SPEAKER_LINE) &&
                    !info.getDescription().trim().equalsIgnoreCase("Port Mixer")) {
                mixers.add(info.getName());
            }
        }

        return mixers;
    }

    public final synchronized void stop2(String tag) {
        // A null tag stops everything and empties the list. The stopByTag call that follows then
        // finds nothing, because stopping a clip does not remove its entry in this branch.
        if (tag == null) {
            Iterator<PlayingClip> it = clips.iterator();
            while (it.hasNext()) {
                try {
                    PlayingClip clip = it.next();
                    if (clip.getClip() != null) {
                        System.err.println("(AudioManager) - Stopping audio file (all): " +
                                clip.getFilePath());
                        // Stopping fires the clip's STOP listener, which waits for this lock and
                        // later finds the entry already cleared, but it still closes the line.
                        clip.getClip().stop();
                    }
                }
                catch (Exception ignored) { }
            }
            clips.clear();
        }
        stopByTag(tag);
    }

    private void stopByTag(String tag) {
        Iterator<PlayingClip> it = clips.iterator();
        while (it.hasNext()) {
            PlayingClip p = it.next();
            try {
                if (p.getClip() != null) {
                    // The comparison ignores case. A clip stored with a null tag throws here, and
                    // the empty catch skips it.
                    if (p.getTag().equalsIgnoreCase(tag)) {
                        System.err.println("(AudioManager) - Stopping audio file (based on tag): " +
                                p.getFilePath());
                        p.getClip().stop();
                        it.remove();
                    }
                }
            }
            catch (Exception ignored) { }
        }
    }
}
