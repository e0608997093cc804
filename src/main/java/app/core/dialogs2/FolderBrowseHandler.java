/*
 * Opens a folder chooser for a setting row and writes the chosen folder's absolute path into the
 * text field. The chooser starts at the path given when the handler was built, if that path
 * exists. The chosen folder's parent is saved as the last folder directory in Pref.
 */
package app.core.dialogs2;

import app.core.editor.TextFieldWithTwoButtons;
import app.core.utilities.Pref;
import app.frames.Messages;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.DirectoryChooser;

final class FolderBrowseHandler implements EventHandler<ActionEvent> {
	private final String initialPath;
	private final TextFieldWithTwoButtons field;
	
	FolderBrowseHandler(SettingRow settingrow,String path,TextFieldWithTwoButtons textfieldwithtwobuttons)
	{
		super();
		initialPath=path;
		field=textfieldwithtwobuttons;
	}
	
	@Override
	public final void handle(ActionEvent event) {
		DirectoryChooser directorychooser=new DirectoryChooser();
		File file;
		// initialPath must not be null, since new File rejects a null path. A path that does not
		// exist is simply not used as the start.
		if((file=new File(initialPath)).exists())
			directorychooser.setInitialDirectory(file);
		directorychooser.setTitle(
				Messages.getString(
						"AddOpenFolderAction.open_folder_directory_title")
				);
		if((file=directorychooser.showDialog(null))!=null)
		{
			field.setInputText(file.getAbsolutePath());
			// The parent is stored, not the folder itself. A root folder has no parent and stores
			// nothing.
			if(file.getParent()!=null)
				Pref.getInstance().setLastFolderDirectory(file.getParent());
		}
	}
}
