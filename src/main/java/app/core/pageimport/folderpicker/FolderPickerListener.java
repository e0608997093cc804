/*
 * Callback pair through which the folder picker reports a cancel or an import result.
 */
package app.core.pageimport.folderpicker;

import app.core.model.ImportResult;

public interface FolderPickerListener {
	void onCancel();

	void onResult(ImportResult result);
}
