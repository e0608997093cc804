package app.core.dialogs2;

import app.core.editor.TextSink;

final class EClosure8 implements TextSink {
	private final ValueListener listener;
	
	EClosure8(SettingRow settingrow,ValueListener valuelistener)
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
