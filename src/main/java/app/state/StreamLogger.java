/*
 * Runs as a thread that reads a stream line by line until it ends and logs each line, with the
 * given prefix, under the given category.
 */
package app.state;

import app.core.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamLogger extends Thread {
  private final InputStream stream;
  private final String prefix;
  private final String category;

  public StreamLogger(InputStream stream, String prefix, String category) {
    this.stream = stream;
    this.prefix = prefix;
    this.category = category;
    // Daemon status keeps this reader from holding the JVM open; it has to be set before start, as
    // Thread requires.
    setDaemon(true);
  }

  @Override
  public void run() {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
      String line;
      while ((line = reader.readLine()) != null) {
        // A prefix of ERROR, ignoring case and surrounding spaces, sends lines to the error log;
        // any other prefix logs them as info.
        if (prefix.trim().equalsIgnoreCase("ERROR")) {
          Logger.getInstance().error(category, prefix + " " + line);
        } else {
          Logger.getInstance().info(category, prefix + " " + line);
        }
      }
    } catch (IOException e) {
      Logger.getInstance().error(category, "Could not read process output: " + e.getMessage());
    }
  }
}
