/*
 * Holds one shared set of application settings: four strings that start empty (name, label, path,
 * url) and a width and height that start at 0. Callers reach it only through getInstance, and each
 * value is read and written through a plain getter and setter. Setters store whatever they are
 * given without checking it, so null or negative values are kept as passed.
 */
package app.state;

public class AppSettings2 {
  private String name = "";
  private String label = "";
  private String path = "";
  private String url = "";
  private int width = 0;
  private int height = 0;

  private static AppSettings2 instance;

  private AppSettings2() {
  }

  /**
   * Creates the single instance on the first call. Every later call returns that same object, so
   * all callers share the stored values.
   */
  public static AppSettings2 getInstance() {
    if (instance == null) {
      synchronized (AppSettings2.class) {
        if (instance == null) {
          instance = new AppSettings2();
        }
      }
    }
    return instance;
  }

  public final String getName() {
    return this.name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final String getLabel() {
    return this.label;
  }

  public final void setLabel(String label) {
    this.label = label;
  }

  public final String getPath() {
    return this.path;
  }

  public final void setPath(String path) {
    this.path = path;
  }

  public final void setWidth(int width) {
    this.width = width;
  }

  public final void setHeight(int height) {
    this.height = height;
  }

  public final int getWidth() {
    return this.width;
  }

  public final int getHeight() {
    return this.height;
  }

  public final void setUrl(String url) {
    this.url = url;
  }

  public final String getUrl() {
    return this.url;
  }
}
