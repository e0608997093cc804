/*
 * Moves the pointer to a position or by an offset, taken from the string parameters kX and kY and
 * the integer parameter kM. execute resolves variables in both strings against the action context,
 * parses them as integers, and hands the move to Mouse on the JavaFX application thread. It logs
 * and stops when a coordinate is missing or not numeric. createRowPane edits the same three
 * parameters, so text typed there is stored unresolved and is only resolved when the action runs.
 */
package app.actions;

import app.core.dialogs2.SettingRow;
import app.core.dialogs2.ValueListener;
import app.core.actions.Action;
import app.core.logging.Logger;
import app.core.model.ActionContext;
import app.core.model.ComboItem;
import app.frames.Messages;
import app.state.Mouse;
import app.state.StateManager;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.scene.layout.Pane;

public class MoveMouseAction extends Action
{
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    /**
     * Stored as the kActionType attribute by every instance.
     */
    public static String actionType = "MOVE_MOUSE_ACTION";
    private static ArrayList<ComboItem> methodOptions = new ArrayList<>();

    static
    {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);

        methodOptions.add(new ComboItem(Integer.valueOf(0), Messages.getString("General.method_absolute")));
        methodOptions.add(new ComboItem(Integer.valueOf(1), Messages.getString("General.method_relative")));
    }

    public MoveMouseAction()
    {
        setAttribute("kActionType", actionType);
        setAttribute("kName", "Move Mouse");

        setAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_move_mouse"));

        setAttribute("kCI", Integer.valueOf(3002));
        setAttribute("kColorIndex", Integer.valueOf(4));

        setAttribute("kIsEvent", Boolean.FALSE);
        setAttribute("kIsEdit", Boolean.FALSE);

        setAttribute("kIsOnHoldReady", Boolean.FALSE);
        setAttribute("link_ref", "move_mouse");

        // Defaults make a new action valid: x and y are the strings "0" and kM is the Integer 0,
        // which execute expects as a String and an Integer.
        setDefaultParameter("kX", "0");
        setDefaultParameter("kY", "0");
        setDefaultParameter("kM", Integer.valueOf(0));
    }

    @Override
    public final void execute(ActionContext actionContext)
    {
        // Read the original x and y locations
        String sourceX = (String) getParameter("kX");

        if (sourceX == null || sourceX.isEmpty())
        {
            Logger.getInstance().error("Actions", "Cannot move mouse to a none existing location (x). ");
            return;
        }

        String sourceY = (String) getParameter("kY");

        if (sourceY == null || sourceY.isEmpty())
        {
            Logger.getInstance().error("Actions", "Cannot move mouse to a none existing location (y). ");
            return;
        }

        // Perform the replacements in the x and y location
        sourceX = StateManager.replaceVariables(sourceX, actionContext);
        // Variables are resolved before parsing, so a parameter may hold a reference that yields a
        // number only at run time.
        sourceY = StateManager.replaceVariables(sourceY, actionContext);

        // Try to parse the x and y location to an integer.
        int valueX;
        int valueY;

        // Both coordinates must parse; if either fails, nothing moves and one error is logged.
        try
        {
            valueX = Integer.parseInt(sourceX);
            valueY = Integer.parseInt(sourceY);
        }
        catch(Exception ex)
        {
            Logger.getInstance().error("Actions", "Cannot move mouse to a non-number existing location (x,y). ");
            return;
        }

        // Read the move mouse method
        int moveMouseMethod = ((Integer) getParameter("kM")).intValue();

        if(moveMouseMethod == 0)
        {
            // Move the mouse to the new (fixed) location
            Platform.runLater(() -> Mouse.moveMouse(valueX, valueY));
        }
        else
        {
            // Move the mouse by the given offset
            Platform.runLater(() -> Mouse.moveMouseBy(valueX, valueY));
        }
    }

    @Override
    public final Pane createRowPane(int paddingLeft, int paddingTop, int paddingBottom, int paddingRight, int slotSize)
    {
        SettingRow row = new SettingRow(this);

        row.addLabel(1, Messages.getString("MoveMouseAction.label_location_prefix"));
        // The text fields store the raw text, so nothing is checked until execute parses it.
        row.addTextField(2, (String) getParameter("kX"), (ValueListener) value -> setParameter("kX", (String) value));
        row.addTextField(2, (String) getParameter("kY"), (ValueListener) value -> setParameter("kY", (String) value));

        row.addLabel(2, Messages.getString("MouseClickAction.label_using_method"));
        // The combo box stores the chosen id as an Integer, matching the cast in execute.
        row.addComboBox(3, ComboItem.findById(((Integer) getParameter("kM")).intValue(), methodOptions), methodOptions, value -> setParameter("kM", Integer.valueOf(((ComboItem) value).getId())));

        return row;
    }
}
