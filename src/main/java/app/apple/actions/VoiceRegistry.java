/*
 * Singleton list of speech voice names. On macOS, initialize runs the say command, keeps the name
 * part of each output line that matches VOICE_LINE, and puts Default first. On other systems the
 * list stays empty. find and getVoiceNames take the same lock as initialize, so they wait while it
 * runs.
 */
package app.apple.actions;

import app.core.logging.Logger;
import app.state.SystemTrayHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The text-to-speech voices macOS offers, read from {@code say -v ?}; empty on other systems. */
public final class VoiceRegistry
{
  private static final String DEFAULT_VOICE = "Default";
  /**
   * The lazy group takes the text before the first locale-like token (two or three lowercase
   * letters, an underscore or hyphen, then letters, digits or underscores) that is followed by a
   * hash comment. This keeps voice names that contain spaces whole.
   */
  private static final Pattern VOICE_LINE = Pattern.compile( "^(.+?)\\s+[a-z]{2,3}[_-][A-Za-z0-9_]+\\s+#.*$" );

  private static VoiceRegistry instance;

  private final ArrayList<String> voices = new ArrayList<>();

  private VoiceRegistry()
  {
  }

  public static synchronized VoiceRegistry getInstance()
  {
    if ( instance == null )
    {
      instance = new VoiceRegistry();
    }
    return instance;
  }

  public final synchronized void initialize()
  {
    // Cleared first so that calling initialize again does not duplicate entries.
    voices.clear();
    if ( !SystemTrayHelper.isMac() )
    {
      return;
    }
    voices.add( DEFAULT_VOICE );
    try
    {
      // Error output is merged into the same stream. Its lines are dropped unless they happen to
      // match the pattern.
      Process process = new ProcessBuilder( "say", "-v", "?" ).redirectErrorStream( true ).start();
      try ( BufferedReader reader = new BufferedReader( new InputStreamReader( process.getInputStream(), StandardCharsets.UTF_8 ) ) )
      {
        String line;
        while ( ( line = reader.readLine() ) != null )
        {
          Matcher matcher = VOICE_LINE.matcher( line.trim() );
          // A name that appears more than once is kept only once.
          if ( matcher.matches() && !voices.contains( matcher.group( 1 ) ) )
          {
            voices.add( matcher.group( 1 ) );
          }
        }
      }
      // Waits only after all output has been read, so the child cannot stall on a full output
      // pipe.
      process.waitFor();
    }
    catch ( IOException e )
    {
      Logger.getInstance().error( "Speech", "Could not list the voices: " + e.getMessage() );
    }
    catch ( InterruptedException e )
    {
      // Restores the interrupt flag so callers further up can still see it.
      Thread.currentThread().interrupt();
    }
  }

  /** The known voice of that name, or the default voice. */
  public final synchronized String find( String name )
  {
    // Matching ignores case. With an empty list (non-Mac, or before initialize) every name falls
    // through to Default.
    for ( String voice : voices )
    {
      if ( voice.equalsIgnoreCase( name ) )
      {
        return voice;
      }
    }
    return DEFAULT_VOICE;
  }

  public final synchronized Collection<String> getVoiceNames()
  {
    // Returns a copy, so callers can neither change the list nor see it change under them.
    return new ArrayList<>( voices );
  }
}
