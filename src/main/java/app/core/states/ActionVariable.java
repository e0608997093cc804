/*
 * Describes a variable: a fixed id and name, a placeholder that defaults to ${value:id}, a
 * category, a value type and a list of allowed values that starts empty.
 */
package app.core.states;

import java.util.Arrays;
import java.util.List;

public class ActionVariable {

	public final String id;
	public final String name;
	public String placeholder;
	public String categoryName = "";
	public int valueType;
	public List<String> values = List.of();

	public ActionVariable(String id, String name) {
		this.id = id;
		this.name = name;
		this.placeholder = "${value:" + id + "}";
	}

	public void setPossibleValues(String... values) {
		// Arrays.asList gives a fixed-size list, so adding to or removing from values throws.
		this.values = Arrays.asList(values);
	}
}
