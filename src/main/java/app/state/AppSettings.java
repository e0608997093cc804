package app.state;

import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Singleton around config.properties in the data directory. A missing or unreadable file leaves it
 * empty, so every getter returns its default.
 */
public final class AppSettings {
  private static AppSettings instance;

  private final Properties properties = new Properties();
  private final File file = new File(AppPaths.getDataDirectory(), "config.properties");
  private boolean saving = true;

  private AppSettings() {
    if (file.exists()) {
      try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
        properties.load(in);
      } catch (IOException e) {
        Logger.getInstance().error("Settings", "Could not read " + file.getAbsolutePath() + ": " + e.getMessage());
      }
    }
  }

  public static synchronized AppSettings getInstance() {
    if (instance == null) {
      instance = new AppSettings();
    }
    return instance;
  }

  public static AppSettings get() {
    return getInstance();
  }

  public String getString(String key, String def) {
    return properties.getProperty(key, def);
  }

  public int getInt(String key, int def) {
    try {
      // Trims first, so " 42 " gives 42. A missing or non-numeric value gives def.
      return Integer.parseInt(getString(key, "").trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public double getDouble(String key, double def) {
    try {
      return Double.parseDouble(getString(key, "").trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public boolean getBoolean(String key, boolean def) {
    String value = getString(key, "").trim();
    // An empty value gives def. Anything other than "true" in any case gives false.
    return value.isEmpty() ? def : Boolean.parseBoolean(value);
  }

  /**
   * Every put rewrites the whole file. After shutdown() changes stay in memory only.
   */
  public void put(String key, String value) {
    properties.setProperty(key, value);
    save();
  }

  public void putDouble(String key, double value) {
    put(key, String.valueOf(value));
  }

  public synchronized void shutdown() {
    saving = false;
  }

  private synchronized void save() {
    if (!saving) {
      return;
    }
    // Creates the data directory if it is missing.
    file.getParentFile().mkdirs();
    try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
      properties.store(out, null);
    } catch (IOException e) {
      Logger.getInstance().error("Settings", "Could not save " + file.getAbsolutePath() + ": " + e.getMessage());
    }
  }
}
