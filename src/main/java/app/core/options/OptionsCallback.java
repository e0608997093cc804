package app.core.options;

import app.core.editor.NumberSpinner;

import java.io.File;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public interface OptionsCallback {
	void resizePanel(int i);
	void updateUpgrades(String value, VBox upgradeDetailsBox, ScrollPane upgradesScroll);
	void setSnapEnabled(boolean on);
	void onActivationLineChanged(String oldValue, String newValue);
	void setNavigationBlockPage(String text);
	void clearWallpaper();
	void setWallpaper(File selectedFile);
	void setBackgroundColor(Color value);
	void setFieldMargin(int i);
	void setGroupButtons(boolean on);
	void setGrowButtons(boolean on);
	void setGridSize(int newValue, int oldValue, NumberSpinner newSlider, NumberSpinner oldSlider);
	void setGridSpacing(int newValue, int oldValue, NumberSpinner newSlider, NumberSpinner oldSlider);
	void setButtonSpace(int i, NumberSpinner slider);
	void onNavigationChanged(String newValue, ComboBox<String> navigationCombo);
}
