/*
 * Reloads the guides tab's web page each time this handler runs while that tab is selected; if the
 * tab holds anything other than a WebView, nothing happens.
 */
package app.help;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.web.WebView;

final class GuidesTabSelectionHandler implements EventHandler<Event> {

    private GuidesAndHelpPane pane;

    GuidesTabSelectionHandler(GuidesAndHelpPane pane) {
        this.pane = pane;
    }

    @Override
    public final void handle(Event event) {
        if (pane.guidesTab.isSelected() && pane.guidesTab.getContent() instanceof WebView) {
            ((WebView) pane.guidesTab.getContent()).getEngine().reload();
        }
    }
}
