/*
 * Loads the JavaFX font family names once, sorts them case-insensitively and gives each caller its
 * own copy.
 */
package app.core.fonts;

import java.util.ArrayList;

import javafx.scene.text.Font;

public final class FontFamilyProvider {

	private static ArrayList<String> families;

	private FontFamilyProvider() {
	}

	public static synchronized ArrayList<String> getFontFamilies() {
		if (families == null) {
			families = new ArrayList<>(Font.getFamilies());
			families.sort(String.CASE_INSENSITIVE_ORDER);
		}
		return new ArrayList<>(families);
	}
}
