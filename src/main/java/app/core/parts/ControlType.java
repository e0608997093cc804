/*
 * Single-constant enum of control kinds, accepted by TagPart's full constructor.
 */
package app.core.parts;

public enum ControlType {
	TYPE_TEXT_FIELD
}
