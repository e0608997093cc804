/*
 * Conditional node that tests a file in one of three comparison modes: whole-content equality
 * ignoring case (mode 1, also the fallback for any other code), substring containment (2) or
 * existence (3). filePath, fileAction and textValue hold the condition. They round-trip through
 * toJson and fromJson and are edited through the pane from buildPane and through the listener
 * classes in this package, which reach into the package-private fields. matches resolves variables
 * against the given context and returns the verdict, while execute does nothing. The updating flag
 * is raised during release so IfFileComboListener ignores events raised while the combo is torn
 * down.
 */
package app.modules.actions.file;

import app.core.actions.Action;
import app.core.actions.base.ActionNodeBuilder;
import app.core.model.ActionContext;
import app.core.editor.InsertableField;
import app.core.editor.TagEditor;
import app.core.editor.TagEditor2;
import app.core.editor.TextFieldWithTwoButtons;
import app.core.view.RendererFactory;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.state.ColorUtil;
import app.state.FileUtils2;
import app.state.StateManager;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;
import javafx.geometry.Insets;

import org.json.JSONObject;

public class IfFileAction extends Action {
	
	/**
	 * Filled with four integer codes by the static block and left unchanged here.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN;
	
	static {  	
		IS_ALLOWED_IN = new HashSet<>();
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}	
	
	/**
	 * Localized mode labels loaded once in the static block further down; labelFor and
	 * modeFromLabel map between them and the numeric codes.
	 */
	private static final String equalLabel;
	private static final String containsLabel;
	static final String existsLabel;
	
	private String filePath = "";
	/**
	 * Mode code: 1 equals, 2 contains, 3 exists; starts as 1.
	 */
	private int fileAction = 1;	
	private String textValue = "";
	
	/**
	 * buildPane creates either filePathField or filePathPicker, and either textValueField or
	 * textValueBox, depending on Pref.usesTagEditor; the other member of each pair stays null.
	 */
	TagEditor filePathField;
	private TextFieldWithTwoButtons filePathPicker;
	
	ComboBox<String> actionCombo;
	TagEditor2 textValueField;
	
	private InsertableField textValueBox;
	
	/**
	 * Raised by release while the combo is cleared; IfFileComboListener checks it and ignores
	 * events while it is true.
	 */
	AtomicBoolean updating = new AtomicBoolean(false);
	
	public IfFileAction() {
		this.setProperty("link_ref", "if_file");
	}
	
	@Override
	public final void release() {
		
		// Set before clearing so the combo's reaction to losing its items does not overwrite
		// fileAction or reach the combo after its reference is nulled; reset once teardown is
		// done.
		this.updating.set(true);

		if (this.actionCombo != null) {
			
			this.actionCombo.getItems().clear();
			// Dropping the cell factory and the reference lets go of the ComparisonModeCell
			// instances, which were built with this action.
			this.actionCombo.setCellFactory(null);
			this.actionCombo = null;
			
		}
		super.release();
		
		this.updating.set(false);
	}
	
	static {
		
		equalLabel = Messages.getMessage("IfFileAction.action_file_contents_equal");
		containsLabel = Messages.getMessage("IfFileAction.action_file_contains");
		existsLabel = Messages.getMessage("IfFileAction.action_file_exists");
	}
	
	@Override
	public final boolean isLocalOnly() {
    	return false;
   	}
		
	@Override
	public final void execute(ActionContext aContext) { }
		
	@Override
	public final String serialize() { return this.toJson().toString(); }
	
	@Override
	public final JSONObject toJson() {

		JSONObject obj = new JSONObject();
		// KEY_TYPE tags the JSON with this action's type; fromJson does not read it back.
		obj.put("KEY_TYPE", "IF_FILE_ACTION");
		obj.put("kIEn", this.isEnabled());
		obj.put("KEY_FP", this.filePath);
		obj.put("KEY_FA", this.fileAction);
		obj.put("KEY_TV", this.textValue);
		
		return obj;
	}
	
	@Override
	public final void fromJson(String json) {
		
		// Missing keys leave the current field values in place, so a partial object only overrides
		// what it contains; malformed JSON makes the JSONObject constructor throw.
		JSONObject obj = new JSONObject(json);
		
		if (obj.has("KEY_FP")) {
			this.filePath = obj.getString("KEY_FP");
		}		
		if (obj.has("KEY_FA")) {
			this.fileAction = obj.getInt("KEY_FA");
		}		
		if (obj.has("KEY_TV")) {
			this.textValue = obj.getString("KEY_TV");
		}
		if (obj.has("kIEn")) {
			// Enabled is only changed when kIEn is present, and defaults to true if its value
			// cannot be read as a boolean.
			this.setEnabled(obj.optBoolean("kIEn", true));
		}
		
	}
	
	@Override
	public final String getDescription() {
		// Example: path /tmp/a.txt in mode 2 with text foo gives "[If file statement] /tmp/a.txt",
		// then the contains label, then "foo"; the path is resolved but the text is shown raw.
		return "["+this.getTitle() + "] " + this.resolvePath() + " " + labelFor(this.fileAction) + " " + this.textValue;		
	}
	
	@Override
	public final String getTitle() {
		return "If file statement";
	}
	
	@Override
	public final String getDetails() {
		return this.resolvePath();
	}

	public final String resolvePath() {
		// Resolves with a null context, unlike matches, which passes the running context.
		return StateManager.replaceVariables(this.filePath, (ActionContext) null);	
	}

	public final void setFilePath(String _path) {
		this.filePath = _path;
	}
	
	public final void setFileAction(int _enum) {
		this.fileAction = _enum;
	}
	
	private String resolveText(ActionContext aContext) {
		return StateManager.replaceVariables(this.textValue, aContext);
	}

	public final void setTextValue(String _text) {
		this.textValue = _text;
	}	


	/* colors */
	@Override
	public final Color getBackgroundColor() {
		
		return RendererFactory.ColorLookup.getBackgroundColor(6);		
	}

	@Override
	public final Color getTextColor() {
		
		return RendererFactory.ColorLookup.getTextColor(6);
	}	
	
	/**
	 * Any code other than 2 or 3 maps to the equality label, in step with the default branch in
	 * matches.
	 */
	private static String labelFor(int code) {
		
		switch (code) {
		case 2:
			return containsLabel;
		case 3:
			return existsLabel;
		case 1:
		default:
			return equalLabel;
		}
	}

	/**
	 * Unknown labels fall back to 1. Example: mode 7 is shown as the equality label, and once that
	 * label comes back through the combo it is stored as 1.
	 */
	static int modeFromLabel(String label) {
	
		if (label.equalsIgnoreCase(containsLabel)) return 2;
		if (label.equalsIgnoreCase(existsLabel)) return 3;
		
		return 1;
	}	
	
	public final boolean matches(ActionContext aContext) {
		
		// The path is resolved once here for the existence check and again for each read below.
		File f = new File(StateManager.replaceVariables(this.filePath, aContext));
				
		boolean ret = false;
		String value;
		
		switch (this.fileAction) {
			case 2:
	    		
	    		value = "";
	    		
	    		try {
	    			// A read failure is treated as empty content rather than an error, so the test
	    			// then runs against an empty string.
	    			value = FileUtils2.readFile(StateManager.replaceVariables(this.filePath, aContext), Charset.forName("UTF-8"));
	    		} catch (IOException e) {
	    			value = "";
	    		}
	    		
	    		// Case-sensitive, unlike the equality mode below. Example: content "Hello"
	    		// contains "ell" but not "ELL".
	    		ret = value.contains(resolveText(aContext));
	    			    		
				break;
				
			case 3:
			
				ret = f.exists();
				
				break;
				
			case 1:
			default:
				
				value = "";
	    		
	    		try {
	    			value = FileUtils2.readFile(StateManager.replaceVariables(this.filePath, aContext), Charset.forName("UTF-8"));
	    		} catch (IOException e) {
	    			value = "";
	    		}
	    		
	    		// Compares the entire file content, ignoring case, so "abc" does not match a file
	    		// holding "abc" followed by a newline.
	    		ret = value.equalsIgnoreCase(resolveText(aContext));
	    		
				break;	
		}
		
		return ret;		
	}
	
	@Override
	public final Node createNode() {

		return new ActionNodeBuilder(this).withBackground().withBorder().build();
	}
	
	@Override
	public final Pane buildPane(int paddingTop, int paddingRight, int paddingBottom, int paddingLeft, int height) {
		
		IfFileAction self = this;
		
		String backgroundColor = ColorUtil.toHex(this.getBackgroundColor());
		String textColor = ColorUtil.toHex(this.getTextColor());		
		
	    // The pane is built once and cached in rootBox; later calls return it whatever padding is
	    // passed.
	    if (this.rootBox != null) {
	    	return this.rootBox;
	    }	
	    
	    HBox divBox = new HBox(0);
	    
	    //first the "if" prefix label
	    Label adapterLabel = new Label(Messages.getMessage("IfFileAction.prefix_if_file"));
	    adapterLabel.setStyle("-fx-background-color: "+backgroundColor+";"
	    						+ "-fx-background-radius: 10 0 0 0;"
	    						+ "-fx-pref-height: 36px;"
	    						+ "-fx-padding: 0 10 0 20;"
	    						+ "-fx-text-fill: #ffffff;");
	    divBox.getChildren().add(adapterLabel);

	    //second - the file path
	    StackPane fileBox = new StackPane();
	    fileBox.setStyle("-fx-background-color: "+backgroundColor+";"
							+ "\t-fx-pref-height: 36px;"
							+ "-fx-padding: 0 10 0 10;"
							+ "-fx-background-radius: 0 0 0 0;"
							+ "-fx-text-fill: #ffffff;");
		
		// Path editor choice: a TagEditor driven by IfFileBrowseListener, or a text field with a
		// browse button handled inline below.
		if (Pref.getInstance().usesTagEditor()) {
			
			this.filePathField = new TagEditor(new IfFileBrowseListener(this), "...");
			this.filePathField.setColors(textColor, backgroundColor);
			this.filePathField.setText(self.filePath);
			
			fileBox.getChildren().add(this.filePathField);
		} else {
		
		
			// The browse handler opens a chooser at the last used folder when it still exists,
			// writes the chosen absolute path to both the field and filePath, and remembers the
			// parent folder; notifyChanged runs even when the dialog is cancelled.
			this.filePathPicker = new TextFieldWithTwoButtons((e) -> {
				
				// open a file picker dialog				
				final String lastFolder = Pref.getInstance().getLastFolder();				
				FileChooser fc = new FileChooser();
				fc.setTitle(Messages.getMessage("IfFileAction.open_file"));
				fc.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("All files", "*.*"));
				
				File aFolder = new File(lastFolder);
				
				if (aFolder.exists() == true) {
					fc.setInitialDirectory(aFolder);		
				}
				
				File selectedFile = fc.showOpenDialog(null);
				if (selectedFile != null) {
					this.filePathPicker.setInputText(selectedFile.getAbsolutePath());
					self.filePath = selectedFile.getAbsolutePath();
					
					//set the last folder
					Pref.getInstance().setLastFolder(selectedFile.getParent());
				}
				
				this.notifyChanged(self.changeCode);			
				
			}, "...");
			this.filePathPicker.setColors(textColor, backgroundColor);
			this.filePathPicker.setInputText(self.filePath);
			
			// Typing updates filePath directly; the guard skips events where the text did not
			// actually change.
			this.filePathPicker.getInput().textProperty().addListener((_observable, _oldVal, _newVal) -> {
		    
		    	if (_oldVal.equals(_newVal) == false) {
		    		
					self.filePath = _newVal;
					
					this.filePathPicker.resizeInput();
					this.notifyChanged(self.changeCode);					
		    	}
			});	
			
			// Resizing is deferred with runLater so it runs after the current event handling, once
			// the field has been added to the box.
			Platform.runLater(() -> { this.filePathPicker.resizeInput(); });
			
			fileBox.getChildren().add(this.filePathPicker);		
			
		}
		divBox.getChildren().add(fileBox);
		

	    //third - the comparison mode
	    StackPane actionStack = new StackPane();
	    actionStack.setStyle("-fx-background-color: "+backgroundColor+";"
							+ "\t-fx-pref-height: 36px;"
							+ "-fx-padding: 0 10 0 10;"
							+ "-fx-text-fill: #ffffff;");
	    
		//combo box - lists the comparison modes
		this.actionCombo = new ComboBox<String>();
		// The handler is attached before the items and initial value are set, so the setValue
		// below may reach IfFileComboListener, which stores modeFromLabel of that label; for codes
		// 1 to 3 this is the same code.
		this.actionCombo.setOnAction(new IfFileComboListener(this));
		this.actionCombo.getItems().add(equalLabel);
		this.actionCombo.getItems().add(containsLabel);
		this.actionCombo.getItems().add(existsLabel);
		this.actionCombo.setStyle("-fx-background-color: "+textColor+";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;-fx-font-size: 13px;");

		this.actionCombo.setCellFactory((param) -> {
			
			return new ComparisonModeCell(self, textColor);
		});			
		
		this.actionCombo.setValue( labelFor(this.fileAction) );
		
		actionStack.getChildren().add(this.actionCombo);
		divBox.getChildren().add(actionStack);
		

	    //fourth - the text to compare the file with
		StackPane comparisonStack = new StackPane();
		comparisonStack.setStyle("-fx-background-color: "+backgroundColor+";"
						    				+ "\t-fx-pref-height: 36px;"
						    				+ "-fx-padding: 0 10 0 10;"
						    				+ "-fx-background-radius: 0 10 10 0;"
						    				+ "-fx-text-fill: #ffffff;");		
			
		if (Pref.getInstance().usesTagEditor()) {
			
			this.textValueField = new TagEditor2(new IfFileTextListener(this));
			this.textValueField.setColors(textColor, backgroundColor);
			this.textValueField.setText(this.textValue);
			// The comparison text is hidden in exists mode, where matches does not use it;
			// IfFileComboListener toggles this later.
			this.textValueField.setVisible(this.fileAction != 3);
			
			comparisonStack.getChildren().add(this.textValueField);			
		} else {
		
		    this.textValueBox = new InsertableField();
		    this.textValueBox.setColors(textColor, backgroundColor);
		    this.textValueBox.setText(self.textValue);
		    	    
		    // Updates textValue and refits the field width whenever the text actually changes.
		    this.textValueBox.getInput().textProperty().addListener((_observable, _oldVal, _newVal) -> {
		    
		    	if (_oldVal.equals(_newVal) == false) {
		    		
			    	self.textValue = _newVal;

			    	this.textValueBox.fitInputWidth();
		    	}
			});
			
			Platform.runLater(() -> { this.textValueBox.fitInputWidth(); });
			    			    
			comparisonStack.getChildren().add(this.textValueBox);
		}
		
		divBox.getChildren().add(comparisonStack);		
		
		this.rootBox = divBox;
		
		// set margins based on passed in values
		HBox.setMargin(adapterLabel, new Insets(paddingRight, 0, paddingBottom, 0));
		HBox.setMargin(actionStack, new Insets(paddingRight, 0, paddingBottom, 0));
		HBox.setMargin(fileBox, new Insets(paddingRight, 0, paddingBottom, 0));
		HBox.setMargin(comparisonStack, new Insets(paddingRight, 0, paddingBottom, 0));
		
		return this.rootBox;
	}	
	
}
