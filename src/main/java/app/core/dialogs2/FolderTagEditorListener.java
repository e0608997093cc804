/*
 * Connects a folder-valued tag editor to a ValueListener. Typed text is forwarded unchanged, and
 * the browse action opens a folder chooser that starts at the fixed initial path when it exists. A
 * chosen folder's absolute path goes into the editor and to the listener, and its parent is
 * remembered in Pref as the last folder directory.
 */
package app.core.dialogs2;

import app.core.editor.TagEditor;
import app.core.editor.TagEditorListener;
import app.core.utilities.Pref;
import app.frames.Messages;

import java.io.File;

import javafx.stage.DirectoryChooser;

final class FolderTagEditorListener implements TagEditorListener {
	private final ValueListener listener;
	private final String initialPath;
	
	FolderTagEditorListener(SettingRow settingrow,ValueListener valuelistener,String path)
	{
		super();
		listener=valuelistener;
		initialPath=path;
	}
	
	@Override
	public final void onTextChanged(
			String text
			)
	{
		listener.onValueChanged(text);
	}

	@Override
	public final void onEditorChanged(TagEditor tageditor) {
		DirectoryChooser directorychooser=new DirectoryChooser();
		File file;
		if((file=new File(initialPath)).exists())
			directorychooser.setInitialDirectory(file);
		directorychooser.setTitle(
				Messages.getString(
						"AddOpenFolderAction.open_folder_directory_title")
				);
		// Cancelling yields null and leaves the editor, the listener and Pref untouched.
		if((file=directorychooser.showDialog(null))!=null)
		{
			tageditor.setText(file.getAbsolutePath());
			listener.onValueChanged(file.getAbsolutePath());
			if(file.getParent()!=null)
				Pref.getInstance().setLastFolderDirectory(file.getParent());
		}
	}

}
