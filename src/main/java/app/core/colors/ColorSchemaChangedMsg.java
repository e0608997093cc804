/*
 * Empty marker type with no data; its class alone identifies it.
 */
package app.core.colors;

public final class ColorSchemaChangedMsg {
}
