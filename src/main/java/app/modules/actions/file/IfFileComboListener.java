/*
 * Applies a comparison mode picked in an IfFileAction combo to its owner and hides the comparison
 * text in exists mode.
 */
package app.modules.actions.file;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class IfFileComboListener implements EventHandler<ActionEvent> {
	
	private IfFileAction owner;
	
	IfFileComboListener(IfFileAction owner) {
		
		this.owner = owner;
	}
	
	@Override
	public final void handle(ActionEvent e) {
		
		// Events raised during release, when updating is true, are ignored.
		if (this.owner.updating.get() == false) {
			
			final String value = this.owner.actionCombo.getValue();			
			// Labels that match none of the three fall back to mode 1 through modeFromLabel.
			this.owner.setFileAction( IfFileAction.modeFromLabel(value));
			
			// the tag editor field only exists when the tag editor is in use
			if (this.owner.textValueField == null) {
				return;
			}
			
			if (this.owner.actionCombo.getValue().equalsIgnoreCase(IfFileAction.existsLabel)) {				
				this.owner.textValueField.setVisible(false);
			} else {
				this.owner.textValueField.setVisible(true);
			}
		}
	}	
}
