/*
 * Focus listener that refreshes the main window's current tab, passing false, whenever the window
 * gains focus while it is showing. Losing focus does nothing.
 */
package app.base;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class FocusGainedRefreshListener implements ChangeListener<Boolean> {

    private MainStage mainStage;

    FocusGainedRefreshListener(MainStage mainStage) {
        this.mainStage = mainStage;
    }

    @Override
    public final void changed(ObservableValue<? extends Boolean> observable, Boolean wasFocused, Boolean focused) {
        if (focused && mainStage.isShowing()) {
            mainStage.refreshCurrentTab(false);
        }
    }
}
