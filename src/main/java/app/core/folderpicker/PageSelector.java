/*
 * Undecorated popup window that lets the user pick a page from a searchable tree. The constructor
 * builds a header with a search field and expand and collapse buttons above a tree view. It then
 * fills the tree through loadPages, which runs again on every change of the search text and
 * rebuilds the root from special entries plus the filtered folder tree. Clicks go to
 * PageClickListener, which reports a page path to the listener and closes the window, and
 * FocusCloseListener closes it when focus is lost. Those helper classes read pageTree and listener
 * directly, so both fields have package access.
 */
package app.core.folderpicker;

import app.core.options.FolderNode;
import app.core.options.FolderTree;
import app.core.options.PageManager;
import app.core.options.PageViewMode;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.state.Notification;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

public final class PageSelector extends Stage
{
    /**
     * Hidden root that each loadPages call replaces; its children are the visible top-level rows.
     */
    private TreeItem<FolderNode> rootItem;

    /**
     * Created by the first loadPages call and kept for the window's life; later calls only replace
     * its root.
     */
    protected TreeView<FolderNode> pageTree;
    
    private int width = 300;

    private int height = 300;

    /**
     * Receives the chosen path; may be null, in which case a page click only closes the window.
     */
    PagePathListener listener;

    private String backgroundColor = "#444444";

    private String borderColor = "#2a2a2a";
    
    /**
     * Adds a "(Previous Page)" entry; true only for VIEW_FOR_PAGES_AND_SPECIALS.
     */
    private boolean showPrevious = false;

    /**
     * Adds the "*" any-page entry and suppresses the default-page entry; true only for
     * VIEW_FOR_PAGES_AND_WILDCARD, so at most one of the two flags is set.
     */
    private boolean showWildcard = false;


    public PageSelector(int width, int height, String bg, String fg, PageViewMode viewMode, PagePathListener listener)
    {
        this.width = width;

        this.height = height;

        this.listener = listener;

        this.backgroundColor = bg;

        this.borderColor = fg;

        this.showPrevious = viewMode == PageViewMode.VIEW_FOR_PAGES_AND_SPECIALS;

        this.showWildcard = viewMode == PageViewMode.VIEW_FOR_PAGES_AND_WILDCARD;

        this.initStyle(StageStyle.UNDECORATED);

        StackPane root = new StackPane();

        Notification.applyStylesheets(root, this);

        BorderPane ui = new BorderPane();

        HBox headerBox = new HBox();
        // The header is 36 px tall; the same figure sets the button heights (36 - 2) and the tree
        // area below (height - 36).
        Notification.setPaneHeight(headerBox, 36);
        headerBox.setStyle("-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;"
                + "-fx-background-insets: 0, 1, 2;"
                + "-fx-background-color: " + this.backgroundColor + ";"
                + "-fx-border-color: " + this.borderColor + ";"
                + "-fx-border-width: 0px 0px 1px 0px;"
                + "-fx-border-style: hidden hidden solid hidden;"
        );

        TextField searchField = new TextField();

        // The width leaves room for the two 24 px buttons and the field's 20 px left and right
        // margins: a 300 px window gives 300 - 24 - 24 - 40 = 212 px.
        Notification.setControlSize(searchField, width - 24 - 24 - 40, 26);

        // The placeholder shows the total page count from PageManager.
        searchField.setPromptText(Messages.getFormattedString("PageSelector.search_placeholder_label", PageManager.getInstance().getPageCount() + ""));

        searchField.setStyle("-fx-text-fill: #ffffff;"
                + "-fx-background-color: " + this.borderColor + ";"
                + "-fx-background-image:url('resources/bckup_view.png');"
                + "  -fx-background-repeat: no-repeat;"
                + "  -fx-background-position: 5 5;"
                + "-fx-background-radius: 10;"
                + "-fx-padding: 0 10 0 30;"
                + "-fx-prompt-text-fill: derive(-fx-control-inner-background, -30%);"
        );

        // The text is lowercased here because loadPages matches it against lowercased strings,
        // such as the previous-page title.
        searchField.textProperty().addListener((observable, oldValue, newValue) ->
        {
            loadPages(newValue.toLowerCase()); // Reload the page list filtered by the search text
        });

        HBox.setMargin(searchField, new Insets(5, 20, 0, 20));

        headerBox.getChildren().add(searchField);

        Button btnExpand = new Button();

        btnExpand.setStyle("-fx-pref-height: " + (30) + "px; -fx-border: none;" + "-fx-border-width: 0;"
                + "-fx-pref-width: " + (24) + "px;" + "-fx-pref-height: " + (36 - 2) + "px;" + "-fx-background-radius: 0;" + "-fx-background-color: " + this.backgroundColor + ";"
                + "-fx-background-size: 16px 16px;" + "-fx-background-repeat: no-repeat;" + "-fx-background-position: center;" + "-fx-background-image: url('resources/icon_expand.png');"
        );

        Tooltip tip = new Tooltip(Messages.getString("Tooltip.expand_categories"));
        // A 1 ms delay shows the tooltip almost at once on hover.
        tip.setShowDelay(Duration.millis(1));
        tip.setStyle("-fx-font-size: 12px;");
        btnExpand.setTooltip(tip);

        btnExpand.setOnAction(new ExpandAllAction(this));

        headerBox.getChildren().add(btnExpand);

        HBox.setMargin(btnExpand, new Insets(0, 5, 0, 0));

        Button btnCollapse = new Button();

        btnCollapse.setStyle("-fx-pref-height: " + (30) + "px; -fx-border: none;" + "-fx-border-width: 0;"
                + "-fx-pref-width: " + (24) + "px;" + "-fx-pref-height: " + (36 - 2) + "px;" + "-fx-background-radius: 0;" + "-fx-background-color: " + this.backgroundColor + ";"
                + "-fx-background-size: 16px 16px;" + "-fx-background-repeat: no-repeat;" + "-fx-background-position: center;" + "-fx-background-image: url('resources/icon_collapse.png');"
        );

        Tooltip tip2 = new Tooltip(Messages.getString("Tooltip.collapse_categories"));
        tip2.setShowDelay(Duration.millis(1));
        tip2.setStyle("-fx-font-size: 12px;");
        btnCollapse.setTooltip(tip2);

        btnCollapse.setOnAction(new CollapseAllAction(this));

        HBox.setMargin(btnCollapse, new Insets(0, 10, 0, 0));

        headerBox.getChildren().add(btnCollapse);

        ui.setTop(headerBox);

        VBox vbox = new VBox();
        
        // The tree area fills the window below the 36 px header.
        Notification.setPaneSize(vbox, this.width, this.height - 36);

        // This first call creates pageTree and its root, so the tree already exists when the null
        // check below runs.
        loadPages("");
        
        if (this.pageTree == null)
        {
            this.pageTree = new TreeView<>(rootItem);
        }

        // The root is an empty placeholder item, so it is hidden and its children show as
        // top-level rows.
        this.pageTree.setShowRoot(false);

        this.pageTree.setPrefHeight(5000);

        // Each cell is a PageTreeCell, which shows a folder or page icon with the node's title,
        // and blank text for empty rows.
        this.pageTree.setCellFactory(p -> new PageTreeCell(this));

        this.pageTree.setOnMouseClicked(new PageClickListener(this));

        vbox.getChildren().add(this.pageTree);

        ui.setCenter(vbox);

        root.getChildren().add(ui);

        var scene = new Scene(root, width, height);

        scene.setFill(Color.valueOf("#2a2a2a"));

        this.setScene(scene);

        // Add a listener to close the stage when it loses focus
        this.focusedProperty().addListener(new FocusCloseListener(this));
    }

    /**
     * Sets the expansion state of every descendant of item, depth first, children before their
     * parent; item itself is left unchanged. Because the root is hidden, passing pageTree's root
     * affects every visible row.
     */
    final void setExpandedRecursive(TreeItem<?> item, boolean expanded)
    {
        for (var child : item.getChildren())
        {
            setExpandedRecursive(child, expanded);

            child.setExpanded(expanded);
        }
    }

    /**
     * Rebuilds the tree for a lowercased search phrase; an empty phrase shows everything. Entries
     * are added in a fixed order (default page, previous page, any page, then the folder tree), so
     * the special entries sit above the pages.
     */
    private void loadPages(String search)
    {
        System.err.println("Show Page list: " + search);

        // The previous root is discarded; its children are cleared first, detaching the old rows
        // from it.
        if (rootItem != null)
        {
            rootItem.getChildren().clear();
        }

        rootItem = new TreeItem<>();

        // This happens only on the first call; later calls reuse the same view and swap in the new
        // root at the end.
        if (this.pageTree == null)
        {
            this.pageTree = new TreeView<>(rootItem);
        }

        this.pageTree.getStyleClass().add("ColorizedTreeView");

        // Passes the two colors as the looked-up color variables lightColor and darkColor, which
        // stylesheet rules for the ColorizedTreeView class can reference.
        this.pageTree.setStyle("lightColor: " + this.backgroundColor + "; darkColor: " + this.borderColor + ";");

        if (this.pageTree != null)
        {
            // The default-page entry is left out when the saved default already contains "(main)"
            // or in wildcard mode. Unlike the previous-page entry, it is not filtered by the
            // search text.
            if (Pref.getInstance().getDefaultPage().contains("(main)") == false && showWildcard == false)
            {
                FolderNode mainNode = new FolderNode();

                mainNode.setTitle(Messages.getString("General.label_page_set_as_default"));

                mainNode.setPath(Pref.getInstance().getDefaultPage());

                rootItem.getChildren().add(new TreeItem<>(mainNode));

            }

            if (showPrevious)
            {
                final var prevPageString = "(Previous Page)";

                FolderNode prev = new FolderNode();

                prev.setTitle(prevPageString);

                prev.setPath(prevPageString);

                // The search is matched against the lowercased title: the phrase "prev" keeps the
                // entry, while "home" drops it.
                if (prevPageString.toLowerCase().contains(search) || search.isEmpty())
                {
                    rootItem.getChildren().add(new TreeItem<>(prev));
                }
            }
            
            if (showWildcard)
            {
                FolderNode wildcardNode = new FolderNode();

                wildcardNode.setTitle(Messages.getString("General.label_any_page"));

                // "*" is the path the listener receives when the any-page entry is picked; this
                // entry is not filtered by search.
                wildcardNode.setPath("*");

                rootItem.getChildren().add(new TreeItem<>(wildcardNode));

            }

            FolderTree tree = PageManager.getInstance().getFolderTree();

            // The folder tree builds its own items filtered by the same phrase.
            rootItem.getChildren().addAll(tree.buildTreeItems(search));

            // Setting the new root is what makes the rebuilt rows appear.
            this.pageTree.setRoot(rootItem);
        }
    }
}
