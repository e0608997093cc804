/*
 * Shows the help website in two non-closable tabs, each hosting a WebView whose pages come from
 * the helpSiteUrl setting. The tabs are built in the constructor, but the WebViews and their
 * engines are created later in a Platform.runLater task. Until that task runs, and again after
 * dispose, both engine fields are null. Each engine's load listener watches for finished loads and
 * sends the view back to a fixed start page whenever the loaded location lies outside the help
 * site. dispose blanks both engines, swaps in a fresh default cookie handler and detaches all
 * content.
 */
package app.help;

import app.core.logging.Logger;
import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.state.AppSettings;
import app.state.DesktopUtils;

import java.net.CookieHandler;
import java.net.CookieManager;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.geometry.Insets;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public final class GuidesAndHelpPane extends app.base.BasePane
{
    Tab guidesTab;
    Tab faqTab;
    /**
     * Assigned only inside the runLater task and reset to null by dispose; every use checks for
     * null first.
     */
    private WebEngine faqEngine;
    private WebEngine guidesEngine;
    
    /**
     * Intentionally empty: pages are requested once when the pane is built, not on refresh.
     */
    @Override
    public void refresh() {
    }
    
    @Override
    public void dispose() {
        // Loading about:blank replaces whatever page the engine is showing before the engine
        // reference is dropped.
        if (this.faqEngine != null) {
            this.faqEngine.load("about:blank");
        }
        if (this.guidesEngine != null) {
            this.guidesEngine.load("about:blank");
        }
        // Installs a new, empty CookieManager as the process-wide default handler, so cookies
        // stored through the previous default are no longer used by anything in the JVM.
        CookieHandler.setDefault(new CookieManager());
        // With the engine fields null, a load listener that fires late fails its null check and
        // does not redirect.
        this.faqEngine = null;
        this.guidesEngine = null;
        // Relies on the constructor having created both tabs; the tabs are never null once
        // construction has finished.
        this.guidesTab.setContent(null);
        this.faqTab.setContent(null);
        this.getChildren().clear();
        super.dispose();
    }
    
    public GuidesAndHelpPane() {
        this.getStyleClass().add("generalTabBackground");
        this.setStyle(ThemeManager.getInstance().getStyle());
        final TabPane mainTabs = new TabPane();
        this.guidesTab = new Tab(Messages.get("GuidesAndHelp.tab_label_guides"));
        this.guidesTab.setClosable(false);
        // Each tab's selection handler is given this pane, so it can reach the tab and engine
        // fields.
        this.guidesTab.setOnSelectionChanged(new GuidesTabSelectionHandler(this));
        this.faqTab = new Tab(Messages.get("GuidesAndHelp.tab_label_help"));
        this.faqTab.setClosable(false);
        this.faqTab.setOnSelectionChanged(new FaqTabSelectionHandler(this));
        mainTabs.getTabs().add(this.guidesTab);
        mainTabs.getTabs().add(this.faqTab);
        // A large preferred height makes the tab pane take as much vertical room as its parent
        // allows.
        mainTabs.setPrefHeight(8000.0);
        mainTabs.getStyleClass().add("AssetsTabPane");
        this.getChildren().add(mainTabs);
        // Runs after the constructor returns. If dispose is called before this task, it sees null
        // engines and skips them, but this task still creates and loads both views afterward.
        Platform.runLater(() -> {
            try {
                final WebView faqWebView = new WebView();
                faqWebView.setStyle("\t-fx-background-radius: 15 15 15 15;\t-fx-border-radius: 15 15 15 15;");
                faqWebView.setContextMenuEnabled(false);
                // The first WebView, despite its variable name, backs the guides tab and
                // guidesEngine.
                this.guidesEngine = faqWebView.getEngine();
                this.guidesEngine.setUserAgent("HelpViewerInternal");
                // A history size of 0 keeps no visited entries for this engine, so there are no
                // pages to go back to.
                this.guidesEngine.getHistory().setMaxSize(0);
                // keep the guides view on the guides site
                this.guidesEngine.getLoadWorker().stateProperty().addListener((observable, oldValue, newValue) -> {
                    if (Worker.State.SUCCEEDED.equals(newValue) && this.guidesEngine != null) {
                        Logger.getInstance().log("HTTP Request", "[Guides URL Loaded]" + this.guidesEngine.getLocation());
                        if (!this.guidesEngine.getLocation().contains(AppSettings.getInstance().getString("helpSiteUrl", "https://www.app-help.example"))) {
                            this.guidesEngine.load(AppSettings.getInstance().getString("helpSiteUrl", "https://www.app-help.example") + "/blog/post/tutorials/get_started.php");
                        }
                    }
                    return;
                });
                this.guidesTab.setContent(faqWebView);
            }
            catch (Exception e) {
                // On failure the guides tab has no content; if the exception came before
                // guidesEngine was assigned, the load calls below are skipped.
                Logger.getInstance().error("System", "Could not create webview for Guide page: " + e.getMessage());
            }
            try {
                final WebView helpWebView = new WebView();
                helpWebView.setContextMenuEnabled(false);
                // Unlike the guides engine, this engine keeps its default history size.
                this.faqEngine = helpWebView.getEngine();
                this.faqEngine.setUserAgent("HelpViewerInternal");
                // keep the FAQ view on the guides site
                this.faqEngine.getLoadWorker().stateProperty().addListener((observable, oldValue, newValue) -> {
                    if (Worker.State.SUCCEEDED.equals(newValue) && this.faqEngine != null) {
                        Logger.getInstance().log("HTTP Request", "[FAQ URL Loaded]" + this.faqEngine.getLocation());
                        // Same substring rule as the guides listener; an off-site location sends
                        // this view back to faq.php.
                        if (!this.faqEngine.getLocation().contains(AppSettings.getInstance().getString("helpSiteUrl", "https://www.app-help.example"))) {
                            this.faqEngine.load(AppSettings.getInstance().getString("helpSiteUrl", "https://www.app-help.example") + "/faq.php");
                        }
                    }
                    return;
                });
                this.faqTab.setContent(helpWebView);
            }
            catch (Exception e) {
                Logger.getInstance().error("System", "Could not create webview for FAQ page: " + e.getMessage());
            }
            // each page is loaded three times with a short pause in between
            if (this.guidesEngine != null) {
                this.guidesEngine.load(AppSettings.getInstance().getString("helpSiteUrl", "https://www.app-help.example") + "/blog/post/tutorials/get_started.php");
                DesktopUtils.sleep(100L);
                this.guidesEngine.load(AppSettings.getInstance().getString("helpSiteUrl", "https://www.app-help.example") + "/blog/post/tutorials/get_started.php");
                DesktopUtils.sleep(100L);
                this.guidesEngine.load(AppSettings.getInstance().getString("helpSiteUrl", "https://www.app-help.example") + "/blog/post/tutorials/get_started.php");
            }
            if (this.faqEngine != null) {
                this.faqEngine.load(AppSettings.getInstance().getString("helpSiteUrl", "https://www.app-help.example") + "/faq.php");
                DesktopUtils.sleep(100L);
                this.faqEngine.load(AppSettings.getInstance().getString("helpSiteUrl", "https://www.app-help.example") + "/faq.php");
                DesktopUtils.sleep(100L);
                this.faqEngine.load(AppSettings.getInstance().getString("helpSiteUrl", "https://www.app-help.example") + "/faq.php");
            }
        });
        // Margins of 26 on top and 20 on the other sides place the tab pane inside the parent
        // VBox.
        VBox.setMargin(mainTabs, new Insets(26.0, 20.0, 20.0, 20.0));
    }
}
