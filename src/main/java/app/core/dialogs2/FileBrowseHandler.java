/*
 * Opens a file chooser from a setting row's browse button and writes the chosen absolute path into
 * the text field. With no extension list it offers all files; otherwise it uses one "Files" filter
 * over the given patterns. It starts in the last file directory stored in Pref and stores the
 * chosen file's folder back for the next chooser.
 */
package app.core.dialogs2;

import app.core.editor.TextFieldWithTwoButtons;
import app.core.utilities.Pref;

import java.io.File;
import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.FileChooser;

final class FileBrowseHandler implements EventHandler<ActionEvent> {
	private final ArrayList extensions;
	private final int dialogMode;
	private final TextFieldWithTwoButtons field;
	
	FileBrowseHandler(SettingRow settingrow,ArrayList list,int type,TextFieldWithTwoButtons textfieldwithtwobuttons)
	{
		super();
		extensions=list;
		dialogMode=type;
		field=textfieldwithtwobuttons;
	}
	
	@Override
	public final void handle(ActionEvent event) {
		FileChooser filechooser;
		(filechooser=new FileChooser()).setTitle("Open file");
		if(extensions == null)
			filechooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("All files", "*.*")
				);
		else
			filechooser.getExtensionFilters().addAll(
					new FileChooser.ExtensionFilter(
							"Files",
							extensions)
					);
		File selected;
		String dir;
		// The stored directory is used only when it is non-empty and still exists on disk.
		// Otherwise the chooser keeps its own starting place.
		if((dir=Pref.getInstance().getLastFileDirectory()).isEmpty() == false)
		{
			File dirFile;
			if((dirFile=new File(dir)).exists())
				filechooser.setInitialDirectory(dirFile);
		}
		File file;
		// mode 1 opens an existing file, any other mode asks where to save
		switch(dialogMode)
		{
		default:
			file=filechooser.showSaveDialog(null);
			break;
			
		case 1:
			file=filechooser.showOpenDialog(null);
		}
		// Cancelling returns null, which leaves the field and the stored directory untouched.
		if((selected=file)!=null)
		{
			field.setInputText(selected.getAbsolutePath());
			if(file.getParent()!=null)
				Pref.getInstance().setLastFileDirectory(file.getParent());
		}
	}
}
