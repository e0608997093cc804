package app.actions;

import app.core.actions.Action;
import app.core.actions.base.ActionNodeBuilder;
import app.core.model.ActionContext;
import app.core.view.RendererFactory;
import app.frames.Messages;
import app.plugins.input.events.MouseClickEvent;
import app.state.ColorUtil;
import app.state.EventBusHolder;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import org.json.JSONObject;

/**
 * Action to simulate mouse-clicking actions, either with {@link Robot} or by
 * posting a low-level click event.
 */
public final class MouseClickAction extends Action
{
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    private int duration = 0;
    private int mouseButton = 1024;
    private Point location = new Point(-1, -1);
    private boolean useCurrentPosition = false;
    private boolean doubleClick = false;
    private int method = 1;

    static
    {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public MouseClickAction()
    {
        setAttribute("link_ref", "mouse_click");
    }

    /**
     * Simulates a mouse click using either a high-level Java implementation,
     * or by posting a low-level click event.
     */
    @Override
    public final void execute(ActionContext actionContext)
    {
        if (this.method == 2)
        {
            Point position = getLocation2();

            int type = 0;

            if (doubleClick)
            {
                type = 9;
            }

            if (mouseButton == 1024)
            {
                type = 1;
            }

            if (mouseButton == 2048)
            {
                type = 2;
            }

            if (mouseButton == 4096)
            {
                type = 3;
            }

            EventBusHolder.getBus().post(new MouseClickEvent(position.x, position.y, type, useCurrentPosition));
        }
        else
        {
            Point position = getLocation2();

            Point oldPosition = MouseInfo.getPointerInfo().getLocation();

            try
            {
                Robot robot = new Robot();

                if (!useCurrentPosition)
                {
                    robot.mouseMove(position.x, position.y);
                }

                if (doubleClick)
                {
                    robot.mousePress(1024);
                    pause(50);
                    robot.mouseRelease(1024);
                    pause(50);
                    robot.mousePress(1024);
                    pause(50);
                    robot.mouseRelease(1024);
                }
                else
                {
                    robot.mousePress(mouseButton);
                    pause(duration);
                    robot.mouseRelease(mouseButton);
                }

                if (!useCurrentPosition)
                {
                    robot.mouseMove(oldPosition.x, oldPosition.y);
                }
            }
            catch (AWTException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException ignored)
            {
            }
        }
    }

    private static void pause(int delayInMs)
    {
        if (delayInMs <= 0)
        {
            return;
        }

        try
        {
            Thread.sleep(delayInMs);
        }
        catch (InterruptedException ignored)
        {
        }
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public final String toJsonString()
    {
        return toJson().toString();
    }

    @Override
    public final JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        json.put("KEY_TYPE", "KEY_MOUSE_CLICK_ACTION");
        json.put("kIEn", isEnabled());
        json.put("KEY_MOUSE_BUTTON", mouseButton);
        json.put("KEY_DURATION", duration);
        json.put("KEY_LOCATION_X", location.x);
        json.put("KEY_LOCATION_Y", location.y);
        json.put("kUM", useCurrentPosition);
        json.put("kMM", method);

        return json;
    }

    @Override
    public final void fromJson(String string)
    {
        JSONObject json = new JSONObject(string);

        if (json.has("KEY_DURATION"))
        {
            this.duration = json.getInt("KEY_DURATION");
        }

        if (json.has("KEY_MOUSE_BUTTON"))
        {
            this.mouseButton = json.getInt("KEY_MOUSE_BUTTON");

            if (mouseButton == 99)
            {
                this.doubleClick = true;
            }
        }

        if (json.has("kMM"))
        {
            this.method = json.getInt("kMM");
        }

        if (json.has("KEY_LOCATION_X") && json.has("KEY_LOCATION_Y"))
        {
            this.location = new Point(json.getInt("KEY_LOCATION_X"), json.getInt("KEY_LOCATION_Y"));
        }

        if (json.has("kUM"))
        {
            this.useCurrentPosition = json.getBoolean("kUM");
        }

        if (json.has("kIEn"))
        {
            setEnabled(json.optBoolean("kIEn", true));
        }
    }

    @Override
    public final String getDisplayText()
    {
        return "[" + getTypeName() + "] " + getDetails();
    }

    @Override
    public final String getTypeName()
    {
        if (this.mouseButton == 1024)
        {
            return Messages.getString("Option.Click_type_left");
        }

        if (this.mouseButton == 2048)
        {
            return Messages.getString("Option.Click_type_middle");
        }

        if (this.mouseButton == 4096)
        {
            return Messages.getString("Option.Click_type_right");
        }

        if (this.mouseButton == 99)
        {
            return Messages.getString("Option.Click_type_double_left");
        }

        return "Mouse Click";
    }

    @Override
    public final String getDetails()
    {
        String s = "";

        s += " at " + this.location.x + ", " + this.location.y;

        s += " for " + this.duration + " milliseconds";

        return s;
    }

    @Override
    public final Color getBackgroundColor()
    {
        return RendererFactory.ColorLookup.getBackgroundColor(4);
    }

    @Override
    public final Color getTextColor()
    {
        return RendererFactory.ColorLookup.getTextColor(4);
    }

    public final int getDuration()
    {
        return duration;
    }

    public final void setDuration(int duration)
    {
        this.duration = duration;
    }

    public final int getMouseButton()
    {
        return mouseButton;
    }

    public final void setMouseButton(int mouseButton)
    {
        this.mouseButton = mouseButton;

        if (this.mouseButton == 99)
        {
            this.doubleClick = true;
        }
        else
        {
            this.doubleClick = false;
        }
    }

    public final Point getLocation2()
    {
        return location;
    }

    public final void setLocation(Point location)
    {
        this.location = location;
    }

    public final boolean isUseCurrentPosition()
    {
        return useCurrentPosition;
    }

    public final void setUseCurrentPosition(boolean useCurrentPosition)
    {
        this.useCurrentPosition = useCurrentPosition;
    }

    public final int getMethod()
    {
        return this.method;
    }

    public final void setMethod(int method)
    {
        this.method = method;
    }

    @Override
    public final boolean canHold()
    {
        return true;
    }

    @Override
    public final Node createNode()
    {
        return new ActionNodeBuilder(this).addTitle().addDetails().build();
    }

    @Override
    public final Pane createRowPane(int paddingLeft, int paddingTop, int paddingBottom, int paddingRight, int slotSize)
    {
        MouseClickAction element = this;

        String mouseClickBackgColor = ColorUtil.toHex(RendererFactory.ColorLookup.getBackgroundColor(4));
        String mouseClickFontColor = ColorUtil.toHex(RendererFactory.ColorLookup.getTextColor(4));
        String theStyle = "-fx-pref-height: 36px;" + "-fx-fill: " + "#ffffff" + ";" + "-fx-font-size: 13px;";
        String fontStyle = "-fx-font-weight: bold;" + theStyle;

        HBox row = new HBox(0);

        TextFlow textFlow = new TextFlow();
        textFlow.setPadding(new Insets(8, 0, 0, 0));
        row.getChildren().add(textFlow);

        Text txt = new Text(element.getTypeName() + " ");
        txt.setStyle(theStyle);
        textFlow.getChildren().add(txt);

        Text txt2;

        if (element.useCurrentPosition)
        {

            txt2 = new Text(Messages.getString("MouseClickAction.use_current_position_value") + " ");
            txt2.setStyle(fontStyle);
            textFlow.getChildren().add(txt2);
        }
        else
        {
            txt2 = new Text(element.location.x + ", " + element.location.y + " ");
            txt2.setStyle(fontStyle);
            textFlow.getChildren().add(txt2);
        }

        if (!element.doubleClick)
        {
            txt = new Text("for ");
            txt.setStyle(theStyle);
            textFlow.getChildren().add(txt);

            txt2 = new Text(element.duration + " milliseconds ");
            txt2.setStyle(fontStyle);
            textFlow.getChildren().add(txt2);
        }

        txt = new Text(Messages.getString("MouseClickAction.label_using_method") + " ");
        txt.setStyle(theStyle);
        textFlow.getChildren().add(txt);

        String writtenMethod;
        if (method == 2)
        {
            writtenMethod = Messages.getString("Option.mouse_method_lowlevel");
        }
        else
        {
            writtenMethod = Messages.getString("Option.mouse_method_default");
        }

        txt2 = new Text(writtenMethod + " ");
        txt2.setStyle(fontStyle);
        textFlow.getChildren().add(txt2);

        return row;
    }
}
