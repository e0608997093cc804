/*
 * PopupWindow attaches this listener to its own focused property, and it reads the popup's shared
 * dismissable flag.
 */
package app.popup;

import app.state.EventBusHolder;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Closes the popup when it loses focus while it is dismissable.
 */
final class PopupWindowFocusListener implements ChangeListener<Boolean> {

    private PopupWindow popup;

    PopupWindowFocusListener(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        PopupWindowFocusListener _this = this;
        // oldValue true means focus went from true to false, so gaining focus is ignored.
        // Unregistering before close stops further bus events from reaching the closed window.
        if (oldValue && _this.popup.dismissable.get()) {
            EventBusHolder.getBus().unregister(_this.popup);
            _this.popup.close();
        }
    }
}
