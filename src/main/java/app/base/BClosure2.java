package app.base;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class BClosure2 implements EventHandler<ActionEvent> {

    private MainStage mainStage;

    BClosure2(MainStage mainStage) {
        this.mainStage = mainStage;
    }

    @Override
    public final void handle(ActionEvent event) {
        mainStage.setIconified(true);
    }
}
