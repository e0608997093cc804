/*
 * Lets the user drag the right edge of the action panel to resize it, with one handler for moved,
 * exited, pressed, dragged and released mouse events. Moving into the right edge switches the
 * cursor to a resize arrow. A drag with that cursor changes the width by the pointer's horizontal
 * travel, and release saves the width to Pref.
 */
package app.core.actions;

import app.core.utilities.Pref;
import app.state.DesktopUtils;

import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;

final class PanelResizeHandler implements EventHandler<MouseEvent> {
	private TouchActionPanel panel;
	private Cursor cursor;
	private double startWidth;
	private double lastScreenX;
	private double deltaX;

	PanelResizeHandler(TouchActionPanel touchactionpanel)
	{
		super();
		cursor=Cursor.DEFAULT;
		startWidth=0.0D;
		lastScreenX=0.0D;
		deltaX=0.0D;
		panel=touchactionpanel;
		}
	
	@Override
	public final void handle(
			MouseEvent mouseevent
			)
	{
		EventType eventtype;
		double x;
		double width;
		eventtype=mouseevent.getEventType();
		x=(mouseevent.getSceneX()
				- panel.localToScene(panel.getBoundsInLocal()).getMinX());
		width=panel.getWidth();
		// lastScreenX is updated on every event, so deltaX is the horizontal screen movement since
		// the previous handled event of any type. For example, a drag from screen x 500 to 510
		// gives +10.
		deltaX=-(lastScreenX-mouseevent.getScreenX());
		lastScreenX=mouseevent.getScreenX();
		// the right 4 pixels of the panel act as a resize handle
		if(MouseEvent.MOUSE_MOVED.equals(eventtype))
		{
			if(x > (width-4D))
				cursor=Cursor.E_RESIZE;
			else
				cursor=Cursor.DEFAULT;
			panel.setCursor(cursor);
		}
		else if(MouseEvent.MOUSE_EXITED.equals(eventtype)
				|| MouseEvent.MOUSE_EXITED_TARGET.equals(eventtype)
				)
		{
			panel.setCursor(Cursor.DEFAULT);
		}
		else if(MouseEvent.MOUSE_PRESSED.equals(eventtype))
		{
			startWidth=panel.getWidth();
		}
		else if(MouseEvent.MOUSE_DRAGGED.equals(eventtype))
		{
			// cursor only changes on MOUSE_MOVED. JavaFX sends drag events rather than move events
			// while a button is held, so a drag that began on the edge keeps resizing.
			if(!Cursor.DEFAULT.equals(cursor)
					&& cursor.equals(Cursor.E_RESIZE)
					)
			{
					// startWidth accumulates from the width at press time. For example, 300 plus
					// three 10-pixel steps gives 330, which is then passed to DesktopUtils.clamp
					// with 250 and 600.
					startWidth=startWidth+deltaX;
					startWidth=DesktopUtils.clamp(
							250D,
							startWidth,
							600D
							);
					// Setting max, min and pref to the same value pins the panel to exactly that
					// width.
					panel.setMaxWidth(startWidth);
					panel.setMinWidth(startWidth);
					panel.setPrefWidth(startWidth);
			}
		}
		else if(MouseEvent.MOUSE_RELEASED.equals(eventtype))
		{
			// The width is saved on every release, wherever the press was. When no resize
			// happened, startWidth still holds the width at press time, and it is truncated to
			// int.
			Pref.getInstance().setPanelWidth(
					panel.built,
					(int)startWidth
					);
		}
		}
}
