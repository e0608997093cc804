/*
 * Removes a range of lines from a file, with the path in kF and the first and last line numbers in
 * kL1 and kL2, all of which may contain variables. execute resolves each value against the run's
 * context, checks that the file exists and that both bounds parse as integers, and only then calls
 * FileUtils2.removeLines. Any failed check logs and returns without touching the file. buildPane
 * builds a cached settings row whose fields write straight back into the three properties.
 */
package app.modules.actions.file;

import app.core.dialogs2.SettingRow;
import app.core.actions.Action;
import app.core.model.ActionContext;
import app.core.logging.Logger;
import app.frames.Messages;
import app.state.FileUtils2;
import app.state.StateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class RemoveLineAction extends Action {

	public static String actionType = "FILEIO_FILE_REMOVE_LINE";
	/**
	 * Filled once with four integer codes by the static block.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN;	
	
	static {  	
   		IS_ALLOWED_IN = new HashSet<>();
   		IS_ALLOWED_IN.add(0);
   		IS_ALLOWED_IN.add(1);
   		IS_ALLOWED_IN.add(5);
   		IS_ALLOWED_IN.add(4);
    }

	public RemoveLineAction() {

		super();
		setProperty("kActionType", actionType);
		setProperty("kName", "Remove Line from File");
		setProperty("kMN", Messages.getMessage("TouchObjectFrame.MenuItem_remove_file_from_line"));
		setProperty("kCI", 16);
		setProperty("kColorIndex", 6);
        setProperty("kIsEvent", false);
        setProperty("kIsEdit", false);
        setProperty("kIsOnHoldReady", false);
        setProperty("orderNr", 8);
        setProperty("link_ref", "remove-lines-from-file");
        
        setDefault("kF", ""); //path to the file
        setDefault("kL1", "1"); // line number from
        setDefault("kL2", "1"); // line number to
	}

    @Override
	public final void execute(ActionContext aContext) {
    	
		String path = (String)getProperty("kF");
		
		// The empty check runs on the raw kF text before variables are replaced.
		if (path != null && !path.isEmpty()) {
			
			path = StateManager.replaceVariables(path, aContext);
			
			File f = new File(path);
			
			if (f.exists() == false) {				
				Logger.getInstance().log("File Input/Output", "Cannot remove line from file if the file does not exist, skipping action");
				return;
			}
			
			String line = (String)getProperty("kL1");
			
			// Line numbers may be variables, so they are resolved before parsing.
			line = StateManager.replaceVariables(line, aContext);
			
			if (line == null || line.isBlank()) {
				// The suffixes 01 to 04 tell which bound failed and whether it was blank or
				// unparsable.
				Logger.getInstance().log("File Input/Output", "Cannot remove line from file if the line number is not a number (01)");
				return;
			}
			
			int lineNr = -1;
			
			try {
				// Surrounding whitespace is trimmed, so " 3 " parses as 3; a value such as "3.0"
				// or "three" goes to the catch and aborts.
				lineNr = Integer.parseInt(line.trim());
			} catch (Exception e) {
				Logger.getInstance().log("File Input/Output", "Cannot remove line from file if the line number is not a number (02)");
				return;
			}
			
			line = (String)getProperty("kL2");
			
			line = StateManager.replaceVariables(line, aContext);
			
			if (line == null || line.isBlank()) {
				Logger.getInstance().log("File Input/Output", "Cannot remove line from file if the line number is not a number (03)");
				return;
			}			

			int lineNr2 = -1;
			
			try {
				lineNr2 = Integer.parseInt(line.trim());
			} catch (Exception e) {
				Logger.getInstance().log("File Input/Output", "Cannot remove line from file if the line number is not a number (04)");
				return;
			}
			
			// Both bounds are passed on exactly as parsed; kL1 "5" and kL2 "2" reach removeLines
			// as 5 and 2.
			FileUtils2.removeLines(path, lineNr, lineNr2);
			
		} else {
			Logger.getInstance().log("File Input/Output", "Cannot remove a line from file if it is not set, skipping action");
		}
    }
    
    @Override
    public final String describe() {
    
    	String path = (String)getProperty("kF");
        
        String line = (String)getProperty("kL1");
        
		line = StateManager.replaceVariables(line, (ActionContext) null);		
		
		String line2 = (String)getProperty("kL2");
        
		line2 = StateManager.replaceVariables(line2, (ActionContext) null);				

        return "Remove lines from <"+line+"> to (including) <"+line2+"> "+" from file '" + path + "'";
    }
    
    /* pane */
    @Override
    public final Pane buildPane(int paddingTop, int paddingRight, int paddingBottom, int paddingLeft, int height) {
    	
        // Built once and reused; the two text fields and the path field write edits directly into
        // kL1, kL2 and kF.
        if (settingRow != null) {
        	return settingRow;
        }

        settingRow = new SettingRow(this);
        settingRow.addPrimaryLabel(1, Messages.getMessage("RemoveLineFromFileAction.label_remove_line"));

        settingRow.addTextField(2, (String)getProperty("kL1"), (value) -> {
        	setValue("kL1", (String)value);
        });

        settingRow.addPrimaryLabel(2, Messages.getMessage("RemoveLineFromFileAction.label_to_including"));

        settingRow.addTextField(2, (String)getProperty("kL2"), (value) -> {
        	setValue("kL2", (String)value);
        });
        
        settingRow.addPrimaryLabel(2, Messages.getMessage("FileGetLineToValueAction.label_from_File"));
        
        ArrayList exts = new ArrayList();
        exts.add("*.*");        
        settingRow.addPathField(3, (String)getProperty("kF"), exts, (value) -> {
        	setValue("kF", (String)value);
        }, 1);        
        
        return settingRow;
    }    
}
