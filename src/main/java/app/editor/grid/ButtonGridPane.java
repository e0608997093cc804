/*
 * Renders one editable page of controls as a grid inside a JavaFX pane and handles editing on it:
 * layout, press tracking, the right-click copy and paste menu, import and export of single
 * controls, and reset. rebuild sizes a ButtonGeometry from the main window and draws a framed
 * background. It then computes cell sizes and a centring origin and places one DragDropPane per
 * control, or a plain placeholder per empty or covered cell, each wired to handler objects that
 * are given this pane. Copied data lives in the copied* fields and outlives each menu, so a copy
 * taken in one menu can be pasted from a later one. setPage must run before anything that reads
 * page; edits change the Page model and then rebuild the grid or refresh one pane, and depending
 * on the operation also save, push the cell through ConnectionManager, post an event or sync.
 */
package app.editor.grid;

import app.actions.navigation.ActionArgs;
import app.actions.navigation.LinkAction;
import app.base.MainStage;
import app.core.dialogs.AlertHelper;
import app.core.dialogs2.AppPaths;
import app.core.actions.Action;
import app.core.actions.ActionFactory;
import app.core.editor.ButtonPreview;
import app.core.editor.DragDropPane;
import app.core.events.grid.ButtonChangedEvent;
import app.core.logging.Logger;
import app.core.model.ButtonConfig;
import app.core.model.GridPosition;
import app.core.model.GridSelection;
import app.core.model.Page;
import app.core.connection.ClientConnection;
import app.core.connection.ConnectionManager;
import app.core.options.PageManager;
import app.core.theme.ThemeManager;
import app.core.utilities.Pref;
import app.core.widgets.slider.SliderButton;
import app.editor.grid.events.PageNavigationEvent;
import app.frames.Messages;
import app.frames.TouchButtonEditorFrame;
import app.graphics.styling.BackgroundStyler;
import app.graphics.styling.ImageStyler;
import app.image.adjust.ImageAdjustment;
import app.state.AppSettings;
import app.state.ColorUtil;
import app.state.DesktopUtils;
import app.state.EventBusHolder;
import app.state.FileUtils2;
import app.state.Notification;
import app.state.SystemTrayHelper;
import app.state.WindowBounds;

import java.awt.Desktop;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Modality;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

/**
 * Owns a framed grid area whose sizes are whole pixels computed from the window; the two 15-by-15
 * arrays hold occupancy for at most 15 columns by 15 rows.
 */
public final class ButtonGridPane extends Pane
{
  /**
   * Takes the starting scale from Pref; page is still null afterwards, so setPage has to be called
   * before rebuild or any other method that reads page.
   */
  public ButtonGridPane() {
    scale = Pref.getInstance().getGridScale();
  }
  
  /**
   * Inner pane whose children are one DragDropPane per placed control or per empty or covered
   * cell; it is replaced on every rebuild, so references to its children go stale after one.
   */
  private Pane buttonPane;
  /**
   * Frame, margin, padding, inner size and scale for the current window; rebuild creates a new one
   * each time.
   */
  ButtonGeometry geometry;
  /**
   * Smaller of cellWidth and cellHeight, used as the side of every slot unless the page is
   * stretched.
   */
  private int cellSize;
  /**
   * Widest cell that lets all columns, their gaps and the edge space fit the inner width,
   * truncated to an int.
   */
  private int cellWidth;
  private int cellHeight;
  /**
   * Size of one unspanned slot for the control being placed: cellSize on both axes, or cellWidth
   * by cellHeight on stretched pages; the field keeps the last placed control's values.
   */
  int slotWidth;
  int slotHeight;
  /**
   * Extra spacing between columns and rows that spreads unused space on unstretched, non-square
   * pages; zero in the other layouts or with a single column or row.
   */
  int columnGap;
  int rowGap;
  /**
   * Shift that centres the grid inside buttonPane; both layout methods also copy it into geometry.
   */
  int originX = 0;
  int originY = 0;
  /**
   * Indexed [column][row]; true for each cell a control placed in the current layoutButtons pass
   * covers, so that cell gets a placeholder instead of its own control.
   */
  private boolean[][] occupied = new boolean[15][15];
  

  /**
   * For each covered cell, the column and row of the control covering it; (-1, -1) where nothing
   * covers the cell. onMousePressed uses it to map a press anywhere on a spanning control back to
   * that control's origin.
   */
  private GridPosition[][] cellOrigins = new GridPosition[15][15];
  /**
   * Screen position of the latest press, taken before the secondary-button check.
   */
  private Point lastPressPoint = new Point();
  /**
   * Press position that isClick measures the release against.
   */
  Point pressScreenPoint = new Point();
  /**
   * Set on every non-secondary press; it is package-visible, so the handler objects given this
   * pane can read or clear it.
   */
  AtomicBoolean dragging = new AtomicBoolean(false);
  /**
   * Holds whatever list page.getSelection returned when the selection was copied; copying a single
   * control empties it, which disables bulk paste in later menus.
   */
  private ArrayList<GridSelection> copiedSelection = new ArrayList();
  

  /**
   * Cell under the latest press, moved to the origin of any spanning control it falls in; (-1, -1)
   * until the first press.
   */
  GridPosition pressedCell = new GridPosition(-1, -1);
  /**
   * Origin cell the current drag started from, set from pressedCell on each non-secondary press.
   */
  GridPosition dragOrigin = new GridPosition(-1, -1);
  /**
   * Step from the pressed cell to its control's origin; zero or negative on each axis because
   * spans only extend right and down.
   */
  GridPosition dragOffset = new GridPosition(0, 0);
  
  /**
   * Row-major index y * columns + x of the pressed origin cell; draggedIndex starts equal to it on
   * each press.
   */
  int pressedIndex;
  
  int draggedIndex;
  /**
   * Pane of the pressed control, raised to the front so it draws over its neighbours; null when no
   * child carries the pressed cell.
   */
  DragDropPane selectedButton;
  /**
   * Copy of the pressed control taken at press time, before any drag changes the page.
   */
  ButtonConfig pressedControl;
  /**
   * Serialized actions, events and connectors from the last copy of each kind; null until that
   * kind is first copied, and each copy replaces its list instead of adding to it.
   */
  private ArrayList<String> copiedActions = null;
  private ArrayList<String> copiedGlobalEvents = null;
  private ArrayList<String> copiedConnectors = null;
  
  /**
   * Style taken by the copy menu; pasting it rebuilds the whole grid when its spans differ from
   * the target's.
   */
  private ButtonConfig copiedStyle = null;
  private ButtonConfig copiedControl = null;
  /**
   * Serialized hold action and second hold action from the last on-hold copy; paste uses each one
   * only when it is non-blank.
   */
  private String copiedHoldName = null;
  private String copiedHoldValue = null;
  
  Page page;
  /**
   * Pixel gap between cells: page spacing times geometry scale, at least 1 when spacing is
   * positive, otherwise 0.
   */
  int gap;
  /**
   * The constructor replaces this initial -1; updateSliderValue acts only while the value is below
   * -0.995.
   */
  private double scale = -1.0D;
  

  /**
   * Replaces scale and page together and redraws; both must be set before anything else here reads
   * page.
   */
  public final void setPage(double s, Page p)
  {
    scale = s;
    page = p;
    rebuild();
  }
  

  /**
   * Redraws everything from page and the current window size: clears this pane, builds the
   * bordered frame, replaces buttonPane, applies the page background, computes the layout and
   * places the controls. It edits the live scene graph, so it has to run on the JavaFX thread,
   * which is why updateSliderValue wraps its call in Platform.runLater.
   */
  public final void rebuild()
  {
    getChildren().clear();
    



    // On Linux the scene's size is used, elsewhere the stage's; either way a fixed 286 pixels come
    // off the width and 192 off the height before the geometry is built.
    if (SystemTrayHelper.isLinux()) {
      geometry = new ButtonGeometry(MainStage.instance.getScene().getWidth() - 286.0D, MainStage.instance.getScene().getHeight() - 192.0D, page.getBorderWidth());
    }
    else {
      geometry = new ButtonGeometry(MainStage.instance.getWidth() - 286.0D, MainStage.instance.getHeight() - 192.0D, page.getBorderWidth());
    }
    
    // Sizes this pane from the new geometry before the optional ratio resize below adjusts the
    // frame.
    Notification.setPaneSize(this, geometry.getTotalWidth(), geometry.getTotalHeight());
    
    double areaWidth = MainStage.instance.getWidth() - 286.0D;
    double areaHeight = MainStage.instance.getHeight() - 192.0D;
    if (SystemTrayHelper.isLinux()) {
      areaWidth = MainStage.instance.getScene().getWidth() - 286.0D;
      areaHeight = MainStage.instance.getScene().getHeight() - 192.0D;
    }
    
    // a positive scale is the height/width ratio of the grid area
    if (scale > 0.0D) {
      // The wider case keeps the full width: scale 0.5 in a 1000 by 700 area gives 1000 by 500.
      // Above 1 the height is kept instead: scale 2 gives 700 high by 700 / 2 = 350 wide.
      double width = areaWidth;
      double height = areaWidth * scale;
      if (scale > 1.0D) {
        height = areaHeight;
        width = areaHeight / scale;
      }
      
      geometry.resize((int)width, (int)height, page.getBorderWidth());
    }
    

    // Frame drawn behind buttonPane: a dark top-to-bottom gradient with a light border, with
    // corner radius and border width taken from geometry.
    Pane borderPane = new Pane();
    Notification.setPaneSize(borderPane, geometry.getFrameWidth(), geometry.getFrameHeight());
    
    String innerStyle = "-fx-background-radius: " + geometry.getCornerRadius() + "px;-fx-background-color: linear-gradient(to bottom, #323232, #1a1a1a);";
    

    innerStyle = innerStyle + "-fx-border-color: #cecbd2;";
    innerStyle = innerStyle + "-fx-border-width: " + geometry.getBorderWidth() + "px;-fx-border-radius: " + geometry.getCornerRadius() + "px;";
    
    borderPane.setStyle(innerStyle);
    
    // The frame sits at geometry offset plus margin; buttonPane is later placed further in by
    // padding and border width, so it lands inside the frame's border.
    Pane.positionInArea(borderPane, geometry.getOffsetX() + geometry.getMargin(), geometry.getOffsetY() + geometry.getMargin(), geometry.getFrameWidth(), geometry.getFrameHeight(), 0.0D, null, HPos.LEFT, VPos.TOP, true);
    

    getChildren().add(borderPane);
    
    // Has to follow the resize above, because the new pane is sized from the geometry's inner
    // size.
    resetButtonPane();
    

    String cs = "";
    String extraStyle = "";
    String pageColor = ColorUtil.toCssColor(page.getBackgroundColor());
    // An image counts only when its name is non-blank; the file actually loaded is the separate
    // background image path.
    boolean applyImage = (page.getBackgroundImage() != null) && (!page.getBackgroundImage().trim().isEmpty());
    
    if (applyImage)
    {


      // Loads the image at exactly the inner size, aspect ratio not kept and smoothing on, and
      // paints it once, unrepeated, as buttonPane's background; the colour rule is then left out
      // of the style.
      Image img = new Image(new File(page.getBackgroundImagePath()).toURI().toString(), geometry.getInnerWidth(), geometry.getInnerHeight(), false, true);
      

      BackgroundRepeat r = BackgroundRepeat.NO_REPEAT;
      BackgroundImage bi = new BackgroundImage(img, r, r, null, null);
      buttonPane.setBackground(new Background(new BackgroundImage[] { bi }));
    } else {
      cs = cs + "-fx-background-color: " + pageColor + ";";
    }
    
    // Runs before the background styles so geometry already carries this page's origin when it is
    // handed to BackgroundStyler.
    computeGridLayout();
    
    // Type 101 appends BackgroundStyler's rules and type 201 appends ImageStyler's, each built
    // from the page's JSON settings; with blank settings or any other type the style is only the
    // colour, or empty when an image is set.
    switch (page.getBackgroundType()) {
    case 101: 
      if (!page.getBackgroundSettings().trim().isEmpty()) {
        JSONObject o = new JSONObject(page.getBackgroundSettings());
        cs = cs + BackgroundStyler.buildStyle(o, page, geometry);
      }
      break;
    case 201: 
      if (!page.getBackgroundSettings().trim().isEmpty()) {
        JSONObject o = new JSONObject(page.getBackgroundSettings());
        extraStyle = ImageStyler.buildStyle(o, geometry.getInnerWidth(), geometry.getInnerHeight(), buttonPane, cs);
        
        if (!extraStyle.trim().isEmpty()) {
          cs = cs + extraStyle;
        }
      }
      
      break;
    }
    
    // The assembled string replaces buttonPane's whole inline style.
    buttonPane.setStyle(cs);
    
    Notification.setPaneSize(buttonPane, geometry.getInnerWidth(), geometry.getInnerHeight());
    
    // Inner pane goes inside the frame: offset, margin, padding and border width added on both
    // axes.
    Pane.positionInArea(buttonPane, geometry.getOffsetX() + geometry.getMargin() + geometry.getPadding() + geometry.getBorderWidth(), geometry.getOffsetY() + geometry.getMargin() + geometry.getPadding() + geometry.getBorderWidth(), geometry.getInnerWidth(), geometry.getInnerHeight(), 0.0D, null, HPos.LEFT, VPos.TOP, true);
    
    getChildren().add(buttonPane);
    
    // Placement comes last because it reads the cell fields and origin and adds children to the
    // new buttonPane.
    layoutButtons();
  }
  
  /**
   * Calls dispose on every ButtonPreview in the old pane, then clears its children and background
   * before dropping it; rebuild has already detached it from this pane. A new empty pane is then
   * created at the current inner size.
   */
  private void resetButtonPane() {
    if (buttonPane != null) {
      for (Iterator<Node> iterator = buttonPane.getChildren().iterator(); iterator.hasNext();) { Node node = iterator.next();
        

        if ((node instanceof ButtonPreview)) {
          ((ButtonPreview)node).dispose();
        }
      }
      buttonPane.getChildren().clear();
      
      buttonPane.setBackground(null);
      buttonPane = null;
    }
    
    buttonPane = new Pane();
    Notification.setPaneSize(buttonPane, geometry.getInnerWidth(), geometry.getInnerHeight());
  }
  

  /**
   * Derives the gap, cell sizes, extra column and row gaps and the origin that centres the grid,
   * then stores the origin in geometry. Example: inner 800 by 500, edge space 10 (minSpace 20),
   * gap 8, 5 columns by 3 rows give cellWidth (800-20-32)/5 = 149, cellHeight (500-20-16)/3 = 154,
   * so cellSize is 149. Square and unstretched: grid width 149*5+32+20 = 797, so originX = 3/2 =
   * 1; grid height 149*3+16+20 = 483, so originY = 17/2 = 8.
   */
  private void computeGridLayout()
  {
    int cols = page.getColumnCount();
    int rows = page.getRowCount();
    



    if (page.getSpacing() > 0.0D) {
      // Example: spacing 4 at scale 0.2 gives 0.8, which truncates to 0 and is lifted to 1, so any
      // positive spacing shows at least a one-pixel gap.
      gap = Math.max(1, (int)(page.getSpacing() * geometry.getScale()));
    } else {
      gap = 0;
    }
    
    originX = 0;
    originY = 0;
    
    double minSpace = 2.0D * geometry.getEdgeSpace();
    
    int gridWidth, gridHeight, slotSpaceWidth, slotSpaceHeight, leftOver;
    // Each axis subtracts the edge space and all gaps before dividing; truncation leaves a few
    // spare pixels that the origin then centres.
    cellHeight = ((int)((geometry.getInnerHeight() - minSpace - gap * (rows - 1)) / rows));
    cellWidth = ((int)((geometry.getInnerWidth() - minSpace - gap * (cols - 1)) / cols));
    
    cellSize = (cellHeight < cellWidth ? cellHeight : cellWidth);
    
    columnGap = 0;
    rowGap = 0;
    if (!page.isStretched()) {
      if (page.isSquareCells()) {
        int buttonPaneWidth = (int)(cellSize * cols + gap * (cols - 1) + minSpace);
        leftOver = geometry.getInnerWidth() - buttonPaneWidth;
        originX = (leftOver / 2);
        int buttonPaneHeight = (int)(cellSize * rows + gap * (rows - 1) + minSpace);
        leftOver = geometry.getInnerHeight() - buttonPaneHeight;
        originY = (leftOver / 2);
      }
      else {
        // Unstretched, non-square: spare space becomes columnGap and rowGap. With the same
        // example, 3 spare pixels over 4 column gaps give columnGap 0 and originX 1, and 17 spare
        // pixels over 2 row gaps give rowGap 8 and originY (17-16)/2 = 0.
        gridWidth = (int)(cellSize * cols + gap * (cols - 1) + minSpace);
        slotSpaceWidth = geometry.getInnerWidth() - gridWidth;
        if (cols > 1)
          columnGap = (slotSpaceWidth / (cols - 1));
        originX = ((int)((slotSpaceWidth - columnGap * (cols - 1)) * 0.5D));
        
        gridHeight = (int)(cellSize * rows + gap * (rows - 1) + minSpace);
        slotSpaceHeight = geometry.getInnerHeight() - gridHeight;
        if (rows > 1)
          rowGap = (slotSpaceHeight / (rows - 1));
        originY = ((int)((slotSpaceHeight - rowGap * (rows - 1)) * 0.5D));
      }
    } else if (!page.isSquareCells()) {
      double remaining = Math.ceil(geometry.getInnerWidth()) - (minSpace + cellWidth * cols + gap * (cols - 1));
      originX += (int)(remaining * 0.5D);
      
      remaining = Math.ceil(geometry.getInnerHeight()) - (minSpace + cellHeight * rows + gap * (rows - 1));
      originY += (int)(remaining * 0.5D);
    }
    
    geometry.setOriginX(originX);
    geometry.setOriginY(originY);
  }
  
  /**
   * Clears occupancy and recomputes the layout values with the same formulas as computeGridLayout.
   * It then walks rows top to bottom and columns left to right. A free cell with a control gets a
   * SliderButton for type 2 or a ButtonPreview otherwise, sized to its span and wired to press,
   * drag, release and drop handlers; any other cell gets a bare ButtonPreview. Row-major order
   * matters because a spanning control marks the cells right of and below it before the loop
   * reaches them.
   */
  private void layoutButtons() { int cols = page.getColumnCount();
    int rows = page.getRowCount();
    





    // Resets all 15 by 15 slots, not only the page's columns and rows, so cells left marked by a
    // larger earlier page start free.
    for (int x = 0; x < 15; x++) {
      for (int y = 0; y < 15; y++) {
        occupied[x][y] = false;
        cellOrigins[x][y] = null;
        cellOrigins[x][y] = new GridPosition(-1, -1);
      }
    }
    
    if (page.getSpacing() > 0.0D) {
      gap = Math.max(1, (int)(page.getSpacing() * geometry.getScale()));
    } else {
      gap = 0;
    }
    
    originX = 0;
    originY = 0;
    
    double minSpace = 2.0D * geometry.getEdgeSpace();
    
    int gridWidth, gridHeight, slotSpaceWidth, slotSpaceHeight, leftOver;
    cellHeight = ((int)((geometry.getInnerHeight() - minSpace - gap * (rows - 1)) / rows));
    cellWidth = ((int)((geometry.getInnerWidth() - minSpace - gap * (cols - 1)) / cols));
    
    cellSize = (cellHeight < cellWidth ? cellHeight : cellWidth);
    
    columnGap = 0;
    rowGap = 0;
    if (!page.isStretched()) {
      if (page.isSquareCells()) {
        int buttonPaneWidth = (int)(cellSize * cols + gap * (cols - 1) + minSpace);
        leftOver = geometry.getInnerWidth() - buttonPaneWidth;
        originX = (leftOver / 2);
        int buttonPaneHeight = (int)(cellSize * rows + gap * (rows - 1) + minSpace);
        leftOver = geometry.getInnerHeight() - buttonPaneHeight;
        originY = (leftOver / 2);
      }
      else {
        gridWidth = (int)(cellSize * cols + gap * (cols - 1) + minSpace);
        slotSpaceWidth = geometry.getInnerWidth() - gridWidth;
        if (cols > 1)
          columnGap = (slotSpaceWidth / (cols - 1));
        originX = ((int)((slotSpaceWidth - columnGap * (cols - 1)) * 0.5D));
        
        gridHeight = (int)(cellSize * rows + gap * (rows - 1) + minSpace);
        slotSpaceHeight = geometry.getInnerHeight() - gridHeight;
        if (rows > 1)
          rowGap = (slotSpaceHeight / (rows - 1));
        originY = ((int)((slotSpaceHeight - rowGap * (rows - 1)) * 0.5D));
      }
    } else if (!page.isSquareCells()) {
      double remaining = Math.ceil(geometry.getInnerWidth()) - (minSpace + cellWidth * cols + gap * (cols - 1));
      originX += (int)(remaining * 0.5D);
      
      remaining = Math.ceil(geometry.getInnerHeight()) - (minSpace + cellHeight * rows + gap * (rows - 1));
      originY += (int)(remaining * 0.5D);
    }
    
    geometry.setOriginX(originX);
    geometry.setOriginY(originY);
    
    for (int y = 0; y < rows; y++) {
      for (int x = 0; x < cols; x++) {
        if ((!occupied[x][y]) && (null != page.getControl(x, y))) {
          DesktopUtils.cellToIndex(new GridPosition(x, y), cols);
          
          ButtonConfig control = page.getControl(x, y);
          int spacing = gap;
          if (control != null) {
            DragDropPane button;
            if (control.getType() == 2) {
              button = new SliderButton();
            } else {
              button = new ButtonPreview();
            }
            button.setGridPosition(x, y);
            // Square-fitted pages use one side for both axes; stretched pages fill cellWidth by
            // cellHeight.
            slotWidth = cellSize;
            slotHeight = cellSize;
            if (page.isStretched()) {
              slotWidth = cellWidth;
              slotHeight = cellHeight;
            }
            int width = slotWidth;
            int height = slotHeight;
            // a spanning control grows over the cells it covers, clipped at the grid edge
            if (control.getColumnSpan() > 1) {
              // Example: a 3-column span at x 3 of 5 columns has only 1 column to its right, so
              // with slot 149, gap 8 and columnGap 0 the width becomes 149 + 1*(149+8) = 306.
              int remaining = page.getColumnCount() - (x + 1);
              width += Math.min(control.getColumnSpan() - 1, remaining) * (width + spacing + columnGap);
            }
            if (control.getRowSpan() > 1) {
              int remaining = page.getRowCount() - (y + 1);
              height += Math.min(control.getRowSpan() - 1, remaining) * (height + spacing + rowGap);
            }
            // Pref, min and max sizes are all pinned to the spanned size so the parent pane cannot
            // stretch or shrink the control.
            button.setItem(control, width, height, true, gap);
            button.setPrefSize(width, height);
            button.setMinSize(width, height);
            button.setMaxSize(width, height);
            // Each handler is given this pane; the release and drop handlers also get the cell
            // coordinates, and the drag handler the gap.
            button.setOnMouseReleased(new ButtonReleaseHandler(this, button, x, y));
            button.setOnMousePressed(new ButtonPressHandler(this));
            button.setOnMouseDragged(new ButtonDragHandler(this, spacing));
            button.enableDrop();
            button.setListener(new ButtonDropHandler(this, x, y));
            buttonPane.getChildren().add(button);
            // Each column steps by slot plus gap plus columnGap; example: x 3 with 149+8+0 starts
            // at 471, before the scaled border width and originX are added.
            int left = x * (slotWidth + (spacing + columnGap));
            int top = y * (slotHeight + (spacing + rowGap));
            int borderOffset = (int)(page.getBorderWidth() * geometry.getScale());
            Pane.positionInArea(button, left + borderOffset + originX, top + borderOffset + originY, width, height, 0.0D, new Insets(0.0D, 0.0D, 0.0D, 0.0D), HPos.LEFT, VPos.TOP, true);
          }
          
          // mark every cell the control covers and remember its origin cell
          for (int i = 0; i < page.getControl(x, y).getColumnSpan(); i++) {
            for (int j = 0; j < page.getControl(x, y).getRowSpan(); j++) {
              // Cells with index above 14 are skipped, so a span reaching past the arrays does not
              // index out of range.
              if ((x + i <= 14) && (y + j <= 14)) {
                occupied[x + i][y + j] = true;
                cellOrigins[x + i][y + j].x = x;
                cellOrigins[x + i][y + j].y = y;
              }
            }
          }
        } else {
          // Empty or covered cells still get a ButtonPreview carrying its grid position, neither
          // positioned nor wired to handlers, so searches by cell find a pane for every cell in
          // the grid.
          ButtonPreview b = new ButtonPreview();
          b.setGridPosition(x, y);
          buttonPane.getChildren().add(b);
        }
      }
    }
  }
  
  /**
   * Builds and shows the right-click menu for cell (x, y): a Copy submenu, a Paste submenu,
   * import, export, delete, and delete-selected when a selection exists. Items with nothing to
   * copy or paste are added disabled rather than left out. The selection size is read once here
   * and every action uses that count, while re-reading page.getSelection for the cells. The
   * clicked control's type, actions and events are read directly, so a control must exist at (x,
   * y).
   */
  protected final void showContextMenu(int x, int y, MouseEvent event)
  {
    ButtonConfig control = page.getControl(x, y);
    int processedSelectionCount = page.getSelection().size();
    int copiedSelectedCount = copiedSelection.size();
    
    ContextMenu menu = new ContextMenu();
    menu.getStyleClass().add("GenericContextMenuNonFixedWidth");
    menu.setStyle(ThemeManager.getInstance().getMenuStyle());
    
    Menu copyMenu = new Menu(Messages.get("General_copy"));
    menu.getItems().add(copyMenu);
    

    // With a selection, copying stores the selection, clears it and redraws; otherwise the single
    // clicked control is copied.
    if (processedSelectionCount > 0) {
      MenuItem copySelectedButtonsMenuItem = new MenuItem();
      copySelectedButtonsMenuItem.setText("Copy " + processedSelectionCount + " selected controls");
      copySelectedButtonsMenuItem.setOnAction(actionEvent -> {
        copiedSelection = page.getSelection();
        
        page.deselectAll();
        rebuild();
      });
      
      copyMenu.getItems().addAll(new MenuItem[] { copySelectedButtonsMenuItem });
    }
    else {
      String name = Messages.get("General.button");
      if (control.getType() == 2) {
        name = Messages.get("controls.name_slider");
      }
      MenuItem copyControlMenuItem = new MenuItem();
      copyControlMenuItem.setText(name);
      copyControlMenuItem.setOnAction(actionEvent -> {
        // Emptying copiedSelection disables the bulk paste item in later menus, so only the single
        // control copied last is pasteable as a control.
        copiedControl = control.copy(false);
        copiedSelection.clear();
      });
      
      copyMenu.getItems().addAll(new MenuItem[] { copyControlMenuItem });
    }
    

    copyMenu.getItems().add(new SeparatorMenuItem());
    
    MenuItem copyStyleMenuItem = new MenuItem();
    copyStyleMenuItem.setText(Messages.get("General.style"));
    

    // Style comes from one control only: the single selected cell when exactly one is selected,
    // otherwise the clicked cell; two or more selected disables the item.
    if (processedSelectionCount < 2) {
      copyStyleMenuItem.setOnAction(actionEvent -> {
        if (processedSelectionCount == 1) {
          GridSelection grid;
          if ((grid = page.getSelection().get(0)) != null) {
            copiedStyle = page.getControl(grid.getPosition().x, grid.getPosition().y).getStyle();
          } else {
            copiedStyle = control.getStyle();
          }
        }
        else {
          copiedStyle = control.getStyle();
        }
        
      });
    }
    else {
      copyStyleMenuItem.setDisable(true);
    }
    copyMenu.getItems().addAll(new MenuItem[] { copyStyleMenuItem });
    

    MenuItem copyIconEditsMenuItem = new MenuItem();
    copyIconEditsMenuItem.setText(Messages.get("Button.option_icon_edits"));
    
    // Icon edits are copied only from the clicked control with nothing selected, and are stored on
    // MainStage rather than in a field here; the paste item below reads them back from there.
    if ((processedSelectionCount <= 0) && (page.getControl(x, y).getImageAdjustments().size() > 0)) {
      copyIconEditsMenuItem.setOnAction(actionEvent -> MainStage.instance.setImageAdjustments(control.getImageAdjustments()));

    }
    else
    {

      copyIconEditsMenuItem.setDisable(true);
    }
    
    copyMenu.getItems().addAll(new MenuItem[] { copyIconEditsMenuItem });
    

    copyMenu.getItems().add(new SeparatorMenuItem());
    

    // These counts decide which copy items are enabled; with a selection they are totals over the
    // selected controls instead of the clicked one. Example: selected controls with 2 and 0
    // actions give actionCount 2.
    int actionCount = control.getActions().size();
    int globalEventCount = control.getEvents().size();
    if (processedSelectionCount > 0) {
      actionCount = 0;
      globalEventCount = 0;
      for (GridSelection grid : page.getSelection()) {
        ButtonConfig c = page.getControl(grid.getPosition().x, grid.getPosition().y);
        actionCount += c.getActions().size();
        globalEventCount += c.getEvents().size();
      }
    }
    
    // Type 2 controls get a connectors item in place of actions, events and on-hold; the choice
    // follows the clicked control even when a selection is active.
    if (control.getType() == 2) {
      MenuItem copyConnectorsMenuItem = new MenuItem();
      copyConnectorsMenuItem.setText(Messages.get("General.connectors"));
      if (control.getConnectors().size() > 0) {
        copyConnectorsMenuItem.setOnAction(actionEvent -> {
          // Each copy replaces the list; with a selection, the connectors of all selected controls
          // are flattened into one list in selection order.
          copiedConnectors = new ArrayList();
          if (processedSelectionCount > 0) {
            for (GridSelection grid : page.getSelection()) {
              ButtonConfig c = page.getControl(grid.getPosition().x, grid.getPosition().y);
              if (c.getConnectors().size() > 0) {
                for (Action action : c.getConnectors()) {
                  copiedConnectors.add(action.serialize());
                }
              }
            }
          } else if (control.getConnectors().size() > 0) {
            for (Action action : control.getConnectors()) {
              copiedConnectors.add(action.serialize());
            }
          }
          
        });
      }
      else
      {

        copyConnectorsMenuItem.setDisable(true);
      }
      
      copyMenu.getItems().addAll(new MenuItem[] { copyConnectorsMenuItem });
    } else {
      MenuItem copyActionsEventsMenuItem = new MenuItem();
      copyActionsEventsMenuItem.setText(Messages.get("Button.copy_actions_events"));
      
      // Copying both kinds is enabled only when there is at least one action and at least one
      // event; a control with only one kind has to use the separate items below.
      if ((actionCount <= 0) || (globalEventCount <= 0))
      {
        copyActionsEventsMenuItem.setDisable(true);
      } else {
        copyActionsEventsMenuItem.setOnAction(actionEvent -> {
          copiedActions = new ArrayList();
          copiedGlobalEvents = new ArrayList();
          if (processedSelectionCount > 0) {
            for (GridSelection grid : page.getSelection()) {
              ButtonConfig c = page.getControl(grid.getPosition().x, grid.getPosition().y);
              if (c.getActions().size() > 0) {
                for (Action action : c.getActions()) {
                  copiedActions.add(action.serialize());
                }
              }
              if (c.getEvents().size() > 0) {
                for (Action action : c.getEvents()) {
                  copiedGlobalEvents.add(action.serialize());
                }
              }
            }
          } else { if (control.getActions().size() > 0) {
              for (Action action : control.getActions()) {
                copiedActions.add(action.serialize());
              }
            }
            if (control.getEvents().size() > 0) {
              for (Action action : control.getEvents()) {
                copiedGlobalEvents.add(action.serialize());
              }
            }
          }
        });
      }
      
      copyMenu.getItems().addAll(new MenuItem[] { copyActionsEventsMenuItem });
      

      MenuItem copyActionsMenuItem = new MenuItem();
      copyActionsMenuItem.setText(Messages.get("General.actions"));
      
      if (actionCount <= 0)
      {
        copyActionsMenuItem.setDisable(true);
      } else {
        copyActionsMenuItem.setOnAction(actionEvent -> {
          copiedActions = new ArrayList();
          if (processedSelectionCount > 0) {
            for (GridSelection grid : page.getSelection()) {
              ButtonConfig c = page.getControl(grid.getPosition().x, grid.getPosition().y);
              if (c.getActions().size() > 0) {
                for (Action action : c.getActions()) {
                  copiedActions.add(action.serialize());
                }
              }
            }
          } else if (control.getActions().size() > 0) {
            for (Action action : control.getActions()) {
              copiedActions.add(action.serialize());
            }
          }
          
        });
      }
      
      copyMenu.getItems().addAll(new MenuItem[] { copyActionsMenuItem });
      

      MenuItem copyGlobalEventsMenuItem = new MenuItem();
      copyGlobalEventsMenuItem.setText(Messages.get("MainStage.title_global_events"));
      
      if (globalEventCount <= 0)
      {
        copyGlobalEventsMenuItem.setDisable(true);
      } else {
        copyGlobalEventsMenuItem.setOnAction(actionEvent -> {
          copiedGlobalEvents = new ArrayList();
          if (processedSelectionCount > 0) {
            for (GridSelection grid : page.getSelection()) {
              ButtonConfig c = page.getControl(grid.getPosition().x, grid.getPosition().y);
              if (c.getEvents().size() > 0) {
                for (Action action : c.getEvents()) {
                  copiedGlobalEvents.add(action.serialize());
                }
              }
            }
          } else if (control.getEvents().size() > 0) {
            for (Action action : control.getEvents()) {
              copiedGlobalEvents.add(action.serialize());
            }
          }
          
        });
      }
      
      copyMenu.getItems().addAll(new MenuItem[] { copyGlobalEventsMenuItem });
      

      MenuItem copyOnHoldMenuItem = new MenuItem();
      copyOnHoldMenuItem.setText(Messages.get("TouchButtons.on_hold"));
      
      // On-hold copying needs a hold or second hold action on the clicked control and nothing
      // selected.
      boolean onHoldExists = (control.getHoldAction() != null) || (control.getSecondHoldAction() != null);
      if ((processedSelectionCount > 0) || (!onHoldExists)) {
        copyOnHoldMenuItem.setDisable(true);
      } else {
        copyOnHoldMenuItem.setOnAction(actionEvent -> {
          if ((processedSelectionCount <= 0) && 
            (control != null)) {
            if (control.getHoldAction() != null) {
              copiedHoldName = control.getHoldAction().serialize();
            }
            if (control.getSecondHoldAction() != null) {
              copiedHoldValue = control.getSecondHoldAction().serialize();
            }
          }
        });
      }
      
      copyMenu.getItems().addAll(new MenuItem[] { copyOnHoldMenuItem });
    }
    
    copyMenu.getItems().add(new SeparatorMenuItem());
    
    MenuItem copyButtonIdMenuItem = new MenuItem();
    copyButtonIdMenuItem.setText(Messages.get("General.id"));
    
    if (processedSelectionCount > 0) {
      copyButtonIdMenuItem.setDisable(true);
    } else
      copyButtonIdMenuItem.setOnAction(actionEvent -> {
        // The ID goes to the system clipboard through AWT, so it can be pasted into other
        // applications, not only inside this editor.
        StringSelection stringSelection = new StringSelection(control.getId());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(stringSelection, stringSelection);
      });
    copyMenu.getItems().addAll(new MenuItem[] { copyButtonIdMenuItem });
    
    // The JSON item exists only in developer mode and, like copying the ID, works only with
    // nothing selected.
    if (Pref.getInstance().isDeveloperMode())
    {
      copyMenu.getItems().add(new SeparatorMenuItem());
      
      MenuItem copyButtonJsonMenuItem = new MenuItem();
      copyButtonJsonMenuItem.setText("Button JSON");
      
      if (processedSelectionCount > 0) {
        copyButtonJsonMenuItem.setDisable(true);
      } else {
        copyButtonJsonMenuItem.setOnAction(actionEvent -> {
          StringSelection stringSelection = new StringSelection(control.toJson(true));
          Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
          clipboard.setContents(stringSelection, stringSelection);
        });
      }
      copyMenu.getItems().addAll(new MenuItem[] { copyButtonJsonMenuItem });
    }
    
    Menu pasteMenu = new Menu(Messages.get("General.paste"));
    menu.getItems().add(pasteMenu);
    

    MenuItem pasteButtonMenuItem = new MenuItem();
    pasteButtonMenuItem.setText(Messages.get("Button.paste_control"));
    
    // Pasting a control makes a copy with a new ID, rebuilt actions and reset state and attaches
    // it to every client connection against the control it replaces. It then stores it, pushes the
    // cell and saves. Only the target pane is refreshed unless its getPosX or getPosY is above 1,
    // in which case the whole grid is rebuilt.
    if (copiedControl != null) {
      pasteButtonMenuItem.setOnAction(actionEvent -> {
        // The field is checked again when the item fires, since the menu was built earlier.
        if (copiedControl == null) {
          return;
        }
        ButtonConfig tmp = copiedControl.copy(true);
        tmp.newId();
        tmp.rebuildActions();
        tmp.resetState();
        
        ConnectionManager manager = ConnectionManager.getInstance();
        
        for (ClientConnection connection : manager.getConnections()) {
          tmp.attach(x, y, control, page, connection);
        }
        
        page.setControl(x, y, tmp);
        manager.updateButton(page, x, y);
        page.save();
        
        DragDropPane dest = findButtonAt(new GridPosition(x, y));
        dest.setItem(page.getControl(x, y), (int)dest.getPosX(), (int)dest.getPosY(), true, gap);
        

        if ((dest.getPosX() > 1.0D) || (dest.getPosY() > 1.0D)) {
          rebuild();
        }
      });
    } else {
      pasteButtonMenuItem.setDisable(true);
    }
    pasteMenu.getItems().addAll(new MenuItem[] { pasteButtonMenuItem });
    

    MenuItem pasteSelectedButtonsMenuItem = new MenuItem();
    pasteSelectedButtonsMenuItem.setText("Paste " + copiedSelectedCount + " copied buttons");
    
    // Bulk paste hands the stored selection to the page, then clears selection, rebuilds, saves
    // and syncs.
    if (copiedSelectedCount > 0) {
      pasteSelectedButtonsMenuItem.setOnAction(actionEvent -> {
        page.pasteSelection(copiedSelection);
        page.deselectAll();
        rebuild();
        page.save();
        page.sync();
      });
    } else {
      pasteSelectedButtonsMenuItem.setDisable(true);
    }
    pasteMenu.getItems().addAll(new MenuItem[] { pasteSelectedButtonsMenuItem });
    

    pasteMenu.getItems().add(new SeparatorMenuItem());
    
    MenuItem pasteStyleMenuItem = new MenuItem();
    pasteStyleMenuItem.setText(Messages.get("General.style"));
    

    if (copiedStyle != null) {
      pasteStyleMenuItem.setOnAction(actionEvent -> {
        if (copiedStyle == null) {
          return;
        }
        // Set when a target's row or column span differs from the copied style's; a span change
        // shifts which cells other controls cover, so only then is the whole grid rebuilt,
        // otherwise each target pane is refreshed in place.
        boolean oriantationChange = false;
        if (processedSelectionCount > 0) {
          for (GridSelection grid : page.getSelection()) {
            int pasteX = grid.getPosition().x;
            int pasteY = grid.getPosition().y;
            // Style is applied to a copy of the target, which is attached once with no connection
            // and once per client connection against the control it replaces; the page is saved
            // after each target.
            ButtonConfig tmp = page.getControl(pasteX, pasteY).copy(false);
            
            if ((tmp.getRowSpan() != copiedStyle.getRowSpan()) || (tmp.getColumnSpan() != copiedStyle.getColumnSpan())) {
              oriantationChange = true;
            }
            
            tmp.applyStyle(copiedStyle);
            
            tmp.attach(pasteX, pasteY, page.getControl(pasteX, pasteY), page, null);
            
            ConnectionManager manager = ConnectionManager.getInstance();
            
            for (ClientConnection connection : manager.getConnections())
              tmp.attach(pasteX, pasteY, page.getControl(pasteX, pasteY), page, connection);
            page.setControl(pasteX, pasteY, tmp);
            page.save();
            

            DragDropPane dest = findButtonAt(new GridPosition(pasteX, pasteY));
            
            dest.setItem(page.getControl(pasteX, pasteY), (int)dest.getPosX(), (int)dest.getPosY(), true, gap);
          }
        }
        else
        {
          ButtonConfig tmp = control.copy(false);
          
          if ((tmp.getRowSpan() != copiedStyle.getRowSpan()) || (tmp.getColumnSpan() != copiedStyle.getColumnSpan())) {
            oriantationChange = true;
          }
          
          tmp.applyStyle(copiedStyle);
          
          tmp.attach(x, y, page.getControl(x, y), page, null);
          
          ConnectionManager manager = ConnectionManager.getInstance();
          
          for (ClientConnection connection : manager.getConnections())
            tmp.attach(x, y, page.getControl(x, y), page, connection);
          page.setControl(x, y, tmp);
          page.save();
          

          DragDropPane dest = findButtonAt(new GridPosition(x, y));
          
          dest.setItem(page.getControl(x, y), (int)dest.getPosX(), (int)dest.getPosY(), true, gap);
        }
        
        if (oriantationChange) {
          rebuild();
        }
      });

    }
    else
    {
      pasteStyleMenuItem.setDisable(true);
    }
    pasteMenu.getItems().addAll(new MenuItem[] { pasteStyleMenuItem });
    

    MenuItem pasteIconEditsMenuItem = new MenuItem();
    pasteIconEditsMenuItem.setText(Messages.get("Button.option_icon_edits"));
    
    // Enabled when MainStage holds icon edits from an earlier copy.
    if (MainStage.instance.getImageAdjustments().size() > 0) {
      pasteIconEditsMenuItem.setOnAction(actionEvent -> {
        if (processedSelectionCount > 0) {
          for (GridSelection grid : page.getSelection()) {
            ButtonConfig c = page.getControl(grid.getPosition().x, grid.getPosition().y);
            
            // The target's existing edits are dropped first; each stored edit is then re-created
            // from its serialized form and added, and the callback applies them.
            c.clearImageAdjustments();
            for (ImageAdjustment ia : MainStage.instance.getImageAdjustments()) {
              c.addImageAdjustment(ImageAdjustment.deserialize(ia.serialize()));
            }
            c.applyImageAdjustments(new SelectionIconEditsCallback(this, c, grid));
          }
        }
        else
        {
          page.getControl(x, y).clearImageAdjustments();
          for (ImageAdjustment ia : MainStage.instance.getImageAdjustments()) {
            page.getControl(x, y).addImageAdjustment(ImageAdjustment.deserialize(ia.serialize()));
          }
          page.getControl(x, y).applyImageAdjustments(new ButtonIconEditsCallback(this, y, x));
        }
        
        page.save();
        rebuild();
      });

    }
    else
    {
      pasteIconEditsMenuItem.setDisable(true);
    }
    pasteMenu.getItems().addAll(new MenuItem[] { pasteIconEditsMenuItem });
    

    pasteMenu.getItems().add(new SeparatorMenuItem());
    
    MenuItem pasteActionsEventsMenuItem = new MenuItem();
    pasteActionsEventsMenuItem.setText(Messages.get("Button.paste_actions_events"));
    
    // Pasting both needs non-empty action and event lists; pasted items are added to the target's
    // existing ones rather than replacing them.
    boolean actionsEventsExist = (copiedActions != null) && (copiedGlobalEvents != null) && (copiedActions.size() > 0) && (copiedGlobalEvents.size() > 0);
    if (!actionsEventsExist)
    {
      pasteActionsEventsMenuItem.setDisable(true);
    } else {
      pasteActionsEventsMenuItem.setOnAction(actionEvent -> {
        if (processedSelectionCount > 0) {
          for (GridSelection grid : page.getSelection()) {
            int pasteX = grid.getPosition().x;
            int pasteY = grid.getPosition().y;
            ButtonConfig c = page.getControl(pasteX, pasteY);
            if (copiedActions != null) {
              for (String action : copiedActions) {
                // ActionFactory.deserialize runs once per string per target, so every target is
                // handed its own action objects.
                c.addAction(ActionFactory.deserialize(action));
              }
            }
            if (copiedGlobalEvents != null) {
              for (String action : copiedGlobalEvents) {
                c.addEvent(ActionFactory.deserialize(action));
              }
            }
            c.rebuildActions();
          }
        }
        else {
          ButtonConfig c = page.getControl(x, y);
          if (copiedActions != null) {
            for (String action : copiedActions) {
              c.addAction(ActionFactory.deserialize(action));
            }
          }
          if (copiedGlobalEvents != null) {
            for (String action : copiedGlobalEvents) {
              c.addEvent(ActionFactory.deserialize(action));
            }
          }
          c.rebuildActions();
        }
        
        page.save();
        rebuild();
      });
    }
    pasteMenu.getItems().addAll(new MenuItem[] { pasteActionsEventsMenuItem });
    

    MenuItem pasteActionsMenuItem = new MenuItem();
    pasteActionsMenuItem.setText(Messages.get("General.actions"));
    
    boolean actionsExist = (copiedActions != null) && (copiedActions.size() > 0);
    if (!actionsExist)
    {
      pasteActionsMenuItem.setDisable(true);
    } else {
      pasteActionsMenuItem.setOnAction(actionEvent -> {
        if (processedSelectionCount > 0) {
          for (GridSelection grid : page.getSelection()) {
            int pasteX = grid.getPosition().x;
            int pasteY = grid.getPosition().y;
            ButtonConfig c = page.getControl(pasteX, pasteY);
            if (copiedActions != null) {
              for (String action : copiedActions) {
                c.addAction(ActionFactory.deserialize(action));
              }
            }
            c.rebuildActions();
          }
        }
        else {
          ButtonConfig c = page.getControl(x, y);
          if (copiedActions != null) {
            for (String action : copiedActions) {
              c.addAction(ActionFactory.deserialize(action));
            }
          }
          c.rebuildActions();
        }
        
        page.save();
        rebuild();
      });
    }
    pasteMenu.getItems().addAll(new MenuItem[] { pasteActionsMenuItem });
    

    MenuItem pasteGlobalEventsMenuItem = new MenuItem();
    pasteGlobalEventsMenuItem.setText(Messages.get("MainStage.title_global_events"));
    
    boolean globalExist = (copiedGlobalEvents != null) && (copiedGlobalEvents.size() > 0);
    if (!globalExist)
    {
      pasteGlobalEventsMenuItem.setDisable(true);
    } else {
      pasteGlobalEventsMenuItem.setOnAction(actionEvent -> {
        if (processedSelectionCount > 0) {
          for (GridSelection grid : page.getSelection()) {
            int pasteX = grid.getPosition().x;
            int pasteY = grid.getPosition().y;
            ButtonConfig c = page.getControl(pasteX, pasteY);
            if (copiedGlobalEvents != null) {
              for (String action : copiedGlobalEvents) {
                c.addEvent(ActionFactory.deserialize(action));
              }
            }
            c.rebuildActions();
          }
        }
        else {
          ButtonConfig c = page.getControl(x, y);
          if (copiedGlobalEvents != null) {
            for (String action : copiedGlobalEvents) {
              c.addEvent(ActionFactory.deserialize(action));
            }
          }
          c.rebuildActions();
        }
        
        page.save();
        rebuild();
      });
    }
    pasteMenu.getItems().addAll(new MenuItem[] { pasteGlobalEventsMenuItem });
    

    MenuItem pasteConnectorsMenuItem = new MenuItem();
    pasteConnectorsMenuItem.setText(Messages.get("General.connectors"));
    
    // Connector paste needs copied connectors and a type 2 control at the clicked cell or among
    // the selected cells; it then goes to every selected cell, or to the clicked one.
    boolean connectorsExist = (copiedConnectors != null) && (copiedConnectors.size() > 0);
    
    boolean isClickedControl = control.getType() == 2;
    if (processedSelectionCount > 0) {
      for (GridSelection grid : page.getSelection()) {
        ButtonConfig c = page.getControl(grid.getPosition().x, grid.getPosition().y);
        if (c.getType() == 2) {
          isClickedControl = true;
        }
      }
    }
    
    if ((!connectorsExist) || (!isClickedControl))
    {
      pasteConnectorsMenuItem.setDisable(true);
    } else {
      pasteConnectorsMenuItem.setOnAction(actionEvent -> {
        if (processedSelectionCount > 0) {
          for (GridSelection grid : page.getSelection()) {
            int pasteX = grid.getPosition().x;
            int pasteY = grid.getPosition().y;
            ButtonConfig c = page.getControl(pasteX, pasteY);
            if (copiedConnectors != null) {
              for (String action : copiedConnectors) {
                c.addConnector(ActionFactory.deserialize(action));
              }
            }
            c.rebuildActions();
          }
        }
        else {
          ButtonConfig c = page.getControl(x, y);
          if (copiedConnectors != null) {
            for (String action : copiedConnectors) {
              c.addConnector(ActionFactory.deserialize(action));
            }
          }
          c.rebuildActions();
        }
        
        // Connector paste saves the page without rebuilding the grid.
        page.save();
      });
    }
    pasteMenu.getItems().addAll(new MenuItem[] { pasteConnectorsMenuItem });
    

    MenuItem pasteOnHoldMenuItem = new MenuItem();
    pasteOnHoldMenuItem.setText(Messages.get("TouchButtons.on_hold"));
    
    // Enabled when either serialized hold string is non-blank; a blank one leaves the target's
    // matching hold action as it was.
    boolean onHoldsExist = ((copiedHoldName != null) && (!copiedHoldName.isBlank())) || ((copiedHoldValue != null) && (!copiedHoldValue.isBlank()));
    if (!onHoldsExist)
    {
      pasteOnHoldMenuItem.setDisable(true);
    } else {
      pasteOnHoldMenuItem.setOnAction(actionEvent -> {
        if (processedSelectionCount > 0) {
          for (GridSelection grid : page.getSelection()) {
            int pasteX = grid.getPosition().x;
            int pasteY = grid.getPosition().y;
            ButtonConfig c = page.getControl(pasteX, pasteY);
            if ((copiedHoldName != null) && (!copiedHoldName.isBlank())) {
              c.setHoldAction(ActionFactory.deserialize(copiedHoldName));
            }
            if ((copiedHoldValue != null) && (!copiedHoldValue.isBlank())) {
              c.setSecondHoldAction(ActionFactory.deserialize(copiedHoldValue));
            }
            c.rebuildActions();
          }
        }
        else {
          ButtonConfig c = page.getControl(x, y);
          if ((copiedHoldName != null) && (!copiedHoldName.isBlank())) {
            c.setHoldAction(ActionFactory.deserialize(copiedHoldName));
          }
          if ((copiedHoldValue != null) && (!copiedHoldValue.isBlank())) {
            c.setSecondHoldAction(ActionFactory.deserialize(copiedHoldValue));
          }
          
          c.rebuildActions();
        }
        
        page.save();
        rebuild();
      });
    }
    pasteMenu.getItems().addAll(new MenuItem[] { pasteOnHoldMenuItem });
    








    menu.getItems().add(new SeparatorMenuItem());
    
    MenuItem importButtonMenuItem = new MenuItem();
    importButtonMenuItem.setText(Messages.get("Button.import_button"));
    // Offers only .tpb files, starts in the default app directory when it exists and imports into
    // the clicked cell; closing the chooser yields null and nothing happens.
    importButtonMenuItem.setOnAction(actionEvent -> {
      FileChooser fileChooser = new FileChooser();
      fileChooser.setTitle(Messages.get("TouchObjectFrame.open_file_touch_portal_button"));
      fileChooser.getExtensionFilters().addAll(new ExtensionFilter[] { new ExtensionFilter(Messages.get("TouchObjectFrame.open_file_touch_portal_button"), new String[] { "*.tpb" }) });
      

      File defaultDirectory = new File(AppPaths.getDefaultDirectory());
      if (defaultDirectory.exists()) {
        fileChooser.setInitialDirectory(defaultDirectory);
      }
      File file = fileChooser.showOpenDialog(MainStage.instance);
      
      if (file != null) {
        importButton(file, x, y, control);
      }
    });
    menu.getItems().addAll(new MenuItem[] { importButtonMenuItem });
    

    // Import is disabled when a selection exists unless it is exactly the clicked cell. Example:
    // nothing selected, or only (x, y) selected, leaves it enabled; one other cell or two cells
    // disables it. Export below uses the same rule.
    if ((page.getSelection().size() > 0) && ((page.getSelection().size() != 1) || (!page.getSelection().get(0).getPosition().matches(new GridPosition(x, y))))) {
      importButtonMenuItem.setDisable(true);
    }
    

    MenuItem exportButtonMenuItem = new MenuItem();
    String exportName = Messages.get("Button.export_button");
    if (control.getType() == 2) {
      exportName = Messages.get("Slider.export_slider");
    }
    exportButtonMenuItem.setText(exportName);
    exportButtonMenuItem.setOnAction(actionEvent -> exportButton(x, y));
    menu.getItems().addAll(new MenuItem[] { exportButtonMenuItem });
    

    if ((page.getSelection().size() > 0) && ((page.getSelection().size() != 1) || (!page.getSelection().get(0).getPosition().matches(new GridPosition(x, y))))) {
      exportButtonMenuItem.setDisable(true);
    }
    

    // Shown only when the enableAssetsTools setting is true (default false); it runs the same
    // export and is disabled by any selection.
    if (AppSettings.getInstance().getBoolean("enableAssetsTools", false))
    {
      MenuItem exportAssetButtonMenuItem = new MenuItem("Export Control for Premade object");
      exportAssetButtonMenuItem.setOnAction(actionEvent -> exportButton(x, y));
      menu.getItems().addAll(new MenuItem[] { exportAssetButtonMenuItem });
      
      if (page.getSelection().size() > 0) {
        exportAssetButtonMenuItem.setDisable(true);
      }
    }
    
    menu.getItems().add(new SeparatorMenuItem());
    
    MenuItem deleteMenuItem = new MenuItem();
    deleteMenuItem.setText(Messages.get("ActionsMenu_delete_action"));
    deleteMenuItem.getStyleClass().add("menuItemRedHover");
    deleteMenuItem.setOnAction(actionEvent -> {
      // Whether the control spans more than one cell is read before the reset. A single-cell
      // control's pane is refreshed from the reset config, while a spanning one's pane is only
      // reset and scaled back to 1. The change goes out through updateButton and a
      // ButtonChangedEvent.
      boolean multiCell = true;
      
      GridPosition position = new GridPosition(x, y);
      if (AlertHelper.confirm(Messages.get("MainFrame.really_want_to_reset_button"))) {
        boolean oldSize = (page.getControlAt(position).getColumnSpan() > 1) || (page.getControlAt(position).getRowSpan() > 1);
        multiCell = oldSize;
        
        page.getControlAt(position).reset();
        ConnectionManager.getInstance().updateButton(page, position.x, position.y);
        

        DragDropPane dest = findButtonAt(position);
        dest.reset();
        dest.setScaleX(1.0D);
        dest.setScaleY(1.0D);
        
        if (!multiCell) {
          dest.setItem(page.getControlAt(position), (int)dest.getPosX(), (int)dest.getPosY(), true, gap);
        }
        
        EventBusHolder.getBus().post(new ButtonChangedEvent(position.x, position.y, page.getName()));
      }
    });
    menu.getItems().addAll(new MenuItem[] { deleteMenuItem });
    

    int allSelectedCount;
    if ((allSelectedCount = page.getSelection().size()) > 0) {
      MenuItem deleteSelectedMenuItem = new MenuItem();
      deleteSelectedMenuItem.setText("Delete " + allSelectedCount + " selected controls");
      deleteSelectedMenuItem.getStyleClass().add("menuItemRedHover");
      
      deleteSelectedMenuItem.setOnAction(actionEvent -> {
        if (AlertHelper.confirm(Messages.get("MultiSelect.are_you_sure_to_delete_all_selected_buttons"))) {
          // Resets each selected control as the single delete does; after the loop the page is
          // saved, selection cleared, grid rebuilt and page synced, so spanning cells are redrawn
          // by the rebuild.
          boolean multiCell = true;
          
          for (GridSelection grid : page.getSelection()) {
            GridPosition position = grid.getPosition();
            boolean sameSize = (page.getControlAt(position).getColumnSpan() > 1) || (page.getControlAt(position).getRowSpan() > 1);
            multiCell = sameSize;
            
            page.getControlAt(position).reset();
            ConnectionManager.getInstance().updateButton(page, position.x, position.y);
            

            DragDropPane dest = findButtonAt(position);
            dest.reset();
            dest.setScaleX(1.0D);
            dest.setScaleY(1.0D);
            
            if (!multiCell) {
              dest.setItem(page.getControlAt(position), (int)dest.getPosX(), (int)dest.getPosY(), true, gap);
            }
            EventBusHolder.getBus().post(new ButtonChangedEvent(position.x, position.y, page.getName()));
          }
          


          page.save();
          page.deselectAll();
          rebuild();
          page.sync();
        }
        
      });
      menu.getItems().addAll(new MenuItem[] { deleteSelectedMenuItem });
    }
    

    // The menu opens at the mouse's screen position, owned by the main stage.
    menu.setX(event.getScreenX());
    menu.setY(event.getScreenY());
    menu.show(MainStage.instance);
  }
  
  /**
   * Same reset as the menu's delete item without the confirmation: reads spanning before the
   * reset, pushes the cell, resets the pane and its scale, refreshes only single-cell panes and
   * posts ButtonChangedEvent.
   */
  public final void resetButton(GridPosition position) {
    boolean multiCell = true;
    boolean oldSize = (page.getControlAt(position).getColumnSpan() > 1) || (page.getControlAt(position).getRowSpan() > 1);
    multiCell = oldSize;
    
    page.getControlAt(position).reset();
    ConnectionManager.getInstance().updateButton(page, position.x, position.y);
    

    DragDropPane dest = findButtonAt(position);
    dest.reset();
    dest.setScaleX(1.0D);
    dest.setScaleY(1.0D);
    
    if (!multiCell) {
      dest.setItem(page.getControlAt(position), (int)dest.getPosX(), (int)dest.getPosY(), true, gap);
    }
    
    EventBusHolder.getBus().post(new ButtonChangedEvent(position.x, position.y, page.getName()));
  }
  
  /**
   * A release within 4 pixels of the press on both axes counts as a click. Example: press at (100,
   * 100), release at (103, 98) is a click; release at (104, 100) is not.
   */
  protected final boolean isClick(MouseEvent e) {
    if ((Math.abs(pressScreenPoint.x - e.getScreenX()) < 4.0D) && (Math.abs(pressScreenPoint.y - e.getScreenY()) < 4.0D)) {
      return true;
    }
    return false;
  }
  
  /**
   * Posts navigation for the first ActionArgs or LinkAction whose page name is not "(Previous
   * Page)", then stops; actions naming "(Previous Page)" are skipped and the search goes on.
   * ActionArgs names pass through DesktopUtils.resolveName, LinkAction names are used as given.
   */
  protected final void navigateToPage(int x, int y) {
    for (Action a : page.getControl(x, y).getActions()) {
      if ((a instanceof ActionArgs)) {
        String pageName = DesktopUtils.resolveName(((ActionArgs)a).getPageName());
        if (!pageName.equals("(Previous Page)")) {
          EventBusHolder.getBus().post(new PageNavigationEvent(pageName));
          break;
        }
        

      }
      else if ((a instanceof LinkAction)) {
        String pageName = ((LinkAction)a).getPageName();
        if (!pageName.equals("(Previous Page)")) {
          EventBusHolder.getBus().post(new PageNavigationEvent(((LinkAction)a).getPageName()));
          break;
        }
      }
    }
  }
  
  /**
   * Opens the control editor as an application-modal window owned by the main stage, loaded with
   * the cell, its control and the pane's current size, then notifies PageManager.
   */
  protected final void openButtonDialog(DragDropPane src, int x, int y)
  {
    TouchButtonEditorFrame frame = new TouchButtonEditorFrame(MainStage.instance);
    frame.loadState(x, y, page.getControl(x, y), src.getWidth(), src.getHeight());
    frame.initOwner(MainStage.instance);
    frame.initModality(Modality.APPLICATION_MODAL);
    frame.show();
    
    PageManager.getInstance().onEditorOpened();
  }
  
  /**
   * Maps screen coordinates to a grid cell. It subtracts the stage position, the inner pane's
   * layout X, the scaled border and originX horizontally, and fixed 39 and 100 pixel amounts plus
   * geometry offset, padding, margin, border and originY vertically. It then divides by cell size
   * plus gap. Example: square cells of 149 with gap 8 and relX 320 give column 320 / 157 = 2.
   */
  protected final GridPosition cellAt(int x, int y)
  {
    int styleOffset = (int)(page.getBorderWidth() * geometry.getScale());
    
    int relX = (int)(x - MainStage.instance.getX() - buttonPane.getLayoutX() - styleOffset - originX);
    
    int titleHeight = 39;
    double offsetY = y - MainStage.instance.getY() - titleHeight - 100.0D;
    int relY = (int)(offsetY - geometry.getOffsetY() - geometry.getPadding() - geometry.getMargin() - styleOffset - originY);
    

    GridPosition cell = new GridPosition(-1, -1);
    
    if (page.isSquareCells()) {
      cell.x = (relX / (cellSize + gap));
      cell.y = (relY / (cellSize + gap));
    } else {
      cell.x = (relX / (cellWidth + gap));
      cell.y = (relY / (cellHeight + gap));
    }
    
    // Passes true as the first argument when either index exceeds 15, along with the inputs and
    // intermediate values.
    Logger.log((cell.x > 15) || (cell.y > 15), cell, Integer.valueOf(x), Integer.valueOf(y), Integer.valueOf(relX), Integer.valueOf(relY), Double.valueOf(offsetY));
    
    return cell;
  }
  
  /**
   * Linear scan that returns the first child carrying the given column and row, or null when none
   * does.
   */
  private DragDropPane findButtonAt(GridPosition p) {
    for (int i = 0; i < buttonPane.getChildren().size(); i++) {
      DragDropPane button = (DragDropPane)buttonPane.getChildren().get(i);
      if ((button.getGridColumn() == p.x) && (button.getGridRow() == p.y)) {
        return button;
      }
    }
    
    return null;
  }
  
  /**
   * Reverses the row-major index. Example: index 7 with 5 columns gives y = 1 and x = 7 - 5 = 2.
   */
  protected final GridPosition indexToCell(int index) {
    int y = index / page.getColumnCount();
    int x = index - y * page.getColumnCount();
    return new GridPosition(x, y);
  }
  
  /**
   * Records the press position and cell before the secondary-button check, so a right-click also
   * updates pressedCell. Other presses then start a drag: the cell is moved to its control's
   * origin, and the index, a copy of the control and its pane are captured.
   */
  protected final void onMousePressed(MouseEvent event) {
    lastPressPoint.x = ((int)event.getScreenX());
    lastPressPoint.y = ((int)event.getScreenY());
    pressScreenPoint.x = lastPressPoint.x;
    pressScreenPoint.y = lastPressPoint.y;
    
    pressedCell = cellAt((int)event.getScreenX(), (int)event.getScreenY());
    
    if (event.getButton() == MouseButton.SECONDARY) {
      return;
    }
    
    dragging.set(true);
    

    // a press inside a spanning control is moved to the control's origin cell
    if ((cellOrigins[pressedCell.x][pressedCell.y].x >= 0) && (cellOrigins[pressedCell.x][pressedCell.y].y >= 0))
    {
      // Example: a 2 by 2 control at (1, 1) pressed at (2, 2) has origin (1, 1) there, so the
      // offset is (-1, -1) and pressedCell becomes (1, 1).
      dragOffset.x = (cellOrigins[pressedCell.x][pressedCell.y].x - pressedCell.x);
      dragOffset.y = (cellOrigins[pressedCell.x][pressedCell.y].y - pressedCell.y);
    } else {
      dragOffset.x = 0;
      dragOffset.y = 0;
    }
    
    pressedCell.x += dragOffset.x;
    pressedCell.y += dragOffset.y;
    
    dragOrigin.set(pressedCell);
    
    // Row-major index; example: cell (2, 1) with 5 columns gives 1*5 + 2 = 7.
    int pressedButtonIndex = pressedCell.y * page.getColumnCount() + pressedCell.x;
    
    pressedControl = page.getControlAt(pressedCell).copy(false);
    
    DragDropPane foundButton = null;
    for (Node node : buttonPane.getChildren()) {
      if ((node instanceof DragDropPane)) {
        DragDropPane p = (DragDropPane)node;
        

        if ((p.getGridColumn() == pressedCell.x) && (p.getGridRow() == pressedCell.y)) {
          foundButton = p;
          break;
        }
      }
    }
    
    selectedButton = foundButton;
    if (selectedButton != null) {
      selectedButton.toFront();
    }
    
    pressedIndex = pressedButtonIndex;
    

    draggedIndex = pressedButtonIndex;
  }
  
  /**
   * Attaches the control only to connections whose current page is this page, matched without
   * case, against the control it replaces. It then stores it, saves and rebuilds. Sync follows
   * only when the manager's current page is this page and the control reports that it needs sync.
   */
  public final void setControl(int x, int y, ButtonConfig control)
  {
    boolean currentProfile = ConnectionManager.getInstance().getCurrentPageName().equalsIgnoreCase(page.getName());
    

    ConnectionManager manager = ConnectionManager.getInstance();
    
    for (ClientConnection connection : manager.getConnections()) {
      if (connection.getCurrentPageName().equalsIgnoreCase(page.getName())) {
        control.attach(x, y, page.getControl(x, y), page, connection);
      }
    }
    


    page.setControl(x, y, control);
    page.save();
    
    rebuild();
    
    if ((currentProfile) && (control.needsSync())) {
      page.sync();
    }
  }
  
  /**
   * Reads the file as UTF-8 and parses it into a control; a null parse shows an error and leaves
   * the page unchanged. On success the control is stored, given a new ID, attached to every client
   * connection against the old control, pushed, saved and redrawn. Read failures only print a
   * stack trace.
   */
  final void importButton(File file, int x, int y, ButtonConfig control) {
    try { ButtonConfig imported;
      if ((imported = ButtonConfig.fromJson(FileUtils2.readFile(file.getAbsolutePath(), 
        Charset.forName("UTF-8")))) != null) {
        page.setControl(x, y, imported);
        page.getControl(x, y).newId();
        for (ClientConnection connection : ConnectionManager.getInstance().getConnections()) {
          imported.attach(x, y, control, page, connection);
        }
        ConnectionManager.getInstance().updateButton(page, x, y);
        
        page.save();
        rebuild();
      } else {
        AlertHelper.showError(Messages.get("TouchObjectFrame.Message_selected_file_can_not_be_imported_use_tpb_file"));
      }
    }
    catch (IOException e) {
      e.printStackTrace(); }
  }
  
  /**
   * Asks for a .tpb save target in the default directory, writes the control's JSON as UTF-8 after
   * any overwrite confirmation, and then offers to open the folder.
   */
  private void exportButton(int x, int y) {
    FileChooser fileChooser = new FileChooser();
    fileChooser.setTitle(Messages.get("TouchObjectFrame.open_file_touch_portal_button_file"));
    fileChooser.getExtensionFilters().addAll(new ExtensionFilter[] { new ExtensionFilter(Messages.get("TouchObjectFrame.open_file_touch_portal_button_file"), new String[] { "*.tpb" }) });
    

    File defaultDirectory = new File(AppPaths.getDefaultDirectory());
    if (defaultDirectory.exists()) {
      fileChooser.setInitialDirectory(defaultDirectory);
    }
    File file = fileChooser.showSaveDialog(MainStage.instance);
    
    if (file != null) {
      int xx = x;int yy = y;File fileToUse = file;
      
      // Forces the .tpb extension by replacing the last extension or adding one. Example:
      // "layout.json" becomes "layout.tpb", and "mybutton" becomes "mybutton.tpb".
      if (!FilenameUtils.getExtension(fileToUse.getName()).equals("tpb")) {
        fileToUse = new File(fileToUse.getParentFile(), FilenameUtils.getBaseName(fileToUse.getName()) + ".tpb");
      }
      
      String content = page.getControl(xx, yy).toJson(true);
      boolean finalProceed = true;
      if ((fileToUse.exists()) && 
        (!AlertHelper.confirm(Messages.get("TouchObjectFrame.Message_file_already_exists_overwrite")))) {
        finalProceed = false;
      }
      
      if (finalProceed) {
        try {
          // A write failure shows an error and returns before the open-folder prompt.
          FileUtils.writeStringToFile(fileToUse, content, "UTF-8");
        } catch (IOException e) {
          AlertHelper.showError(Messages.get("TouchObjectFrame.Message_export_failed"));
          return;
        }
        
        // Errors while opening the folder are ignored; the export itself has already succeeded.
        if (AlertHelper.confirm(Messages.get("MainFrame.Message_export_done_want_to_open_directory"))) {
          try {
            Desktop.getDesktop().open(fileToUse.getParentFile());
          } catch (IOException localIOException1) {}
        }
      }
    }
  }
  









  /**
   * Stores the current selection for later pasting, then clears it on screen and redraws.
   */
  public final void copySelection()
  {
    copiedSelection = page.getSelection();
    page.deselectAll();
    rebuild();
  }
  
  /**
   * Pastes the stored selection, clears selection, saves and redraws, in that order.
   */
  public final void pasteSelection() {
    page.pasteSelection(copiedSelection);
    page.deselectAll();
    

    page.save();
    rebuild();
  }
  
  /**
   * Uses cancelSelection rather than deselectAll, then redraws.
   */
  public final void clearSelection() {
    page.cancelSelection();
    rebuild();
  }
  
  public final void refreshButtons() {
    page.deselectAll();
    rebuild();
  }
  
  /**
   * Opens the editor for the pane at (x, y), sized from that pane.
   */
  public final void editButtonAt(int x, int y) {
    DragDropPane src = findButtonAt(new GridPosition(x, y));
    openButtonDialog(src, x, y);
  }
  
  /**
   * Saves and pushes the cell only when the page accepts the JSON; on false nothing is saved or
   * sent.
   */
  public final boolean applyJson(JSONObject obj, GridPosition selection) {
    if (page.applyJson(obj, selection))
    {
      page.save();
      ConnectionManager.getInstance().updateButton(page, selection.x, selection.y);
      return true;
    }
    
    return false;
  }
  
  /**
   * Acts only while scale is below -0.995, such as the initial -1; it then sets scale to max /
   * value on the JavaFX thread and rebuilds. Example: max 600 and value 800 give scale 0.75, after
   * which later calls do nothing while the scale stays positive.
   */
  public final void updateSliderValue(int value, int max)
  {
    if (scale < -0.995D) {
      Platform.runLater(() -> {
        scale = (double)max / value;
        rebuild();
      });
    }
  }
}
