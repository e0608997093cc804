/*
 * Single-method callback that receives the DynamicTextDefinition chosen as an option; usable as a
 * lambda.
 */
package app.core.option;

import app.core.dynamictext.DynamicTextDefinition;

@FunctionalInterface
public interface OptionSelectionListener {
	void onClickedOption(DynamicTextDefinition option);
}
