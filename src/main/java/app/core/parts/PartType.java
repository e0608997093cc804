/*
 * The three kinds a TagPart can be: plain text, tag, or tag with controls.
 */
package app.core.parts;

public enum PartType {
	TYPE_TEXT,
	TYPE_TAG,
	TYPE_TAG_WITH_CONTROLS
}
