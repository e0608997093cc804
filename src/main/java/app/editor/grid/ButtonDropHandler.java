/*
 * Handles drops onto one cell of the button grid, the cell fixed by the row and column given at
 * construction. A dropped image path, once the user confirms, is imported into the images
 * directory and set as the icon of a copy of that cell's control, and the copy then replaces the
 * cell. A dropped premade-control id opens a setup window instead. Its callback fills the user's
 * option values into the premade JSON, builds a button from it and applies it to the grid at this
 * position, then refreshes the current tab.
 */
package app.editor.grid;

import app.base.MainStage;
import app.core.dialogs2.AppPaths;
import app.core.actions.Action;
import app.core.dialogs.AlertHelper;
import app.core.editor.DropHandler;
import app.core.logging.Logger;
import app.core.model.ButtonConfig;
import app.core.model.GridPosition;
import app.core.pages.PageNode;
import app.core.pages.PageOption;
import app.core.pages.PremadeControls;
import app.core.pages.setup.ButtonSetupWindow;
import app.frames.Messages;
import app.touchobject.frame.GroupBlockNode;

import com.google.common.io.Files;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import net.coobird.thumbnailator.Thumbnails;

import org.json.JSONObject;

/**
 * Handle drag'n drop into the grid pane.
 */
final class ButtonDropHandler implements DropHandler {

	/**
	 * Grid whose page supplies the control at row/column and which receives the result.
	 */
	private ButtonGridPane grid;

	private final int row;
	private final int column;

	ButtonDropHandler(ButtonGridPane grid, int row, int column) {
		this.grid = grid;
		this.row = row;
		this.column = column;
	}

	@Override
	public void onFileDrop(String outcome) {
		// The check is contains on the lowercased path, so any path holding .png, .jpg or .gif in
		// any case passes, wherever in the path it appears.
		if (outcome.toLowerCase().contains(".png") || outcome.toLowerCase().contains(".jpg") || outcome.toLowerCase().contains(".gif")) {
			if (AlertHelper.confirm(Messages.get("MainFrame.Message_would_you_use_dropped_file_as_new_icon_image_for_button"))) {
				// apply to button
				ButtonConfig button = grid.page.getControl(row, column).copy(false);
				if (!outcome.contains(AppPaths.getImagesDirectory())) {
					// check the ending
					String newName = ".png";
					// .gif is checked last, so it overrides the other extensions, and only GIFs
					// skip scaling.
					boolean scale = true;
					if (outcome.toLowerCase().contains(".jpg")) {
						newName = ".jpg";
					}
					if (outcome.toLowerCase().contains(".gif")) {
						newName = ".gif";
						scale = false;
					}
					// The stored name is the current time in milliseconds plus the extension, e.g.
					// a dropped "Logo.JPG" becomes "<millis>.jpg".
					newName = new Date().getTime() + newName;
					String targetFile = AppPaths.getImagesDirectory() + File.separator + newName;
					// import the image, resized to 128x128 pixels
					try {
						if (scale) {
							// Thumbnailator's size fits the image within 128 by 128 keeping its
							// aspect ratio, and the ARGB type keeps transparency.
							Thumbnails.of(outcome).size(128, 128).imageType(BufferedImage.TYPE_INT_ARGB).toFile(targetFile);
						} else {
							// GIFs are copied as they are
							Files.copy(new File(outcome), new File(targetFile));
						}

					} catch (IOException e) {
						// ignore, can't import source image
					}

					// set the icon name to the button
					button.setIconName(newName);
					grid.setControl(row, column, button);
				}
			}
		}
	}

	@Override
	public void onPremadeDrop(String outcome) {
		int premadeId;
		try {
			// Surrounding whitespace is trimmed first, so " 12 " yields 12; any parse failure ends
			// the drop with a warning.
			premadeId = Integer.parseInt(outcome.trim());
		} catch (Exception ex) {
			Logger.getInstance().warn("Premade Controls", "Could not drop premade control. Id is corrupt.");
			return;
		}

		// An unknown id gives null and the drop ends with a warning.
		PageNode control = PremadeControls.getInstance().getButtonControl(premadeId);
		if (control == null) {
			Logger.getInstance().warn("Premade Controls", "Could not drop premade control. No matching ID found.");
			return;
		}

		final GridPosition position = new GridPosition(row, column);
		// The lambda runs only when the setup window calls it back with the target; show() at the
		// end just opens the window, so nothing reaches the grid before that.
		ButtonSetupWindow setup = new ButtonSetupWindow(control, position, target -> {
			String json = control.getJson().toString();
			// loop and set user controlled values
			for (PageOption opt : control.getOptions()) {
				// INT_STRING_LIST values replace the quoted key, dropping the quotes
				if (opt.getType().equalsIgnoreCase("INT_STRING_LIST")) {
					json = json.replace("\"" + opt.getKey() + "\"", opt.getValue());
				} else {
					// Other option types replace only the bare key, so the quotes stay:
					// {"s":"SPEED"} with key SPEED and value 5 becomes {"s":"5"}, while the
					// INT_STRING_LIST branch gives {"s":5}; every occurrence is replaced, in
					// option order.
					json = json.replace(opt.getKey(), opt.getValue());
				}
			}
			try {
				// Substituted values that break the JSON make this throw, which lands in the catch
				// below with a warning and an error dialog.
				JSONObject obj = new JSONObject(json);
				ButtonConfig button = ButtonConfig.fromJson(obj);
				button.bindTo(target);
				// After binding, group-block actions in both the main and the sub action lists are
				// applied to the target; other action types are left as they are.
				for (Action act : button.getActions()) {
					if (act instanceof GroupBlockNode) {
						((GroupBlockNode) act).applyTo(target);
					}
				}
				for (Action act : button.getSubActions()) {
					if (act instanceof GroupBlockNode) {
						((GroupBlockNode) act).applyTo(target);
					}
				}

				// keep the root action only when the target's settings are enabled, else drop both actions
				if (button.getRootNode() != null) {
					if (target.getDefaultButton().isShouldApply()) {
						((GroupBlockNode) button.getRootNode()).applyTo(target);
						((GroupBlockNode) button.getRootNode()).setDepth(1);
					} else {
						button.setAction(null);
						button.setSecondaryAction(null);
					}
				}

				// and then try to apply to grid
				if (grid.applyJson(button.toJson(false, false), position)) {
					// and refresh grid
					MainStage.instance.refreshCurrentTab(false);

					// see if this premade control has a description
					if (control.getDescription() != null && !control.getDescription().isBlank()) {
						// The description dialog appears only after applyJson reported success,
						// and only for a non-blank description.
						AlertHelper.showMessage(
								Messages.get("PremadeControls.title_premade_button_added"),
								control.getDescription()
						);
					}

				}
			} catch (Exception ex) {
				Logger.getInstance().warn("Premade Controls",
						"Could not create new button data with uservalues. " + ex.getMessage());
				AlertHelper.showMessage(Messages.get("Global.error"),
						Messages.get("PremadeControls.error_msg.button_failed_parsing_user_values"));
			}

		});
		setup.show();
	}
}
