/*
 * Copies the tag-editor text of an IfFileAction into its textValue on every change.
 */
package app.modules.actions.file;

import app.core.editor.ValueListener;

final class IfFileTextListener implements ValueListener {

	private IfFileAction owner;
	
	IfFileTextListener(IfFileAction _owner) {
		
		this.owner = _owner;
	}
	
	@Override
	public final void onValueChanged(String text) {			
		
		// Reads the field's getText4 rather than the text passed in.
		this.owner.setTextValue(this.owner.textValueField.getText4());			
	}	
}
