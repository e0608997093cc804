/*
 * Counts the lines of a file whose path may contain variables and writes the count, as a decimal
 * string, into a chosen value. The path is held in property kF and the target value in kS as a
 * GlobalState JSON string. execute resolves the path, checks that the file exists, parses kS and
 * counts the lines. It then writes into the ActionContext for keys containing "$local{" and into
 * the StateRegistry otherwise. Any failing step logs a message and returns without writing
 * anything, and buildPane builds a cached settings row whose path field and value picker write
 * back into kF and kS.
 */
package app.modules.actions.file;

import app.base.MainStage;
import app.core.dialogs2.SettingRow;
import app.core.actions.Action;
import app.core.model.ActionContext;
import app.core.editor.ClickListener;
import app.core.editor.DropdownField;
import app.core.logging.Logger;
import app.core.states.StateRegistry;
import app.core.view.RendererFactory;
import app.frames.Messages;
import app.custom.state.dialog.PickerDialog;
import app.custom.state.model.GlobalState;
import app.state.ColorUtil;
import app.state.DesktopUtils;
import app.state.FileUtils2;
import app.state.StateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class FileLineCountAction extends Action {

	public static String actionType = "FILEIO_FILE_LINE_COUNT";
	/**
	 * Filled once by the static initializer with four integer codes and not changed by this class
	 * afterwards.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN;	
	/**
	 * Button returned by addActionButton in buildPane; the picker callback writes the chosen
	 * value's label into it, so it is assigned before the button can be clicked.
	 */
	private DropdownField valueField = null;
	
	
	static {  	
   		IS_ALLOWED_IN = new HashSet<>();
   		IS_ALLOWED_IN.add(0);
   		IS_ALLOWED_IN.add(1);
   		IS_ALLOWED_IN.add(5);
   		IS_ALLOWED_IN.add(4);
    }

	public FileLineCountAction() {

		super();
		// These properties identify the action and its menu entry; kColorIndex 6 is read again by
		// the picker in buildPane to colour the dialog.
		setProperty("kActionType", actionType);
		setProperty("kName", "Get File Line Count");
		setProperty("kMN", Messages.getMessage("TouchObjectFrame.MenuItem_file_line_count_to_value"));
		setProperty("kCI", 16);
		setProperty("kColorIndex", 6);
        setProperty("kIsEvent", false);
        setProperty("kIsEdit", false);
        setProperty("kIsOnHoldReady", false);
        setProperty("link_ref", "get_file_line_count");
        setProperty("orderNr", 6);
        
        setDefault("kF", ""); // path to the file
        setDefault("kS", ""); // the value to store the line count in
	}

    @Override
	public final void execute(ActionContext aContext) {
    	
		// The null or empty check runs on the raw kF text before variables are replaced.
		String path = (String)getProperty("kF");
		
		if (path != null && !path.isEmpty()) {
			
			path = StateManager.replaceVariables(path, aContext);
			
			File f = new File(path);
			
			if (f.exists() == false) {				
				Logger.getInstance().log("File Input/Output", "Cannot retrieve line count from file if the file does not exist, skipping action");
				return;
			}
			
			//retrieve the state configuration
			GlobalState state;
			try {
				// Any exception while parsing kS ends the action before the file is read, so no
				// count is computed without a target.
				state = GlobalState.parse((String)getProperty("kS"));
			} catch (Exception e) {
				Logger.getInstance().log("State System", "Cannot retrieve line count from file and store it in a Value as the value can not be retrieved");
				return;
			}
			
			// count the lines
			final int lineCount = FileUtils2.countLines(path);
			
			// countLines reports failure as -1; any other result, including 0, is stored.
			if (lineCount == -1) {
				Logger.getInstance().log("State System", "Cannot retrieve line count from file due to an unknown error");
				return;
			}
			
			// is there a local state parameter to set?
			if (state.getKey().contains("$local{")) {
				if (aContext == null) {
					aContext = new ActionContext();
				}
				aContext.put(state.getKey(), lineCount+"");
				
			} else {
				StateRegistry.getInstance().setState(state.getKey(), lineCount+"");
			}

		} else {
			Logger.getInstance().log("File Input/Output", "Cannot retrieve line count from file if it is not set, skipping action");
		}
    }
    
    @Override
    public final String describe() {
    
    	// The path is shown as the raw kF text without resolving variables, and the target falls
    	// back to "unknown" when kS cannot be parsed.
    	String path = (String)getProperty("kF");
        
    	String storeName = "unknown";
    	try {
			GlobalState state = GlobalState.parse((String)getProperty("kS"));
			storeName = state.getLabel();
		} catch (Exception e) {	}
        

        return "Retrieve line count from file '"+path+"' and store in "+storeName;
    }
    
    /* pane */
    @Override
    public final Pane buildPane(int paddingTop, int paddingRight, int paddingBottom, int paddingLeft, int height) {
    	
        // The row is built once and reused on later calls, so the closures below stay bound to
        // this instance.
        if (settingRow != null) {
        	return settingRow;
        }
        
        //retrieve the state configuration
		GlobalState state = null;
		// A parse failure leaves state null, so the value button starts with an empty label.
		try {
			state = GlobalState.parse((String)getProperty("kS"));
		} catch (Exception e) { }

        settingRow = new SettingRow(this);
        settingRow.addPrimaryLabel(1, Messages.getMessage("FileLineCountAction.label_get_line_count_from_file"));
        
        ArrayList exts = new ArrayList();
        exts.add("*.*");        
        settingRow.addPathField(2, (String)getProperty("kF"), exts, (value) -> {
        	setValue("kF", (String)value);
        }, 1);

        settingRow.addPrimaryLabel(2, Messages.getMessage("FileGetLineToValueAction.label_and_store_it_in_value"));
        
        String label = "";
        if (state != null) {
        	label = state.getLabel();
        }
        
        valueField = settingRow.addActionButton(3, label, (ClickListener)(e) -> {
        	
        	/* closure */
        	FileLineCountAction self = this;
        	
        	String bgCol = ColorUtil.toHex(RendererFactory.ColorLookup.getBackgroundColor(((Integer)self.getValue("kColorIndex")).intValue()));
        	String fgCol = ColorUtil.toHex(RendererFactory.ColorLookup.getTextColor(((Integer)self.getValue("kColorIndex")).intValue()));        	
        	        	        	
        	// Picking a value serializes its state to JSON into kS, shows its label on the button
        	// and calls notifyChanged so listeners see the edit.
        	PickerDialog dlg = new PickerDialog(400, 400, bgCol, fgCol, true, (selection) -> {

				setValue("kS", selection.getState().toJsonObject().toString());

	        	String pickedLabel = selection.getState().getLabel();
	        	valueField.setText(pickedLabel);
	        	
		        notifyChanged(changeCode);
			});
        	
        	DesktopUtils.positionDialog(dlg, 400, self.valueField);
        	
        	dlg.initOwner(MainStage.instance);
        	dlg.show();        	
        });
        
        return settingRow;
    }
    
    
    // checks if the state that was picked is mapping to this action
    public final boolean matchesFile(GlobalState state) {
    	
    	try {
    		// Only the keys are compared, ignoring case; any exception, including a kS that fails
    		// to parse or a null argument, yields true rather than false.
    		GlobalState myState = GlobalState.parse((String)getProperty("kS"));
    		
    		if (myState.getKey().equalsIgnoreCase(state.getKey()) == false) {
    			return false;
    		}
    		    		
    		return true;
    	} catch (Exception e) {
    		return true;
    	}
    }
    
    public final GlobalState getStoredFile() {
    	
    	try {
    		// Returns null instead of throwing when kS cannot be parsed.
    		return GlobalState.parse((String)getProperty("kS"));
    	} catch (Exception e) {
    		return null;
    	}
    }
    
    public final void setStoredFile(GlobalState state) {
   		// Overwrites kS with the state's JSON form, the same format the picker in buildPane
   		// writes.
   		setValue("kS", state.toJsonObject().toString());
    }
}
