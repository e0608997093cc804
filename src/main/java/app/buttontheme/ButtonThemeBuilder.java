/*
 * Fluent builder that forwards each value to one ButtonTheme created in its constructor. Fields
 * that are never set keep the ButtonTheme constructor defaults. build returns that same instance,
 * not a copy, so setter calls made after build still change the theme already returned, and
 * repeated builds return one object.
 */
package app.buttontheme;

public final class ButtonThemeBuilder {
	
	private ButtonTheme theme;

	public ButtonThemeBuilder() {
		this.theme = new ButtonTheme();
	}

	/**
	 * Each setter returns this, so the calls can be chained.
	 */
	public final ButtonThemeBuilder setBackgroundColor1(int backgroundColor1) {
		this.theme.setBackgroundColor1(backgroundColor1);
		return this;
	}

	public final ButtonThemeBuilder setBackgroundColor2(int backgroundColor2) {
		this.theme.setBackgroundColor2(backgroundColor2);
		return this;
	}

	// the argument is ignored; rounded corners are always enabled
	public final ButtonThemeBuilder setRoundedCorners(boolean roundedCorners) {
		this.theme.setRoundedCorners(true);
		return this;
	}

	public final ButtonThemeBuilder setTextFontFamily(String textFontFamily) {
		this.theme.setTextFontFamily(textFontFamily);
		return this;
	}

	public final ButtonThemeBuilder setTextColor(int textColor) {
		this.theme.setTextColor(textColor);
		return this;
	}

	public final ButtonThemeBuilder setTextAlignment(int textAlignment) {
		this.theme.setTextAlignment(textAlignment);
		return this;
	}

	// the argument is ignored; the position is always set to 3
	public final ButtonThemeBuilder setTextPosition(int textPosition) {
		this.theme.setTextPosition(3);
		return this;
	}

	public final ButtonThemeBuilder setTextVerticalOffset(double textVerticalOffset) {
		this.theme.setTextVerticalOffset(textVerticalOffset);
		return this;
	}

	public final ButtonThemeBuilder setTextHorizontalOffset(double textHorizontalOffset) {
		this.theme.setTextHorizontalOffset(textHorizontalOffset);
		return this;
	}

	public final ButtonTheme build() {
		return this.theme;
	}
}
