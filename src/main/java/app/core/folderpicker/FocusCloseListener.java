/*
 * Closes the owning picker window when its focused property changes away from true, so clicking
 * outside the popup dismisses it.
 */
package app.core.folderpicker;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class FocusCloseListener implements ChangeListener<Boolean>
{
    private PageSelector owner;

    FocusCloseListener(PageSelector cl)
    {
        this.owner = cl;
    }

    @Override
    public final void changed(ObservableValue observable, Boolean oldValue, Boolean newValue)
    {
        if (oldValue)
        {
            this.owner.close();
        }
    }
}
