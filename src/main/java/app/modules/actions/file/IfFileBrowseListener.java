/*
 * Connects the tag-editor path field of an IfFileAction to its model: typed text goes straight
 * into the owner's filePath, and the editor's button opens a file chooser. A chosen file updates
 * both the editor and filePath and stores its parent as the last folder.
 */
package app.modules.actions.file;

import app.core.editor.TagEditor;
import app.core.editor.TagEditorListener;
import app.core.utilities.Pref;
import app.frames.Messages;

import java.io.File;

import javafx.stage.FileChooser;

final class IfFileBrowseListener implements TagEditorListener {

	private IfFileAction owner;
	
	IfFileBrowseListener(IfFileAction _owner) {
		
		this.owner = _owner;
	}
	
	@Override
	public final void onTextChanged(String text) {			
		
		this.owner.setFilePath(text);			
	}
	
	@Override
	public final void onEditorChanged(TagEditor source) {
		
		// open a file picker dialog				
		final String lastFolder = Pref.getInstance().getLastFolder();		
		
		FileChooser fc = new FileChooser();
		fc.setTitle(Messages.getMessage("IfFileAction.open_file"));
		fc.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("All files", "*.*"));
		
		File aFolder = new File(lastFolder);
		
		if (aFolder.exists() == true) {
			fc.setInitialDirectory(aFolder);		
		}
		
		// A cancelled dialog returns null and leaves the path unchanged, but notifyChanged below
		// still runs.
		File selectedFile = fc.showOpenDialog(null);
		if (selectedFile != null) {
			this.owner.filePathField.setText(selectedFile.getAbsolutePath());
			this.owner.setFilePath(selectedFile.getAbsolutePath());
			
			//set the last folder
			Pref.getInstance().setLastFolder(selectedFile.getParent());
		}
		
		this.owner.notifyChanged(this.owner.changeCode);	
	}	
}
