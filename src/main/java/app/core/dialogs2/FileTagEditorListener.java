/*
 * Connects a file-valued tag editor to a ValueListener. Typed text is forwarded as is, and the
 * editor's browse action opens a file chooser set up like FileBrowseHandler's. A chosen file's
 * absolute path is written into the editor and reported to the listener, and its parent folder
 * becomes the last file directory in Pref.
 */
package app.core.dialogs2;

import app.core.editor.TagEditor;
import app.core.editor.TagEditorListener;
import app.core.utilities.Pref;

import java.io.File;
import java.util.ArrayList;

import javafx.stage.FileChooser;

final class FileTagEditorListener implements TagEditorListener {
	private final ValueListener listener;
	private final ArrayList extensions;
	private final int dialogMode;

	FileTagEditorListener(SettingRow settingrow,ValueListener valuelistener,ArrayList list,int type)
	{
		super();
		listener=valuelistener;
		extensions=list;
		dialogMode=type;
	}
	
	@Override
	public final void onTextChanged(
			String text
			)
	{
		// Typed text is passed on without checks, so it need not name an existing file.
		listener.onValueChanged(text);
	}

	@Override
	public final void onEditorChanged(TagEditor tageditor) {
		FileChooser filechooser;
		(filechooser=new FileChooser()).setTitle("Open file");
		if(extensions == null)
			filechooser.getExtensionFilters().addAll(
				new javafx.stage.FileChooser.ExtensionFilter("All files", "*.*")
				);
		else
			filechooser.getExtensionFilters().addAll(
					new FileChooser.ExtensionFilter(
							"Files",
							extensions)
					);
		String dir;
		File dirFile;
		if((dir=Pref.getInstance().getLastFileDirectory()).isEmpty() == false)
		{
			if((dirFile=new File(dir)).exists())
				filechooser.setInitialDirectory(dirFile);
		}
		File file,selected;
		// mode 1 opens an existing file, any other mode asks where to save
		switch(dialogMode)
		{
		default:
			file=filechooser.showSaveDialog(null);
			break;
			
		case 1:
			file=filechooser.showOpenDialog(null);
		}
		// Both the editor and the listener receive the same absolute path. A cancelled dialog
		// changes neither of them and leaves Pref as it was.
		if((selected=file)!=null)
		{
			tageditor.setText(selected.getAbsolutePath());
			listener.onValueChanged(selected.getAbsolutePath());
			if(file.getParent()!=null)
				Pref.getInstance().setLastFileDirectory(file.getParent());
		}
	}

}
