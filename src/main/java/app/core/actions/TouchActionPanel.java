/*
 * Builds a JavaFX side panel that lists actions in a tree of up to three levels, with a search
 * field, a category picker and expand/collapse buttons; when `type` is 6 it shows connectors
 * instead and uses the connector title and category preferences. The constructor lays out the
 * title and search row, then calls `rebuildTree("")`, which creates or reuses `treeView` and fills
 * a fresh root through `ActionService.populate`. Each change to the search text rebuilds the tree
 * and then tells `searchListener`. Expansion state is kept in `Pref`, keyed by `type` and item id:
 * `refresh` writes it and `restoreExpansion` reads it back. `rebuildTree` must have run before any
 * method that reads `treeView.getRoot()`.
 */
package app.core.actions;

import app.core.utilities.Pref;
import app.core.theme.ThemeManager;
import app.frames.CategoryPickerStage;
import app.frames.Messages;
import app.state.ImageLoader;
import app.state.Notification;
import app.state.TextFlag;

import java.awt.MouseInfo;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Duration;

public final class TouchActionPanel extends VBox {
    
    /**
     * Picks the catalog passed to `populate` and `ActionCatalog`, and is the key for saved
     * expansion state; 6 selects the connector title and connector categories.
     */
    int type=0;
    
    /**
     * Called after each search-driven rebuild, with the new text; it may be null, and the text
     * listener checks for that.
     */
    ActionListener2 searchListener=null;
    
    
    int built=0;
    
    private Stage ownerStage=null;
    
    long lastUpdated=System.currentTimeMillis();
    
    private TextField searchField;
    
    TreeView<ActionInfo> treeView;
    private TreeItem<ActionInfo> rootItem;
    
    /**
     * Icon for the placeholder row that `rebuildTree` adds when nothing matches.
     */
    private ImageView backupIcon=new ImageView(ImageLoader.getInstance().<javafx.scene.image.Image>load("bckup_view.png"));
    
    /**
     * One handler instance receives all six mouse event types registered on the panel in the
     * constructor.
     */
    private EventHandler<MouseEvent> mouseHandler=new PanelResizeHandler(this);
    
    public TouchActionPanel(int type,int x,Stage ownerStage,ActionListener2 listener) {
        this.type=type;
        this.searchListener=listener;
        built=1;
        
        this.ownerStage=ownerStage;
        
        getStyleClass().add("panel");
        setStyle(ThemeManager.getInstance().getStyle());
        
        setPadding(new Insets(1,5,1,5));
        Notification.setPaneWidth(this,Pref.getInstance().getPaneWidth(1));
        this.addEventHandler(MouseEvent.MOUSE_MOVED,mouseHandler);
        this.addEventHandler(MouseEvent.MOUSE_PRESSED,mouseHandler);
        this.addEventHandler(MouseEvent.MOUSE_DRAGGED,mouseHandler);
        this.addEventHandler(MouseEvent.MOUSE_EXITED,mouseHandler);
        this.addEventHandler(MouseEvent.MOUSE_EXITED_TARGET,mouseHandler);
        this.addEventHandler(MouseEvent.MOUSE_RELEASED,mouseHandler);
        
        String title=Messages.get("TouchButtonStage.add_actions_title");
        if(this.type==6) {
            title=Messages.get("TouchButtonStage.add_connector_title");
        }
        
        Label panelTitle=new Label(title);
        panelTitle.getStyleClass().add("panelSubTitle");   
        panelTitle.setStyle(ThemeManager.getInstance().getStyle());
        
        VBox.setMargin(panelTitle,new Insets(4,0,0,0));
        this.getChildren().add(panelTitle);
        
        HBox searchBox=new HBox();
        searchBox.setPadding(new Insets(0,10,0,10));
        
        VBox.setMargin(searchBox,new Insets(16,0,8,0));
        
        StackPane searchWrapper=new StackPane();
        searchField=new TextField();
        searchField.setPromptText(Messages.get("TouchButtonStage.search_prompt"));
        searchField.getStyleClass().add("panelTextFieldWithSearchIcon");
        searchField.setStyle(ThemeManager.getInstance().getStyle());
     

        // The tree is rebuilt before the listener is told, so the listener already sees the
        // filtered tree.
        searchField.textProperty().addListener((observable,oldValue,newValue) -> {
            rebuildTree(newValue);
            if(searchListener!=null) {
                searchListener.onSearchChanged(newValue);
            }
        });

     
        HBox.setHgrow(searchWrapper,Priority.SOMETIMES);

        searchWrapper.getChildren().add(searchField);
        searchBox.getChildren().add(searchWrapper);
         
        HBox.setMargin(searchWrapper,new Insets(0, 10, 0,0));
        
        
         // The button sits over the right edge of the field in the same StackPane. Clearing the
         // text fires the text listener, which rebuilds with an empty filter and so restores the
         // saved expansion.
         Button clearSearchBtn=new Button("x");
         clearSearchBtn.setStyle("-fx-background-color:transparent;"+"-fx-text-fill: #dddddd;"+ "-fx-font-size: 14px;");


         clearSearchBtn.setOnAction(e -> searchField.clear());
         searchWrapper.getChildren().add(clearSearchBtn);
         
         StackPane.setAlignment(clearSearchBtn,Pos.CENTER_RIGHT);



        Button categoriesBtn=new Button();
        categoriesBtn.setStyle("-fx-pref-height: 30px; "+"-fx-border: none;"+ "-fx-border-width: 0;"+"-fx-pref-width: 24px;"+ "-fx-background-color: transparent;"+"-fx-background-size: 20px 20px;"+"-fx-background-repeat: no-repeat;"+ "-fx-background-position: center;"+ "-fx-background-image: url('resources/icon_settings.png');");
        Tooltip catToolTip=new Tooltip(Messages.get("Tooltip.show_hide_categories"));
        catToolTip.setShowDelay(Duration.millis(1));
        categoriesBtn.setTooltip(catToolTip);
        categoriesBtn.setOnAction(new CategoriesButtonHandler(this));
        searchBox.getChildren().add(categoriesBtn);

        Button expandBtn=new Button();
        expandBtn.setStyle("-fx-pref-height: 30px; "+"-fx-border: none;"+ "-fx-border-width: 0;"+"-fx-pref-width: 24px;"+ "-fx-background-color: transparent;"+"-fx-background-size: 16px 16px;"+"-fx-background-repeat: no-repeat;"+ "-fx-background-position: center;"+ "-fx-background-image: url('resources/icon_expand.png');");
        Tooltip etToolTip=new Tooltip(Messages.get("Tooltip.expand_categories"));
        etToolTip.setShowDelay(Duration.millis(1));
        expandBtn.setTooltip(etToolTip);
        // Moves one level deeper, up to 3, and then `refresh` saves the result. For example, if
        // only categories are open the level is 1, and `expandToLevel(2)` opens every category and
        // its actions but closes their sub-items.
        expandBtn.setOnAction(e-> {
            int level=expansionLevel();
            System.err.println("Expand: level "+level);
            if(level<3) {
                level++;
                expandToLevel(level);
            }
            refresh(); 
        });
        searchBox.getChildren().add(expandBtn);
        
        Button collapseBtn=new Button();
        collapseBtn.setStyle("-fx-pref-height: 30px; "+"-fx-border: none;"+ "-fx-border-width: 0;"+"-fx-pref-width: 24px;"+ "-fx-background-color: transparent;"+"-fx-background-size: 16px 16px;"+"-fx-background-repeat: no-repeat;"+ "-fx-background-position: center;"+ "-fx-background-image: url('resources/icon_collapse.png');");
        Tooltip ctToolTip=new Tooltip(Messages.get("Tooltip.collapse_categories"));
        ctToolTip.setShowDelay(Duration.millis(1));
        collapseBtn.setTooltip(ctToolTip);
         // Moves one level shallower, down to 0. For example, at level 2 `collapseToLevel(1)`
         // closes every action item and leaves the categories open.
         collapseBtn.setOnAction(e-> {
            int level=expansionLevel();
            System.err.println("Collapse: level "+level);
            if(level>0) {
                level--;
                collapseToLevel(level);
            }
            refresh(); 
         });
         searchBox.getChildren().add(collapseBtn);

         this.getChildren().add(searchBox);
        
        // Creates `treeView` and its root, so it is non-null when it is added on the next line.
        rebuildTree("");
        this.getChildren().add(treeView); 
        
        lastUpdated=System.currentTimeMillis();
    }
    
    /**
     * Only writes the current expansion state to `Pref`; the tree is not rebuilt.
     */
    protected final void refresh() {
      saveExpansion(this.rootItem);
    }
    
    
    /**
     * Recurses through every non-leaf descendant and stores its expanded flag under (`type`, id);
     * leaves are skipped because they have nothing to expand.
     */
    private void saveExpansion(TreeItem<ActionInfo> treeItem) {
        for(TreeItem<ActionInfo> child : treeItem.getChildren()) {
            if(child.isLeaf()) {
                continue;
            }
            
            Pref.getInstance().setExpanded(this.type,child.getValue().getId(),child.isExpanded());
            saveExpansion(child);
        }
    }
   
    /**
     * The `type` parameter hides the field and decides which preference is read here and written
     * in the callback. Saved categories are a comma-separated list; each saved name that matches a
     * flag's text, ignoring case, sets that flag to false. If the saved string is empty, the flags
     * stay as `actionsFor` returned them.
     */
    protected final void showCategoryPicker(int type) {
        ArrayList<TextFlag> categoryFlags=ActionCatalog.actionsFor(type);
         
       // restore preselection
      
       String savedCats;
       switch(type) {
           case 6:    
                savedCats=Pref.getInstance().getConnectorCategories();
               break;
               default: savedCats=Pref.getInstance().getActionCategories();
       }
       if(!savedCats.isEmpty()) {
           String[] split=savedCats.split(",");
           for(String s:split) {
               for(TextFlag cat:categoryFlags) {
                   if(s.equalsIgnoreCase(cat.getText())) {
                      cat.setFlag(false);   
                   }
               }
           }
       }    
       
       // Stores the picker's selection under the same preference chosen by `type`, then rebuilds
       // with the current search text so the new categories take effect at once.
       CategoryPickerStage categoryPicker=new CategoryPickerStage(categoryFlags,selected -> {   
           switch(type) {
                case 6:    
                   Pref.getInstance().setConnectorCategories(selected);
                   break;         
                   default:
                       Pref.getInstance().setActionCategories(selected);
           }
           rebuildTree(searchField.getText());
   });
   
    categoryPicker.initOwner(this.ownerStage);
    categoryPicker.initModality(Modality.APPLICATION_MODAL);
    
    // Places the modal picker at the mouse pointer's screen position, read through AWT.
    categoryPicker.setX(MouseInfo.getPointerInfo().getLocation().x);
    categoryPicker.setY(MouseInfo.getPointerInfo().getLocation().y);
  
    categoryPicker.show();
}
    
    private void rebuildTree(String filter) {
        if(rootItem!=null) {
           // Empties the old root before it is replaced.
           rootItem.getChildren().clear();   
        }
      
        // The root is hidden by `setShowRoot(false)`, so its id of -1 never appears in saved
        // expansion.
        rootItem=new TreeItem<ActionInfo>(new ActionInfo("",-1,""));
        rootItem.setExpanded(true);
        
        // `setupTreeView` calls `restoreExpansion` while the new root is still empty, so that call
        // changes nothing. The call after `populate` is the one that applies the saved state.
        setupTreeView(this.type);
        ActionService.getInstance().populate(rootItem,filter,this.type,treeView);
        if(filter.isBlank()) {
            restoreExpansion();
        }
        
        // With a filter, the first three levels are all opened so every match is visible; nothing
        // is saved to `Pref` here.
        if(!filter.isBlank()) { // expand all
            for(TreeItem<ActionInfo> level1:rootItem.getChildren()) {
                level1.setExpanded(true);
                for(TreeItem<ActionInfo> level2:level1.getChildren()) {
                    level2.setExpanded(true);
                    for(TreeItem<ActionInfo> level3:level2.getChildren()) {
                        level3.setExpanded(true);
                    }
                }
            }
        }
        
        // The placeholder becomes a top-level child, so the expand/collapse logic treats it like a
        // category. Its drag is blocked only if `isPlaceholder` reports true for it.
        if(rootItem.getChildren().size()<=0) {
            rootItem.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo("No actions found...",1,backupIcon)));
        }
    }
    
    /**
     * Creates the TreeView only once; later calls just swap in the new root. The cell factory and
     * mouse handlers are set again on every rebuild.
     */
    private void setupTreeView(int type) {
        if(treeView==null) {
            treeView=new TreeView<ActionInfo>(rootItem);
            treeView.getStyleClass().add("ActionCategoryList");
            treeView.setStyle(ThemeManager.getInstance().getStyle());
            VBox.setMargin(treeView,new Insets(0, 0, 16,0));
        } else {
            treeView.setRoot(rootItem);
        }
        
        treeView.setShowRoot(false);
      
        treeView.setPrefHeight(5000);
       
        // Each cell is an `ActionTreeCell` tied to this panel and the given type. A drag starts
        // only on a non-empty cell that is neither a header nor a placeholder. It carries the item
        // name as plain text with a MOVE transfer mode, and a snapshot of the cell is used as the
        // drag image.
        treeView.setCellFactory(parameter ->  {
             
                ActionTreeCell cell=new ActionTreeCell(this,type);
                
                cell.setOnDragDetected(e -> {
                    if(cell.isEmpty() || cell.getItem().isHeader() || cell.getItem().isPlaceholder() ) {
                        return;
                    }
                    
                     Integer idx=cell.getIndex();
                    
                     Dragboard db=cell.startDragAndDrop(TransferMode.MOVE);
                    db.setDragView(cell.snapshot(null,null));
                    
                    ClipboardContent content=new ClipboardContent();
                    String transferItem=cell.getItem().getName();
                    content.put(DataFormat.PLAIN_TEXT,transferItem);
                    
                    db.setContent(content);
                    e.consume();
                    
                });
              return cell;
            
        }); 
       
      

      treeView.setOnMouseClicked(new ActionTreeClickHandler(this));
    
     treeView.setOnMouseMoved((event) -> setCursor(Cursor.DEFAULT));
     
      restoreExpansion();
    }
    
    
      /**
       * Restores only the first two levels from `Pref`; third-level items keep whatever state
       * `populate` gave them.
       */
      private void restoreExpansion() {
          
        for(TreeItem<ActionInfo> catItem:treeView.getRoot().getChildren()) {
            
            catItem.setExpanded(Pref.getInstance().isExpanded(type, catItem.getValue().getId()) );
            
            // Pre-Expand all items that were NOT set to collapse
            for(TreeItem<ActionInfo> actionItem:catItem.getChildren()) {
                actionItem.setExpanded(Pref.getInstance().isExpanded(type, actionItem.getValue().getId()) );
            }
        }
         
    }
    
      /**
       * Returns 0 when no category is open, 1 when some category is open, 2 when an action under
       * an open category is open, and 3 when a sub-item under such an action is open. Items under
       * collapsed parents are ignored. For example, an open category with an open action whose
       * sub-items are all closed gives 2. The `break` only leaves the innermost loop, and the
       * guards keep the level from going back down.
       */
      private int expansionLevel() {
          int level=0;
          
           for(TreeItem<ActionInfo> catItem:treeView.getRoot().getChildren()) {
                   if(catItem.isExpanded()) {
                       if(level<=0) {
                           level=1;
                       }
                        for(TreeItem<ActionInfo> actionItem:catItem.getChildren()) {                     
                            if(actionItem.isExpanded()) {
                                if(level<2) {
                                    level=2;
                                }
                                for(TreeItem<ActionInfo> subActionItem:actionItem.getChildren()) {
                                    if(subActionItem.isExpanded()) {
                                        level=3;
                                        break;
                                    }
                                } 
                            }
                        }
                   }
           }
          return level;
      }
      
      /**
       * Target 0 closes categories, 1 closes second-level items, and 2 closes third-level items.
       * Target 3 changes nothing. Levels above the target keep their current state.
       */
      private void collapseToLevel(int targetLevel) {
          
           for(TreeItem<ActionInfo> catItem:treeView.getRoot().getChildren()) {      
                if(targetLevel==0) {
                   catItem.setExpanded(false);
                   continue;
               }
               
               for(TreeItem<ActionInfo> actionItem:catItem.getChildren()) {

                   if(targetLevel>1) {
                       for(TreeItem<ActionInfo> subActionItem:actionItem.getChildren()) {
                           if(targetLevel<3) {
                                subActionItem.setExpanded(false);
                           }
                           
                       }
                   } else {
                       actionItem.setExpanded(false);
                   }  
                  
               }
           }
      }
      
      /**
       * Sets every level up to the target explicitly. Target 1 opens categories and closes their
       * actions. Target 2 also opens actions and closes their sub-items. Target 3 opens all three
       * levels. Target 0 only closes categories.
       */
      private void expandToLevel(int targetLevel) {
    
           for(TreeItem<ActionInfo> catItem:treeView.getRoot().getChildren()) {      
                if(targetLevel==0) {
                   catItem.setExpanded(false);
                   continue;
               }
               
               catItem.setExpanded(true);
               for(TreeItem<ActionInfo> actionItem:catItem.getChildren()) {
                   
                   if(targetLevel>1) {
                       actionItem.setExpanded(true);
                       for(TreeItem<ActionInfo> subActionItem:actionItem.getChildren()) {
                           if(targetLevel>2) {
                                subActionItem.setExpanded(true);
                           } else {
                               subActionItem.setExpanded(false);
                           }      
                       }
                   } else {
                       actionItem.setExpanded(false);
                   }  
                  
               }
           }
      }
    
    
     /**
      * Offers either remove or add, depending on whether `Pref` already lists the item's name as a
      * favorite, and shows the menu at the mouse pointer over the owner stage.
      */
     protected final void showContextMenu(ActionInfo info) {
        ContextMenu contextMenu=new ContextMenu();
        
        if(Pref.getInstance().isFavorite(info.getName())) {
            MenuItem removeFavoriteItem=new MenuItem();
            removeFavoriteItem.setText(Messages.get("Favorites.remove_from_favorites"));
            removeFavoriteItem.setOnAction(new RemoveFavoriteHandler(this,info));
            contextMenu.getItems().add(removeFavoriteItem);
        } else {
            MenuItem addFavoriteItem=new MenuItem();
            addFavoriteItem.setText(Messages.get("Favorites.add_to_favorites"));
            addFavoriteItem.setOnAction(new AddFavoriteHandler(this,info));
            contextMenu.getItems().add(addFavoriteItem);
        }
        
        contextMenu.show(this.ownerStage,MouseInfo.getPointerInfo().getLocation().x,MouseInfo.getPointerInfo().getLocation().y);
        
    }
     
     /**
      * Rebuilds with the current search text. When that text is blank, expansion is restored using
      * the new type's keys.
      */
     public final void setType(int type) {
         this.type=type;
         rebuildTree(searchField.getText());
     }
     
     /**
      * Saves expansion only while `ActionService` does not report itself busy; otherwise the call
      * does nothing.
      */
     public final void refreshIfIdle() {
         if(!ActionService.getInstance().busyProperty().get()) {
             this.refresh();
         }
     }
     
     /**
      * The text is set later on the FX thread, so this can be called from any thread. Setting the
      * text fires the same listener as typing, so the tree is rebuilt and `searchListener` is
      * notified.
      */
     public final void setSearchText(String text) {
          Platform.runLater(() -> {
             if(searchField!=null) {
                 searchField.setText(text);
             }
          });
     }
        
}
