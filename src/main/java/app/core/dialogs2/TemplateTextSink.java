/*
 * Forwards each text this sink receives, unchanged, to the setting's ValueListener.
 */
package app.core.dialogs2;

import app.core.editor.TextSink;

final class TemplateTextSink implements TextSink {
	private final ValueListener listener;
	
	TemplateTextSink(SettingRow settingrow,ValueListener valuelistener)
	{
		super();
		listener=valuelistener;
	}
	@Override
	public final void accept(
			String text
			)
			{
		listener.onValueChanged(text);
			}
}
