/*
 * Reloads the FAQ tab's web page each time this handler runs while that tab is selected; if the
 * tab holds anything other than a WebView, nothing happens.
 */
package app.help;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.web.WebView;

final class FaqTabSelectionHandler implements EventHandler<Event> {

    private GuidesAndHelpPane pane;

    FaqTabSelectionHandler(GuidesAndHelpPane pane) {
        this.pane = pane;
    }

    @Override
    public final void handle(Event event) {
        if (pane.faqTab.isSelected() && pane.faqTab.getContent() instanceof WebView) {
            ((WebView) pane.faqTab.getContent()).getEngine().reload();
        }
    }
}
