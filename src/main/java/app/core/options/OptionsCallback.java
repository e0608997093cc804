/*
 * Lets an options panel report user edits to its owner. The abstract methods receive each change.
 * The default methods are second names that call one abstract method at once, so an implementer
 * only has to write the abstract ones. Some defaults lead to a handler with a different name, such
 * as setSnapEnabled to onPinnedChanged or setGridSpacing to onRowsChanged.
 */
package app.core.options;

import app.core.editor.NumberSpinner;

import java.io.File;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public interface OptionsCallback {
	/**
	 * OptionsPanel passes the new panel height in pixels, e.g. 350 when the grid tab is chosen.
	 */
	void resizePanel(int i);
	void onPageViewSelected(String value, VBox upgradeDetailsBox, ScrollPane upgradesScroll);
	void onPinnedChanged(boolean on);
	void onPageNameChanged(String oldValue, String newValue);
	void onLabelChanged(String text);
	void onBackgroundImageRemoved();
	void onBackgroundImageSelected(File selectedFile);
	void onBackgroundColorChanged(Color value);
	void onSpacingChanged(int i);
	void onCenterChanged(boolean on);
	void onStretchChanged(boolean on);
	void onColumnsChanged(int oldValue, int newValue, NumberSpinner columns, NumberSpinner rows);
	void onRowsChanged(int oldValue, int newValue, NumberSpinner columns, NumberSpinner rows);
	void onScaleChanged(int i, NumberSpinner slider);
	void onZoomChanged(int zoom);
	void onNavigationTargetChanged(String newValue, ComboBox<String> navigationCombo);

	default void updateUpgrades(String value, VBox upgradeDetailsBox, ScrollPane upgradesScroll) { onPageViewSelected(value, upgradeDetailsBox, upgradesScroll); }
	default void setSnapEnabled(boolean on) { onPinnedChanged(on); }
	default void onActivationLineChanged(String oldValue, String newValue) { onPageNameChanged(oldValue, newValue); }
	default void setNavigationBlockPage(String text) { onLabelChanged(text); }
	default void clearWallpaper() { onBackgroundImageRemoved(); }
	default void setWallpaper(File selectedFile) { onBackgroundImageSelected(selectedFile); }
	default void setBackgroundColor(Color value) { onBackgroundColorChanged(value); }
	default void setFieldMargin(int i) { onSpacingChanged(i); }
	default void setGroupButtons(boolean on) { onCenterChanged(on); }
	default void setGrowButtons(boolean on) { onStretchChanged(on); }
	/**
	 * Receives the new value before the old one and swaps them, so onColumnsChanged gets (old,
	 * new). The two spinners keep their order and arrive as columns and rows.
	 */
	default void setGridSize(int newValue, int oldValue, NumberSpinner newSlider, NumberSpinner oldSlider) { onColumnsChanged(oldValue, newValue, newSlider, oldSlider); }
	/**
	 * Same swap as setGridSize, but it ends in onRowsChanged.
	 */
	default void setGridSpacing(int newValue, int oldValue, NumberSpinner newSlider, NumberSpinner oldSlider) { onRowsChanged(oldValue, newValue, newSlider, oldSlider); }
	default void setButtonSpace(int i, NumberSpinner slider) { onScaleChanged(i, slider); }
	default void onNavigationChanged(String newValue, ComboBox<String> navigationCombo) { onNavigationTargetChanged(newValue, navigationCombo); }
}
