/*
 * A lazily created singleton holds one fixed colour set and builds a JavaFX inline style string
 * from it. Every style getter returns the same getStyle text, and every colour getter returns the
 * same Colors object, so all callers share one palette.
 */
package app.core.theme;

public final class ThemeManager {

	private static ThemeManager instance;

	/**
	 * Argument order is primary, secondary, background, border, accent.
	 */
	private final Colors colors = new Colors("#343434", "#252525", "#2a2a2a", "#1e1e1e", "#aa4466");

	private ThemeManager() {
	}

	public static synchronized ThemeManager getInstance() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		return instance;
	}

	public final Colors getColors() {
		return colors;
	}

	public final Colors getTheme() {
		return getColors();
	}

	public final Colors getActiveTheme() {
		return getColors();
	}

	/**
	 * Sets JavaFX's looked-up colours (base, background, inner control background, accent, focus)
	 * and also defines named colours such as primaryColor that stylesheets can look up.
	 * -fx-background gets the background colour #2a2a2a, while inner control backgrounds get the
	 * secondary #252525.
	 */
	public final String getStyle() {
		return "-fx-base: " + colors.primaryColor + ";"
				+ "-fx-background: " + colors.backgroundColor + ";"
				+ "-fx-control-inner-background: " + colors.secondaryColor + ";"
				+ "-fx-accent: " + colors.accentColor + ";"
				+ "-fx-focus-color: " + colors.accentColor + ";"
				+ "-fx-faint-focus-color: transparent;"
				+ "primaryColor: " + colors.primaryColor + ";"
				+ "secondaryColor: " + colors.secondaryColor + ";"
				+ "backgroundColor: " + colors.backgroundColor + ";"
				+ "borderColor: " + colors.borderColor + ";"
				+ "accentColor: " + colors.accentColor + ";";
	}

	public final String getThemeStyle() {
		return getStyle();
	}

	public final String getBaseStyle() {
		return getStyle();
	}

	public final String getPanelStyle() {
		return getStyle();
	}

	public final String getMenuStyle() {
		return getStyle();
	}

	public final String getContextMenuStyle() {
		return getStyle();
	}

	public final String getDropDownStyle() {
		return getStyle();
	}

	/**
	 * Holds five CSS colour strings; the package-private constructor means only this package can
	 * create one.
	 */
	public static final class Colors {

		private final String primaryColor, secondaryColor, backgroundColor, borderColor, accentColor;

		Colors(String primaryColor, String secondaryColor, String backgroundColor, String borderColor, String accentColor) {
			this.primaryColor = primaryColor;
			this.secondaryColor = secondaryColor;
			this.backgroundColor = backgroundColor;
			this.borderColor = borderColor;
			this.accentColor = accentColor;
		}

		public final String getPrimaryColor() {
			return primaryColor;
		}

		public final String getSecondaryColor() {
			return secondaryColor;
		}

		public final String getBackgroundColor() {
			return backgroundColor;
		}

		public final String getBorderColor() {
			return borderColor;
		}
	}
}
