/*
 * Immutable part holding a type, a text, and prefix and suffix strings; getValue and getExpression
 * both return the text.
 */
package app.core.parts;

public final class TagPart {
	private final PartType type;
	private final String text;
	private final String prefix;
	private final String suffix;

	public TagPart(PartType type, String text) {
		// The short form gives empty prefix and suffix strings.
		this(type, text, "", "", null);
	}

	public TagPart(PartType type, String text, String prefix, String suffix, ControlType controlType) {
		this.type = type;
		this.text = text;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	public final PartType getType() {
		return this.type;
	}

	public final String getText() {
		return this.text;
	}

	public final String getValue() {
		return getText();
	}

	public final String getExpression() {
		return getText();
	}

	public final String getPrefix() {
		return this.prefix;
	}

	public final String getSuffix() {
		return this.suffix;
	}
}
