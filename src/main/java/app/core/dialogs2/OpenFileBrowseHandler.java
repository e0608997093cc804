/*
 * Lets a row's browse button pick an existing file of any type, starting in the last file
 * directory from Pref. The chosen absolute path is reported to the listener first, then shown in
 * the field, whose input is then readjusted. The file's parent folder is stored back in Pref.
 */
package app.core.dialogs2;

import app.core.editor.TextFieldWithButton;
import app.core.utilities.Pref;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.FileChooser;

final class OpenFileBrowseHandler implements EventHandler<ActionEvent> {
	private final ValueListener listener;
	private final TextFieldWithButton field;
	
	OpenFileBrowseHandler(SettingRow settingrow,ValueListener valuelistener,TextFieldWithButton textfieldwithbutton)
	{
		super();
		listener=valuelistener;
		field=textfieldwithbutton;
	}
	
	@Override
	public final void handle(ActionEvent event)  {
		FileChooser filechooser;
		(filechooser=new FileChooser()).setTitle("Open file");
		filechooser.getExtensionFilters().addAll(
				new javafx.stage.FileChooser.ExtensionFilter("All files", "*.*")
				);
		String dir=Pref.getInstance().getLastFileDirectory();
		if(dir.isEmpty() == false)
		{
			if(new File(dir).exists())
				filechooser.setInitialDirectory(new File(dir));
		}
		File file;
		// Unlike FileBrowseHandler, there is no save mode and no extension filter here; cancelling
		// does nothing.
		if((file=filechooser.showOpenDialog(null))!=null)
		{
			String path;
			listener.onValueChanged(path=file.getAbsolutePath());
			field.getInput().setText(path);
			if(file.getParent() != null)
				Pref.getInstance().setLastFileDirectory(file.getParent());
			field.adjustInput();
		}
	}
}
