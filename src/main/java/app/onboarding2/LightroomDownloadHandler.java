/*
 * Click handler for the download link on id 20's settings pane; it opens a fixed plugin download
 * address through DesktopUtils.
 */
package app.onboarding2;

import app.state.DesktopUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class LightroomDownloadHandler implements EventHandler<ActionEvent>
{
    @Override
    public void handle(final ActionEvent event)
    {
        DesktopUtils.openUrl("https://www.vendor.example/updates/v2/data/release/lightroom_plugin_update.zip");
    }
}
