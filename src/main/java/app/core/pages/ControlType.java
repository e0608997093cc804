/*
 * Lists three control kinds; the constants carry no data or behaviour.
 */
package app.core.pages;

public enum ControlType {
	EMPTY_BUTTON,
	BUTTONS,
	SLIDERS
}
