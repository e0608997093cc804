/*
 * Mutable row model for the import tree: a type code, a title, a payload, raw text, new and custom
 * flags, and the chosen import option. getTitle reads the label field, and isCustom reads a flag
 * that only markAsFile sets. getCurrentValue and setCurrentValue read and write the same option
 * field as getOption.
 */
package app.settings.tree;

public final class PageListItem {
	private int type;
	private String label = "";
	private Object data;
	private String raw = "";
	private boolean isNew = true;
	private boolean file;
	private int option;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getRaw() {
		return raw;
	}

	public void setRaw(String raw) {
		this.raw = raw;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isCustom() {
		return file;
	}

	public void markAsFile() {
		file = true;
	}

	public int getOption() {
		return option;
	}

	public int getCurrentValue() {
		return getOption();
	}

	public void setCurrentValue(int option) {
		this.option = option;
	}
}
