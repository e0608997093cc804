/*
 * Empty marker type; LegacyTagEditor holds one in a field.
 */
package app.core.editor;

public interface TagMarker {

}
