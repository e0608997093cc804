/*
 * Describes one dynamic text tag and how to substitute it, configured through chained setters that
 * each return this; build checks that id, tag and resolver are set. resolve passes the text to the
 * resolver only after activate has been called, and otherwise returns it untouched. create ties a
 * definition to a registry state: every occurrence of the tag is replaced with the state's value
 * read at resolve time, and the text is left as it is while that state is missing.
 */
package app.core.dynamictext;

import app.core.states.ActionVariable;
import app.core.states.StateInfo;
import app.core.states.StateRegistry;

import java.util.function.BiFunction;

public class DynamicTextDefinition {

	private String id;
	private String description;
	private String tag;
	private int mode;
	private boolean active;
	private boolean isDefault;
	private boolean hasArgument;
	private BiFunction<DynamicTextDefinition, String, String> resolver;

	public static DynamicTextDefinition create(ActionVariable variable) {
		return new DynamicTextDefinition()
				.setId(variable.id)
				.setDescription(variable.name)
				.setTag(variable.placeholder)
				.setMode(variable.valueType)
				.setResolver((d, source) -> {
					StateInfo state = StateRegistry.getInstance().getState(variable.id);
					return state != null ? source.replace(d.getTag(), String.valueOf(state.getValue())) : source;
				}).activate().build();
	}

	public DynamicTextDefinition setId(String id) {
		this.id = id;
		return this;
	}

	public DynamicTextDefinition setDescription(String description) {
		this.description = description;
		return this;
	}

	public DynamicTextDefinition setTag(String tag) {
		this.tag = tag;
		return this;
	}

	public DynamicTextDefinition setMode(int mode) {
		this.mode = mode;
		return this;
	}

	public DynamicTextDefinition setResolver(BiFunction<DynamicTextDefinition, String, String> resolver) {
		this.resolver = resolver;
		return this;
	}

	public DynamicTextDefinition activate() {
		this.active = true;
		return this;
	}

	public DynamicTextDefinition markDefault() {
		this.isDefault = true;
		return this;
	}

	public DynamicTextDefinition withArgument() {
		this.hasArgument = true;
		return this;
	}

	public DynamicTextDefinition build() {
		// Fails here with the id in the message, so a half-configured definition is caught at
		// build time rather than when it is first resolved.
		if (id == null || tag == null || resolver == null) {
			throw new IllegalStateException("Dynamic text definition needs an id, a tag and a resolver: " + id);
		}
		return this;
	}

	public String resolve(String text) {
		return active ? resolver.apply(this, text) : text;
	}

	public String getDisplayName() {
		return description;
	}

	public String getTag() {
		return tag;
	}

	public String getText() {
		return getTag();
	}

	public String getTagText() {
		return getTag();
	}

	public String getInsertText() {
		return getTag();
	}

	public String getExpression() {
		return getTag();
	}
}
