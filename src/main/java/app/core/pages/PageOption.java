/*
 * Holds one option: a fixed key, type, title and description, plus value, list data and link
 * strings that can change and start empty rather than null.
 */
package app.core.pages;

public class PageOption {
	private final String key;
	private final String type;
	private final String title;
	private final String description;
	private String value = "";
	private String data = "";
	private String link = "";

	public PageOption(String code, String type, String title, String description) {
		this.key = code;
		this.type = type;
		this.title = title;
		this.description = description;
	}

	public final String getKey() {
		return key;
	}

	public final String getType() {
		return type;
	}

	public final String getLabel() {
		// Prefers the description and falls back to the title when the description is null or only
		// whitespace.
		return description == null || description.isBlank() ? title : description;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	/**
	 * Parses the trimmed value, so " 42 " gives 42, while text such as "abc" or a number beyond
	 * int range gives defaultValue. The value must not be set to null, since trim would then
	 * throw.
	 */
	public final int getIntValue(int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Returns the string stored through setData, not the option's value.
	 */
	public final String getListValue() {
		return data;
	}

	public final void setData(String data) {
		this.data = data;
	}

	public final String getLink() {
		return link;
	}

	public final void setExternalLink(String link) {
		this.link = link;
	}
}
