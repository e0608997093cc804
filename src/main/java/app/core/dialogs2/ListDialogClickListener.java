/*
 * Opens the shared list dialog when a dropdown field is clicked, passing it the stored items and
 * listener along with the row's colours.
 */
package app.core.dialogs2;

import app.core.editor.ClickListener;
import app.core.editor.DropdownField;

import java.util.ArrayList;

final class ListDialogClickListener implements ClickListener {
	private final ArrayList items;
	private final ValueListener listener;
	private SettingRow row;
	
	ListDialogClickListener(SettingRow settingrow,ArrayList list,ValueListener valuelistener)
	{
		super();
		row=settingrow;
		items=list;
		listener=valuelistener;
	}
	
	@Override
	public final void onClick(DropdownField field) {
		// backColor and fieldColor are read from the row at each click, so colour changes made
		// after construction are used.
		SettingRow.openListDialog(field,items,listener,row.backColor,row.fieldColor);
		
	}
}
