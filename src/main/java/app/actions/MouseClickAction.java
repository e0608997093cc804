/*
 * Stores one mouse click's button, screen location, hold duration, position mode and method, and
 * replays it either through java.awt.Robot or by posting a MouseClickEvent on the event bus.
 * Method 2 takes the event path, and any other method value uses Robot, which moves the pointer,
 * clicks, then moves it back unless the current position is used. The button value 99 is the
 * double left click option and is mirrored in the doubleClick flag by setMouseButton and fromJson.
 * toJson and fromJson persist the fields, and createRowPane binds combo boxes and text fields to
 * the same setters.
 */
package app.actions;

import app.core.actions.Action;
import app.core.actions.base.ActionNodeBuilder;
import app.core.dialogs2.SettingRow;
import app.core.model.ActionContext;
import app.core.model.ComboItem;
import app.core.view.RendererFactory;
import app.frames.Messages;
import app.plugins.input.events.MouseClickEvent;
import app.state.EventBusHolder;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Action to simulate mouse-clicking actions, either with {@link Robot} or by
 * posting a low-level click event.
 */
public final class MouseClickAction extends Action
{
    /**
     * Public set filled once by the static block; this class only fills it and never reads it.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    private int duration = 0;
    /**
     * Holds 1024, 2048 or 4096, which the Robot path passes directly to mousePress and
     * mouseRelease, or 99 for the double left click option.
     */
    private int mouseButton = 1024;
    /**
     * Starts at (-1, -1) until set; the location is ignored by the Robot path when
     * useCurrentPosition is true.
     */
    private Point location = new Point(-1, -1);
    private boolean useCurrentPosition = false;
    private boolean doubleClick = false;
    /**
     * Selects the click path: 2 posts an event, and any other value uses Robot.
     */
    private int method = 1;
    /**
     * Shared option lists for the row pane's combo boxes; each item's id is the value stored in
     * the matching field.
     */
    private static ArrayList<ComboItem> buttonOptions = new ArrayList<>();
    private static ArrayList<ComboItem> positionOptions = new ArrayList<>();
    private static ArrayList<ComboItem> methodOptions = new ArrayList<>();

    static
    {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);

        buttonOptions.add(new ComboItem(1024, Messages.getString("Option.Click_type_left")));
        buttonOptions.add(new ComboItem(2048, Messages.getString("Option.Click_type_middle")));
        buttonOptions.add(new ComboItem(4096, Messages.getString("Option.Click_type_right")));
        buttonOptions.add(new ComboItem(99, Messages.getString("Option.Click_type_double_left")));

        positionOptions.add(new ComboItem(0, Messages.getString("MouseClickAction.label_at_position")));
        positionOptions.add(new ComboItem(1, Messages.getString("MouseClickAction.use_current_position_value")));

        methodOptions.add(new ComboItem(1, Messages.getString("Option.mouse_method_default")));
        methodOptions.add(new ComboItem(2, Messages.getString("Option.mouse_method_lowlevel")));
    }

    public MouseClickAction()
    {
        setAttribute("link_ref", "mouse_click");
        setAttribute("kColorIndex", Integer.valueOf(4));
        setAttribute("kIsEdit", Boolean.FALSE);
    }

    /**
     * Simulates a mouse click using either a high-level Java implementation,
     * or by posting a low-level click event.
     */
    @Override
    public final void execute(ActionContext actionContext)
    {
        // The event path converts the button into a type code: 1024, 2048 and 4096 give 1, 2 and
        // 3. A double click with button 99 matches none of those and keeps 9, and any other value
        // gives 0.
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

            // The location is sent even when useCurrentPosition is true; the flag travels with the
            // event so its handler can choose.
            EventBusHolder.getBus().post(new MouseClickEvent(position.x, position.y, type, useCurrentPosition));
        }
        else
        {
            Point position = getLocation2();

            // The pointer position is read before moving so it can be put back after the click.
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
                    // A double click always uses the left button mask with 50 ms between each
                    // step, and it ignores duration.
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
                    // A single click holds the chosen button for the duration; pause returns at
                    // once for 0 or less.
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
                // A Robot that cannot be created is only logged, and no click happens.
                e.printStackTrace();
            }
            catch (IllegalArgumentException ignored)
            {
            }
        }
    }

    private static void pause(int delayInMs)
    {
        // Zero or negative delays return without sleeping.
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
        // doubleClick is not written; it is rebuilt on load from a KEY_MOUSE_BUTTON of 99.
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

            // Sets the double click flag when the loaded button is 99.
            if (mouseButton == 99)
            {
                this.doubleClick = true;
            }
        }

        if (json.has("kMM"))
        {
            this.method = json.getInt("kMM");
        }

        // The location is replaced only when both coordinates are present, so a single stored
        // coordinate is ignored.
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
        // Falls back to "Mouse Click" for any button value outside the four listed options.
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

        // For location (100, 200) and duration 50 the result is " at 100, 200 for 50
        // milliseconds", with a leading space.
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

    /**
     * Keeps doubleClick in step with the button, so choosing 99 in the row pane turns it on and
     * any other value turns it off.
     */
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

    /**
     * Returns the stored Point itself, so changes to it also change this action.
     */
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
        // Each control writes straight to this action through its setter, so edits apply without a
        // separate save step.
        SettingRow row = new SettingRow(this);

        row.addComboBox(1, ComboItem.findById(mouseButton, buttonOptions), buttonOptions, value -> setMouseButton(((ComboItem) value).getId()));
        row.addComboBox(2, ComboItem.findById(useCurrentPosition ? 1 : 0, positionOptions), positionOptions, value -> setUseCurrentPosition(((ComboItem) value).getId() == 1));
        // Each coordinate field builds a new Point from its parsed value and the other current
        // coordinate; text that does not parse keeps the current value.
        row.addPlainTextField(2, String.valueOf(location.x), value -> setLocation(new Point(parse(value, location.x), location.y)));
        row.addPlainTextField(2, String.valueOf(location.y), value -> setLocation(new Point(location.x, parse(value, location.y))));

        row.addPrimaryLabel(2, Messages.getString("MouseClickAction.label_for"));
        row.addPlainTextField(2, String.valueOf(duration), value -> setDuration(parse(value, duration)));
        row.addPrimaryLabel(2, Messages.getString("MouseClickAction.label_milliseconds") + " " + Messages.getString("MouseClickAction.label_using_method"));
        row.addComboBox(3, ComboItem.findById(method, methodOptions), methodOptions, value -> setMethod(((ComboItem) value).getId()));

        return row;
    }

    /**
     * Trims and parses the text, returning current on failure; "  42 " gives 42, and "abc" gives
     * current.
     */
    private static int parse(Object value, int current)
    {
        try
        {
            return Integer.parseInt(((String) value).trim());
        }
        catch (NumberFormatException e)
        {
            return current;
        }
    }
}
