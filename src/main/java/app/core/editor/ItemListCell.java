package app.core.editor;

import app.core.model.LinkItem;
import app.state.DesktopUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;

/**
 * A custom ListCell to display LinkItem objects in a ListView.
 * It creates a horizontal layout with the title on the left and a hyperlink on the right.
 * Clicking the hyperlink opens the item's URL if it has one, otherwise it copies the
 * item's text to the clipboard.
 */
public final class ItemListCell extends ListCell<LinkItem> {
    private Label titleLabel;
    private Hyperlink actionLink;
    private HBox content;

    /**
     * The nodes are built once per cell and reused as the ListView recycles the cell for other
     * items.
     */
    public ItemListCell() {
        super();
        this.setPrefWidth(300);
        
        titleLabel = new Label();
        // The title width is fixed at 150 px so the links line up in one column.
        titleLabel.setPrefWidth(150); 
        titleLabel.setMaxWidth(150);
        titleLabel.setMinWidth(150);
        titleLabel.setStyle("-fx-text-fill: #ffffff; height: 36px;");
        
        actionLink = new Hyperlink();
        actionLink.setStyle("-fx-text-fill: #ffffff; height: 36px;");
        actionLink.setWrapText(true);
        
        content = new HBox(titleLabel, actionLink);
        HBox.setMargin(titleLabel, new Insets(3, 0, 0, 0));
    }

    @Override
    protected final void updateItem(LinkItem linkItem, boolean empty) {
        super.updateItem(linkItem, empty);
        // Empty cells drop their graphic so a recycled cell never shows the previous item.
        if (empty || linkItem == null) {
            setGraphic(null);
        } else {
            titleLabel.setText(linkItem.getTitle());
            actionLink.setText(linkItem.getText());
            
            // Logic for clicking the link:
            // If a URL is present, open it.
            // If not, copy the text to the clipboard.
            if (linkItem.getUrl() != null && !linkItem.getUrl().isEmpty()) {
                // The handler is replaced on every update and holds the current item, so a
                // recycled cell acts only for the item it now shows.
                actionLink.setOnAction(new EventHandler<ActionEvent>() {
                    final LinkItem itm = linkItem;
                    
                    @Override
                    public void handle(ActionEvent event) {
                        DesktopUtils.openUrl(itm.getUrl());
                    }
                });
            } else {
                actionLink.setOnAction(new EventHandler<ActionEvent>() {
                    final LinkItem itm = linkItem;

                    @Override
                    public void handle(javafx.event.ActionEvent event) {
                    	// Logic to copy the text to the clipboard.
                        String textToCopy = itm.getText();
                        StringSelection stringSelection = new StringSelection(textToCopy);
                        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                        // The selection serves as both contents and clipboard owner.
                        clipboard.setContents(stringSelection, stringSelection);
                    }
                });
            }
            setGraphic(content);
        }
    }
}
