/*
 * Defines a trigger, not a runnable step, that matches file-change events against one configured
 * path. evaluate resolves variables in filePath and compares the result, ignoring case, with the
 * absolute path of a FileTarget binding; it returns 1 on a match and 2 otherwise, and execute does
 * nothing. createView builds an editable path field with a file-picker button. Both the picker and
 * typing write straight back into filePath, which toJson and deserialize persist under KEY_FP.
 */
package app.filechange.action;

import app.core.actions.Action;
import app.core.binding.Binding;
import app.core.connection.ClientConnection;
import app.core.editor.TextFieldWithButton;
import app.core.render.colors.ColorLookup;
import app.core.model.ActionContext;
import app.core.model.Page;
import app.core.utilities.Pref;
import app.filechange.model.FileTarget;
import app.frames.Messages;
import app.state.ColorUtil;
import app.state.StateManager;

import java.awt.Color;
import java.io.File;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import org.json.JSONObject;

public class OnFileChangeAction extends Action {


	/**
	 * The static block fills this set once, at class load, with the codes 0, 1 and 3.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(3);

	}

	private String filePath = "";


	public OnFileChangeAction() {
		super();
		set("link_ref", "when_file_changes");
	}



	@Override
	public final void execute(ActionContext context) {

	}

	// Returns 1 when the changed file is the configured one, 2 otherwise
	@Override
	public final int evaluate(Binding objClass, Page objPage, int xx, int yy, ActionContext context, ClientConnection connection) {

		// Any binding that is not a FileTarget, null included, falls through to 2.
		if (objClass instanceof FileTarget) {
			final FileTarget fileTarget = (FileTarget) objClass;
			// The path is resolved on every call, so variables follow the current context. The
			// match ignores case, so a configured "/data/Report.txt" matches a change to
			// "/DATA/report.txt".
			final String filePathFinal = StateManager.replaceVariables(filePath, context);
			if (fileTarget != null) {
				if (filePathFinal.equalsIgnoreCase(fileTarget.getFile().getAbsolutePath())) {
					return 1;
				}
			}
		}

		return 2;
	}


	@Override
	public final String serialize() {
		return toJson().toString();
	}

	@Override
	public final JSONObject toJson() {

		// Only the type and the path are written: this JSON has no kIEn entry, and deserialize
		// reads only KEY_FP, leaving filePath as it is when that key is absent.
		JSONObject jout = new JSONObject();
		jout.put("KEY_TYPE", "ON_FILE_CHANGE");
		jout.put("KEY_FP", filePath);
		return jout;
	}

	@Override
	public final void deserialize(String working) {
		final JSONObject object = new JSONObject(working);

		if (object.has("KEY_FP")) {
			filePath = object.getString("KEY_FP");
		}
	}

	@Override
	public final String getDescription() {
		return new StringBuilder().append("[").append(getDisplayName()).append("]").append(" ")
				.append(getDetails()).toString();
	}

	@Override
	public final String getDisplayName() {
		return "When file changes";
	}

	@Override
	public final String getDetails() {
		// With empty details, getDescription returns "[When file changes] " with a trailing space.
		return "";
	}

	@Override
	public final Color getBackgroundColor() {
		return ColorLookup.background(0);
	}

	@Override
	public final Color getForegroundColor() {
		return ColorLookup.foreground(0);
	}

	@Override
	public final boolean isRunnable() {
		return false;
	}

	@Override
	public final boolean isTrigger() {
		return true;
	}

	@Override
	public final String getType() {
		return "ON_FILE_CHANGE";
	}

	public final String getFilePath() {
		return filePath;
	}

	public final void setFilePath(final String filePath) {
		this.filePath = filePath;
	}


	/**
	 * Package-visible handle to the path editor, replaced on every createView call; the picker
	 * handler and text listener read this field when they fire, so they act on the most recently
	 * created editor.
	 */
	TextFieldWithButton pathField;
	@Override
	public final Pane createView(int width, int padding, int padding_left, int padding_right, int padding_bottom) {

		final String bgCol = ColorUtil.toHex(ColorLookup.background(0));
		final String fgCol = ColorUtil.toHex(ColorLookup.foreground(0));

		final HBox box = new HBox(0);


		final Label prefix = new Label(Messages.getString("OnFileChangesEvent.prefix_file"));
		prefix.setStyle(

				new StringBuilder()
				.append("-fx-background-color: ").append(bgCol)
				.append(";-fx-background-radius: 10 0 0 0;")
				.append("-fx-pref-height: 36px;")
				.append("-fx-padding: 0 0 0 20;")
				.append("-fx-text-fill: #ffffff;")


				.toString()


				);


		box.getChildren().add(prefix);


		final StackPane wrapStack = new StackPane();
		wrapStack.setStyle(

				new StringBuilder()
				.append("-fx-background-color: ").append(bgCol)
				.append(";\t-fx-pref-height: 36px;")
				.append("-fx-padding: 0 10 0 10;")
				.append("-fx-background-radius: 0 0 0 0;")
				.append("-fx-text-fill: #ffffff;")

				.toString()

				);


		pathField = new TextFieldWithButton(				new EventHandler<ActionEvent>() {

			public void handle(final ActionEvent e) {

				final FileChooser fileChooser = new FileChooser();
				fileChooser.setTitle("Open file");
				fileChooser.getExtensionFilters().addAll(
						new ExtensionFilter("All files", "*.*")
						);

				{
					// The dialog starts in the last remembered directory only when that preference
					// is non-empty and the directory still exists.
					final String lastDir = Pref.getInstance().getLastDirectory();
					if ((lastDir.isEmpty()==false)) {
						final File f = new File(lastDir);
						if (f.exists()) fileChooser.setInitialDirectory(f);
					}
				}

				// showOpenDialog returns null when the dialog is cancelled, which leaves the path
				// and the remembered directory untouched.
				final File selectedFile = fileChooser.showOpenDialog(null);
				if (selectedFile != null) {

					// On a pick, the field text and filePath both get the absolute path, the
					// parent directory is saved for the next dialog, and notifyChanged reports the
					// edit with changeCode.
					pathField.setInputText(selectedFile.getAbsolutePath());
					setFilePath(selectedFile.getAbsolutePath());

					if (selectedFile.getParent() != null) {
						Pref.getInstance().setLastDirectory(selectedFile.getParent());
					}

					notifyChanged(changeCode);

				}
			}
		}, "...");

		pathField.setColors(fgCol, bgCol);
		pathField.setInputText(filePath);
		pathField.adjustInput();
		// The listener is added after the initial setInputText, so only later edits, typed or
		// picked, write through to filePath and re-adjust the input.
		pathField.getInput().textProperty().addListener((obs, oldPath, newPath) -> {
			setFilePath(newPath);
			pathField.adjustInput();
		});

		wrapStack.getChildren().add(pathField);
		box.getChildren().add(wrapStack);

		final Label postfix = new Label(Messages.getString("OnFileChangesEvent.postfix"));
		postfix.setStyle(

				new StringBuilder()
				.append("-fx-background-color: ").append(bgCol)
				.append(";-fx-background-radius: 0 10 0 0;")
				.append(" -fx-pref-height: 36px;")
				.append("-fx-padding: 0 10 0 0;")
				.append("-fx-text-fill: #ffffff;")

				.toString()

				);


		box.getChildren().add(postfix);

		// All three pieces share the same margins so the prefix, path field and postfix line up as
		// one 36px bar, with the rounded top-left and top-right corners on the outer labels.
		HBox.setMargin(prefix, new Insets(padding,0,padding_left,0));
		HBox.setMargin(postfix, new Insets(padding,0,padding_left,0));
		HBox.setMargin(wrapStack, new Insets(padding,0,padding_left,0));


		return box;
	}








}
