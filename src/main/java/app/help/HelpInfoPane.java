/*
 * Builds a static information panel: a themed subtitle and a wrapped block of white explanation
 * text, 180 wide with margins, inside a panel with 16 px padding. dispose only clears the children
 * before the base class disposes the pane.
 */
package app.help;

import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.state.Notification;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public final class HelpInfoPane extends app.base.BasePane
{
    @Override
    public void dispose() {
        // Removing the children first detaches the labels before the base class disposal runs.
        this.getChildren().clear();
        super.dispose();
    }
    
    public HelpInfoPane() {
        final VBox vbMainInfo = new VBox();
        vbMainInfo.getStyleClass().add("panel");
        vbMainInfo.setStyle(ThemeManager.getInstance().getStyle());
        this.getStyleClass().add("generalTabBackground");
        this.setStyle(ThemeManager.getInstance().getStyle());
        final Label label = new Label(Messages.get("MainStage.sub_title_guide_and_help_info"));
        label.getStyleClass().add("panelSubTitle");
        label.setStyle(ThemeManager.getInstance().getStyle());
        vbMainInfo.getChildren().add(label);
        final Label explainerText1 = new Label(Messages.get("GuidesAndHelp.explain_text"));
        // The explanation text uses a fixed white colour rather than the theme style applied to
        // the subtitle.
        explainerText1.setStyle("-fx-text-fill: white;");
        explainerText1.setWrapText(true);
        Notification.setControlWidth(explainerText1, 180);
        VBox.setMargin(explainerText1, new Insets(10.0, 10.0, 20.0, 10.0));
        vbMainInfo.getChildren().add(explainerText1);
        this.getChildren().add(vbMainInfo);
        this.setPadding(new Insets(16.0, 16.0, 16.0, 16.0));
    }
}
