/*
 * Shows an editable, single-column list of actions backed by a private ArrayList, and each edit
 * changes that list before reloadItems() rebuilds the visible items from it. Actions arrive by
 * dropping serialized text, by pasting serialized strings held in NoticeBuffer, or through
 * addActionAt(). addActionAt() may first hand off to an integration setup flow or a dialog window,
 * and it inserts block actions together with their companion markers. Rows are reordered by
 * dragging the selected indices, and a context menu moves, copies, duplicates and deletes them.
 * reloadItems() also rebuilds the per-row layout list and may append a trailing else-block row
 * that has no entry in the backing list. snapshotTable() renders every row offscreen and stacks
 * the results into one image.
 */
package app.core.actions;

import app.modules.actions.file.ConditionNode;
import app.modules.actions.file.IfFileAction;
import app.logic.control.blocks.ChainedAction;
import app.logic.control.blocks.ClickAction;
import app.logic.control.blocks.EndBlockNode;
import app.logic.control.blocks.EndIfBlockMarker;
import app.logic.control.blocks.IfBlockMarker;
import app.logic.control.blocks.IfBlockNode;
import app.logic.control.blocks.IfConditionNode;
import app.logic.indexed.IndexedAction;
import app.event.state.ConditionAction;
import app.event.state.OnStateAwarenessChange;
import app.event.state.TextAction;
import app.integrations.streaming.setup.ConfigState;
import app.design.canvas.items.actions.ColorAction;
import app.design.canvas.items.actions.ImageAction;
import app.photoshop.HueManager;
import app.integrations.permissions.PermissionState;
import app.hue.HueBridges;
import app.twitch.ChatLookup;
import app.onboarding2.IntegrationOnboarder;
import app.custom.ConfigurableAction;
import app.custom.ParameterizedAction;
import app.touchobject.frame.GroupBlockNode;
import app.touchobject.frame.ScriptAction;
import app.frames.AppWindow;
import app.core.dialogs.AlertHelper;
import app.core.dialogs2.AppPaths;
import app.core.editor.AutoSizeTextArea;
import app.core.mode.ActionAddMode;
import app.core.logging.Logger;
import app.core.usb.ActionCellRenderer;
import app.core.utilities.NoticeBuffer;
import app.core.utilities.Pref;
import app.core.view.RendererFactory;
import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.state.ColorUtil;
import app.state.DesktopUtils;
import app.state.SystemTrayHelper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.skin.TableViewSkin;
import javafx.scene.control.skin.VirtualFlow;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.transform.Transform;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Pair;

/**
 * A TableView whose items are only a display copy: the authoritative order lives in the actions
 * field, and handlers edit that list and then call reloadItems() so the table catches up.
 */
public final class ActionsTableView
extends TableView<Action>
{
	/**
	 * Chosen from the theme stored in Pref when the view is built; setCellRenderer() can replace
	 * it, and createRow() uses it for the index, action and block-header parts of each row.
	 */
	private ActionCellRenderer cellRenderer = RendererFactory.createRenderer(Pref.getInstance().getTheme());

	/**
	 * Rebuilt by reloadItems() from the backing list, with one extra entry appended when the
	 * trailing else-block row is added, so it lines up with getItems() rather than with actions.
	 */
	ArrayList<SystemTrayHelper> rowLayouts = null;

	/**
	 * Stays null until setActions() is called; most editing paths call methods on it directly and
	 * so expect setActions() to have run first.
	 */
	private ArrayList<Action> actions = null;

	/**
	 * Holds an action whose integration was not ready when it was requested, together with the
	 * insertion index; resumePendingAction() replays it. Only one can wait at a time, and a later
	 * request overwrites it.
	 */
	private ActionInfo pendingAction;
	private int pendingIndex = 0;

	/**
	 * Index of the row a drag started from inside this table; -1 means no internal drag is
	 * running, which the drag-entered handler reads as an external drop.
	 */
	private int dragSourceIndex = -1;

	/**
	 * Throttles auto-scroll during a drag: a scroll step happens only when more than 250 ms have
	 * passed since this time.
	 */
	private long lastScrollTime = System.currentTimeMillis();
	/**
	 * Row that the auto-scroll has last scrolled to; -1 means the pointer is not in a scroll zone,
	 * and the next scroll restarts from the first visible row.
	 */
	private int autoScrollRow = -1;

	/**
	 * Decides which actions may be added or pasted, and it is passed to the cell renderer and to
	 * each action's getSlots().
	 */
	private ActionAddMode addMode = ActionAddMode.FOR_BUTTON_PRESSED;

	// +---------------+
	// | RESIZE COLUMN |
	// +---------------+
	//
	@Override
	public final void resize(double width, double height)
	{
		// The header is hidden after super.resize() lays the table out, so each resize pass leaves
		// the header row at zero height and invisible.
		super.resize(width, height);

		// -------------------------------------------------------------------
		// We want the header to be invisible
		// -------------------------------------------------------------------
		Pane header = (Pane) this.lookup("TableHeaderRow");

		header.setMinHeight(0);
		header.setPrefHeight(0);
		header.setMaxHeight(0);
		header.setVisible(false);
	}

	/**
	 * Constructs a new actions table view instance.
	 */
	public ActionsTableView(ActionAddMode addMode)
	{
		// The mode is stored first because the row and paste logic set up below read it through
		// this field.
		this.addMode = addMode;

		// -----------------------------------------------------------------------------------------------------------
		// Set Styles
		// -----------------------------------------------------------------------------------------------------------
		// 1.) Set basic styles
		this.setPadding(new Insets(10, 10, 10, 10));
		this.getStyleClass().add("ActionsTableView");
		// 2.) Set theme style
		this.setStyle(ThemeManager.getInstance().getStyle());

		// Multiple selection is what lets the drag, copy, move, duplicate and delete paths work on
		// a whole set of selected indices at once.
		this.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

		// The table-level handlers take plain-text drops that land outside any row; the row
		// handlers below consume their own drops, so both never handle the same drop.
		this.setOnDragOver(event -> {
			Dragboard db = event.getDragboard();
			if (db.hasContent(DataFormat.PLAIN_TEXT)) {
				event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				event.consume();
			}
		});

		// A drop here always inserts at index 0, while a drop on a row inserts at that row's
		// index.
		this.setOnDragDropped(event -> {
			Dragboard db = event.getDragboard();

			if (db.hasContent(DataFormat.PLAIN_TEXT))
			{
				// -----------------------------------------------------------------------------------------------
				// Create desired Action
				// -----------------------------------------------------------------------------------------------
				// 1.) Get string data
				String data = db.getString();

				Logger.getInstance().debug("DragDropIssue", "(1) String data dropped: " + data);

				// 2.) Create ActionInfo
				ActionInfo actionInfo = ActionInfo.fromString(data);

				Logger.getInstance().debug("DragDropIssue", "(2) Constructed Action Info: " + actionInfo.toDebugString());

				// -----------------------------------------------------------------------------------------------
				// Add action to event
				// -----------------------------------------------------------------------------------------------
				// 1.) Add action
				addActionAt(actionInfo, 0);

				Logger.getInstance().debug("DragDropIssue", "(3) Action added, drop completed");

				// -----------------------------------------------------------------------------------------------
				// Prepare for next drop
				// -----------------------------------------------------------------------------------------------
				// 1.) Set drop as completed
				event.setDropCompleted(true);

				// 2.) Consume event
				event.consume();

				// -----------------------------------------------------------------------------------------------
				// Refresh List
				// -----------------------------------------------------------------------------------------------
				// 1.) Reload Items
				reloadItems();
			}
		});

		// -----------------------------------------------------------------------------------------------------------
		// Create a single column & prepare it for cell rendering
		// -----------------------------------------------------------------------------------------------------------
		// 1.) Create column
		TableColumn<Action, Action> column = new TableColumn("Action");
		// 2.) Set cell factory for column
		column.setCellFactory((column_) -> new ActionRowCell(this));
		// 3.) Set minimum width for column
		column.setMinWidth(8000);
		// 4.) Add column to table view
		this.getColumns().add(column);

		// -----------------------------------------------------------------------------------------------------------
		// Set placeholder
		// -----------------------------------------------------------------------------------------------------------
		Label placeholder = new Label(Messages.getText("TouchButtonStage.no_actions_added"));
		placeholder.setStyle("-fx-text-fill: #cccccc;-fx-font-size: 16px;-fx-font-family: 'Oswald';-fx-border-color: #777777;-fx-border-width: 4px;-fx-border-style: dashed;-fx-border-radius: 10px;");
		placeholder.setPadding(new Insets(20, 40, 20, 40));
		placeholder.setWrapText(true);

		// The placeholder shows only while the item list is empty, which reloadItems() produces
		// when the backing list is null or empty.
		this.setPlaceholder(placeholder);

		// -----------------------------------------------------------------------------------------------------------
		// Set row factory
		// -----------------------------------------------------------------------------------------------------------
		// 1.) Create row factory
		this.setRowFactory(rows -> {
			// -------------------------------------------------------------------------------------------------------
			// Create basic row
			// -------------------------------------------------------------------------------------------------------
			unused row = new unused(this);

			// -------------------------------------------------------------------------------------------------------
			// Handle drag events for rows
			// -------------------------------------------------------------------------------------------------------
			row.setOnDragDetected(event -> {
				// Empty filler rows cannot start a drag. The content put on the dragboard is the
				// sorted list of selected indices, or the pressed row alone when nothing is
				// selected, and not the actions themselves.
				if (!row.isEmpty()) {
					dragSourceIndex = row.getIndex();

					Dragboard db = row.startDragAndDrop(TransferMode.MOVE);

					ArrayList<Integer> indicies = new ArrayList<>();

					indicies.addAll(getSelectionModel().getSelectedIndices());

					if (indicies.size() == 0) {
						indicies.add(dragSourceIndex);
					}

					// The drop handler removes entries in this order, and its delta counter only
					// matches the shifting indices when they are ascending.
					Collections.sort(indicies);

					// copy source row image to dragboard
					WritableImage image = row.snapshot(null, null);

					// For a multi-row drag the image is 36 px taller, with a caption drawn at the
					// image height plus 18; three selected rows, for example, give "+ 2 other
					// actions".
					int offset = 0;

					if (indicies.size() > 1) {
						offset += 36;
					}

					Canvas canvas = new Canvas(image.getWidth(), image.getHeight() + offset);
					GraphicsContext gc = canvas.getGraphicsContext2D();

					gc.drawImage(image, 0, 0);

					if (indicies.size() > 1) {
						gc.fillText("+ " + (indicies.size() - 1) + " other actions", 5, image.getHeight() + 18);
					}

					db.setDragView(canvas.snapshot(null, null));

					ClipboardContent content = new ClipboardContent();
					content.put(AppPaths.ACTION_FORMAT, indicies);
					db.setContent(content);

					event.consume();
				}
			});

			// Either format is accepted. The auto-scroll check below runs on every drag-over event
			// whether or not the content was accepted.
			row.setOnDragOver(event -> {
				Dragboard db = event.getDragboard();

				if (db.hasContent(AppPaths.ACTION_FORMAT)) {
					event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
					event.consume();
				} else if (db.hasContent(DataFormat.PLAIN_TEXT)) {
					event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
					event.consume();
				}

				Bounds tableBounds = this.localToScene(this.getBoundsInLocal());

				// The scroll zones are the top 36 px and the bottom 36 px of the content area,
				// after 20 px at the top and 40 px at the bottom are discounted. On a 400 px tall
				// table, maxY is 324, so dragY below 36 or above 324 scrolls.
				double dragY = event.getSceneY() - tableBounds.getMinY() - 20;
				double maxY = this.getHeight() - 40 - 36;

				if(dragY > maxY || dragY < 36) {
					if(lastScrollTime < System.currentTimeMillis() - 250) {
						lastScrollTime = System.currentTimeMillis();

						// A new scroll run starts from the first visible row; if there is no skin
						// yet, both values stay 0.
						if(autoScrollRow == -1) {
							// Get table (virtual) flow
							int[] visibleRows = {0, 0};
							TableViewSkin<?> skin = (TableViewSkin<?>) this.getSkin();

							if(skin == null)
							{
								visibleRows = new int[2];
							}

							else
							{
								// The VirtualFlow is taken as the skin's second child, and the
								// first and last visible cells give the range of rows on screen.
								VirtualFlow<?> virtualFlow = (VirtualFlow<?>) skin.getChildren().get(1);

								if(virtualFlow != null && virtualFlow.getFirstVisibleCell() != null && virtualFlow.getLastVisibleCell() != null) {
									visibleRows[0] = virtualFlow.getFirstVisibleCell().getIndex();
									visibleRows[1] = virtualFlow.getLastVisibleCell().getIndex();

									// Visible cells can include filler rows past the last item, so
									// both ends are clamped to the last item index.
									if(visibleRows[0] >= this.getItems().size()) {
										visibleRows[0] = this.getItems().size() - 1;
									}

									if(visibleRows[1] >= this.getItems().size()) {
										visibleRows[1] = this.getItems().size() - 1;
									}
								}
							}

							autoScrollRow = visibleRows[0];
						}

						// Each step moves one row; with the first visible row at 10, dragging near
						// the top scrolls to 9, and then to 8 after another 250 ms.
						if(dragY < 36) {
							scrollTo(autoScrollRow - 1);

							autoScrollRow--;
						} else {
							scrollTo(autoScrollRow + 1);

							autoScrollRow++;
						}

						reloadItems();
					}
				} else {
					autoScrollRow = -1;
				}
			});

			// The insertion marker is a 4 px border on the side where the drop will land. It goes
			// on top when the drag comes from outside or from a lower row, and on the bottom when
			// the source row is above, which matches where the drop handler puts moved actions.
			row.setOnDragEntered(event -> {
				if (row.getIndex() != dragSourceIndex) {
					if (dragSourceIndex == -1) {
						row.setMinHeight(row.getHeight() + 4);

						row.setPadding(new Insets(4, 0, 0, 0));
						row.setStyle("-fx-border-color: #ffffff88 transparent transparent transparent;-fx-border-width: 4px 0px 0px 0px;-fx-border-style: solid, none, none, none;");
						System.err.println("Drag Entered: " + row.getIndex());
					} else if (dragSourceIndex < row.getIndex()) {
						row.setMinHeight(row.getHeight() + 4);

						row.setPadding(new Insets(0, 0, 4, 0));
						row.setStyle("-fx-border-color: transparent transparent #ffffff88 transparent;-fx-border-width: 0px 0px 4px 0px;-fx-border-style: none, none, solid, none;");
						System.err.println("Drag Entered: " + row.getIndex());
					} else {
						row.setMinHeight(row.getHeight() + 4);

						row.setPadding(new Insets(4, 0, 0, 0));
						row.setStyle("-fx-border-color: #ffffff88 transparent transparent transparent;-fx-border-width: 4px 0px 0px 0px;-fx-border-style: solid, none, none, none;");
						System.err.println("Drag Entered: " + row.getIndex());
					}
				}
			});

			// This undoes the padding, the extra 4 px of minimum height and the border added on
			// entry; the source row was never changed, so it is skipped.
			row.setOnDragExited(event -> {
				if (row.getIndex() != dragSourceIndex) {
					row.setPadding(new Insets(0, 0, 0, 0));
					row.setMinHeight(row.getHeight() - 4);

					row.setStyle("");
				}
			});

			row.setOnDragDropped(event -> {
				Dragboard db = event.getDragboard();

				// An internal move. Dropping on an empty filler row moves every dragged action to
				// the end of the list; otherwise they are placed around the target row's index.
				if (db.hasContent(AppPaths.ACTION_FORMAT)) {
					int index = 0;
					boolean atEnd = false;

					if (row.isEmpty()) {
						index = this.getItems().size() - 1;
						atEnd = true;
					} else {
						index = row.getIndex();
					}

					@SuppressWarnings("unchecked")
					ArrayList<Integer> value = (ArrayList<Integer>) db.getContent(AppPaths.ACTION_FORMAT);

					// delta counts the removals made above the target, because each one shifts
					// later indices down by one. For example, moving index 1 onto row 4 in A..F
					// removes B and inserts it at 4, giving A,C,D,E,B,F (after E). Moving index 4
					// onto row 1 gives A,E,B,C,D,F (before B).
					int delta = 0;

					if (value != null) {
						for (int k = 0; k < value.size(); k++) {
							// When the drop is at the end, selection 1 and 3 in A..F first appends
							// B, then removes index 3 - 1 = 2, which is now D, giving A,C,E,F,B,D.
							if (atEnd) {
								Action previous = actions.remove((int) value.get(k) - delta);
								actions.add(actions.size(), previous);

								delta++;
							} else {
								if (index > value.get(k)) {
									Action previous = actions.remove((int) value.get(k) - delta);

									delta++;

									actions.add(index + (k + 1) - delta, previous);
								} else {
									Action previous = actions.remove((int) value.get(k));

									actions.add(index + (k) - delta, previous);
								}
							}
						}
					}

					event.setDropCompleted(true);

					// The selection is set by index after the move, so it marks whatever action
					// now sits at the target row's old index.
					this.getSelectionModel().select(index);

					event.consume();

					reloadItems();
				} else if (db.hasContent(DataFormat.PLAIN_TEXT)) {
					// -----------------------------------------------------------------------------------------------
					// Create desired Action
					// -----------------------------------------------------------------------------------------------
					// 1.) Get string data
					String data = db.getString();

					Logger.getInstance().debug("DragDropIssue", "(List1) String data dropped: " + data);

					// 2.) Create ActionInfo
					ActionInfo actionInfo = ActionInfo.fromString(data);

					Logger.getInstance().debug("DragDropIssue", "(List2) Constructed Action Info: " + actionInfo.toDebugString());

					// -----------------------------------------------------------------------------------------------
					// Add action to event
					// -----------------------------------------------------------------------------------------------
					int index = 0;

					// An empty filler row means an append at the current item count; otherwise the
					// new action goes in before the target row.
					if (row.isEmpty()) {
						index = this.getItems().size();
					} else {
						index = row.getIndex();
					}

					// 1.) Add action
					addActionAt(actionInfo, index);

					Logger.getInstance().debug("DragDropIssue", "(List3) Action added, drop completed");

					// -----------------------------------------------------------------------------------------------
					// Prepare for next drop
					// -----------------------------------------------------------------------------------------------
					// 1.) Set drop as completed
					event.setDropCompleted(true);

					// 2.) Consume event
					event.consume();

					// -----------------------------------------------------------------------------------------------
					// Refresh List
					// -----------------------------------------------------------------------------------------------
					// 1.) Select new Item
					this.getSelectionModel().select(index);

					// 2.) Reload Items
					reloadItems();
				}

				// Reset on every row drop so the next drag-entered event treats a drag as external
				// unless a new row drag starts.
				dragSourceIndex = -1;
			});

			// -------------------------------------------------------------------------------------------------------
			// Handle hovers
			// -------------------------------------------------------------------------------------------------------
			row.setOnMouseEntered(event -> {
				// Filler rows have no item, so hover notifications are forwarded only for real
				// actions.
				if (row.getItem() != null) {
					row.getItem().onHoverEnter();
				}
			});

			row.setOnMouseExited(event -> {
				if (row.getItem() != null) {
					row.getItem().onHoverExit();
				}
			});

			// -------------------------------------------------------------------------------------------------------
			// Right-click row
			// -------------------------------------------------------------------------------------------------------
			row.setOnMouseClicked(event -> {
				// 1.) Handle right click
				if (event.getButton() == MouseButton.SECONDARY) {
					// An empty filler row gives a null item, and createContextMenu() then leaves
					// out the item-specific entries.
					ContextMenu contextMenu = createContextMenu(row.getItem(), row.getIndex());

					ContextMenu contextMenu_ = contextMenu;
					contextMenu_.show(this.getScene().getWindow(), event.getScreenX(), event.getScreenY());
				} 

				// 2.) Handle single left-click
				else if(event.getButton() == MouseButton.PRIMARY && !event.isControlDown()) {
					// A plain left click clears a single selection but leaves a selection of two
					// or more rows in place, so a multi-row drag can start from it.
					if(this.getSelectionModel().getSelectedIndices().size() < 2) {
						this.getSelectionModel().clearSelection();
					}
				} else if(event.getButton() == MouseButton.PRIMARY && event.isControlDown()) {
				}

				// 3.) Handle double-click
				if (event.getClickCount() > 1 && event.getButton() == MouseButton.PRIMARY) {
					// The editor opens only when the table sits in a Stage, because openEditor()
					// takes a Stage owner.
					Window window = this.getScene().getWindow();

					if(window instanceof Stage) {
						AlertHelper.openEditor(row.getItem(), (Stage) this.getScene().getWindow());
					}
				}
			});

			// The plain primary press is consumed here and the same single-selection clearing is
			// repeated on press, before the click handler runs.
			row.setOnMousePressed(event -> {
				// 2.) Handle single left-click
				if(event.getButton() == MouseButton.PRIMARY && !event.isControlDown()) {
					event.consume();

					if(getSelectionModel().getSelectedIndices().size() < 2) {
						getSelectionModel().clearSelection();
					}
				}
			});

			// Consuming the secondary press in the filter stops it before the row's and cells' own
			// pressed handling, so a right-click opens the menu without changing the selection.
			row.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
				if (event.getButton() == MouseButton.SECONDARY) {
					event.consume();
				} else if (event.getButton() == MouseButton.PRIMARY && event.isControlDown()) {
				}
			});

			// -------------------------------------------------------------------------------------------------------
			// Row is complete - return
			// -------------------------------------------------------------------------------------------------------
			return row;
		});

		// Ctrl or Cmd with V pastes at index 99999; pasteActions() clamps the position to the list
		// size, so the copies are appended at the end.
		this.setOnKeyPressed(event -> {
			if(event.isControlDown() || event.isMetaDown()) {
				if(event.getCode() == KeyCode.V && !event.isConsumed())
				{
					event.consume();
					pasteActions(99999);
					reloadItems();
				}
			}
		});

		// This handler is only for the empty list. With actions present, the row handler builds
		// the menu instead, and the menu shows only when it has at least one entry, for example
		// Paste when the clipboard buffer is not empty.
		this.setOnMouseClicked(event -> {
			// 1.) Handle right click on an empty list
			if((actions == null || actions.size() == 0) && event.getButton() == MouseButton.SECONDARY) {
				ContextMenu contextMenu = createContextMenu(null, -1);

				if(contextMenu.getItems().size() > 0) {
					ContextMenu contextMenu_ = contextMenu;
					contextMenu_.show(getScene().getWindow(), event.getScreenX(), event.getScreenY());
				}
			}
		});
	}

	/**
	 * Rebuilds the visible items from the backing list. The add mode is reset before row layouts
	 * are built from the same list, and callers must call this after each direct change to
	 * actions.
	 */
	public final void reloadItems()
	{
		this.getItems().clear();

		if(actions != null) {
			this.getItems().addAll(actions);
			ArrayList<Action> actions_ = this.actions;

			this.addMode.reset();

			rowLayouts = AlertHelper.buildLayouts(actions_);
		}

		boolean add = false;
		boolean collapsed = false;

		// +--------------------+
		// | ADD ELSE SECTION |
		// +--------------------+
		//
		for(int i = 0; i < this.getItems().size(); i++) {
			// Each block start overwrites the two flags, so only the last block start in the list
			// decides. If it is not one of the four listed types, a trailing else row is added,
			// and it copies that action's collapsed state.
			Action nAction = this.getItems().get(i);

			if(nAction.isBlockStart()) {
				if ((nAction instanceof ConditionAction) || (nAction instanceof ImageAction) || (nAction instanceof ColorAction) || (nAction instanceof ScriptAction))
				{
					add = false;
				}

				else
				{
					add = true;
				}

				if(nAction.isCollapsed()) {
					collapsed = true;
				} else {
					collapsed = false;
				}
			}
		}

		// The else row exists only in the items and in rowLayouts, never in actions, so item
		// indices can run one past the backing list's last index.
		if(add) {
			this.getItems().add(new ElseBlockNode(collapsed));

			rowLayouts.add(new SystemTrayHelper());
		}

		// -------------------------------------------------------------------------------------------------------
		// Refresh, then toggle the column's visibility
		// -------------------------------------------------------------------------------------------------------
		this.refresh();
		((TableColumn<?, ?>) this.getColumns().get(0)).setVisible(false);

		((TableColumn<?, ?>) this.getColumns().get(0)).setVisible(true);
	}

	/**
	 * Pastes actions in clipboard.
	 *
	 * @param index insertion position, -1 for the start
	 */
	public final void pasteActions(int index)
	{
		// add counts the insertions done so far, so the copies keep their buffer order. For index
		// 2 and three allowed entries they land at 2, 3 and 4. The caller must call reloadItems()
		// afterwards.
		int add = 0;

		if(index == -1) {
			index = 0;
		}

		ArrayList<String> copied = NoticeBuffer.getInstance().getMessages();

		for(String str : copied) {
			Action nAction = ActionFactory.create(str);

			// Entries that are not allowed in the current add mode are skipped without notice and
			// do not move the insertion position.
			if(DesktopUtils.isAvailableFor(nAction, addMode)) {
				// Group blocks deserialized from a string get setup() called before they are
				// inserted.
				if ((nAction instanceof GroupBlockNode))
				{
					((GroupBlockNode) nAction).setup();
				}

				// Math.min turns any index past the end into an append.
				this.actions.add(Math.min(this.actions.size(), index + add), nAction);
				add++;
			}
		}
	}

	/**
	 * Copies selected actions to clipboard.
	 *
	 * - If selected actions exist, all selected actions will be copied.
	 * - If no actions are selected, the given action will be copied.
	 *
	 * @param action If no actions are selected.
	 */
	public final void copyActions(Action action)
	{
		// The shared buffer is cleared first, so a copy always replaces what was copied before and
		// never adds to it.
		NoticeBuffer.getInstance().clearMessages();

		if(this.getSelectionModel().getSelectedIndices().size() > 0) {
			for (Integer index : this.getSelectionModel().getSelectedIndices()) {
				// The size check skips the trailing else row, whose item index equals
				// actions.size().
				if(actions.size() > index) {
					NoticeBuffer.getInstance().addMessage(this.actions.get(index).serialize());
				}
			}
			
			// After copying, the selection is cleared, so the next paste or menu action works on
			// single rows.
			this.getSelectionModel().clearSelection();
		} else if(action != null) {
			NoticeBuffer.getInstance().addMessage(action.serialize());
		}
	}

	public final void selectAllRows()
	{
		// Deferred with Platform.runLater, so the selection changes after the current event
		// handling is done.
		Platform.runLater(() -> {
			this.getSelectionModel().selectAll();
		});
	}
	
	/**
	 * Clears selection (if there's items selected). If it's clear, nothing happens.
	 * 
	 * @return
	 * 		'true' if something changed as a result of this action, otherwise 'false'.
	 */
	public final boolean clearSelectionIfAny() {
		// Returns true as soon as a selection exists, even though the clearing itself runs later
		// on the FX thread.
		if(this.getSelectionModel().getSelectedItems().size() > 0) {
			Platform.runLater(() -> {
				this.getSelectionModel().clearSelection();
			});
			
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the visual row for one action, made of an index column from the renderer and the
	 * action body. A block start placed after another row gets a header above it, and the else row
	 * gets only a header.
	 */
	public final HBox createRow(Action action, int index, Action prev, Action follow, ArrayList<SystemTrayHelper> layouts, boolean collapsed)
	{
		HBox layout = new HBox();

		layout.setStyle("-fx-background-color: transparent;-fx-background-insets: 0 0 0 0;-fx-border-style: none, none, none, none;-fx-table-cell-border-color: #0000FF;-fx-background-insets: 0;-fx-padding: 0;");

		ArrayList<Node> parts = action.getSlots(addMode);

		// Get colors
		String startColor_ = null;
		String endColor_ = null;

		// When the action has no slots, a bare placeholder pane is used and no colors, index or
		// header are built.
		if(parts == null) {
			Pane placeholder = action.createPlaceholder(0, 0, 0, 0, 0, null, 0);

			layout.getChildren().add(placeholder);
		} else {
			// A kColorIndex property picks a start and end color pair from the renderer's color
			// lookup; otherwise the action's own background and text colors are used.
			if(action.hasProperty("kColorIndex")) {
				startColor_ = ColorUtil.toCssColor(RendererFactory.ColorLookup.startColor((int) action.getProperty("kColorIndex")));
				endColor_ = ColorUtil.toCssColor(RendererFactory.ColorLookup.endColor((int) action.getProperty("kColorIndex")));
			} else {
				startColor_ = ColorUtil.toCssColor(action.getBackgroundColor());
				endColor_ = ColorUtil.toCssColor(action.getTextColor());
			}

			HBox snIndex = null;

			// Index -1 means no index column, as an empty HBox. Passing null layouts falls back to
			// the table's own rowLayouts.
			if(index != -1) {
				if(layouts == null) {
					layouts = rowLayouts;
				}

				snIndex = cellRenderer.renderIndex(layouts, index, layout, prev, action, follow);
			} else {
				snIndex = new HBox();
			}

			HBox chaPart = cellRenderer.renderAction(action, startColor_, endColor_, this, this.addMode);

			// If this is a block start, render a header above the row.
			if(action.isBlockStart() && prev != null) {
				// A block start that follows one of these four types gets an empty header with a
				// 40 px bottom margin instead of the rendered header. These are the same four
				// types that reloadItems() excludes from adding the else row.
				if(!(prev instanceof ColorAction) && !(prev instanceof ConditionAction) && !(prev instanceof ScriptAction) && !(prev instanceof ImageAction)) {
					VBox blockLayout = new VBox();

					HBox blockHeader = cellRenderer.renderBlockHeader(startColor_, endColor_, collapsed);
					blockLayout.getChildren().add(blockHeader);

					HBox jRow = new HBox();
					jRow.getChildren().addAll(snIndex, chaPart);
					blockLayout.getChildren().add(jRow);

					layout.getChildren().addAll(blockLayout);
				} else {
					VBox blockLayout = new VBox();

					HBox blockHeader = new HBox();
					blockLayout.getChildren().add(blockHeader);

					VBox.setMargin(blockHeader, new Insets(0, 0, 40, 0));

					HBox jRow = new HBox();
					jRow.getChildren().addAll(snIndex, chaPart);
					blockLayout.getChildren().add(jRow);

					layout.getChildren().addAll(blockLayout);
				}
			} else {
				// The else row shows only a block header that reflects its collapsed state, with
				// no index and no action body.
				if(action instanceof ElseBlockNode) {
					VBox blockLayout = new VBox();

					HBox blockHeader = cellRenderer.renderBlockHeader(startColor_, endColor_, action.isCollapsed());
					blockLayout.getChildren().add(blockHeader);

					layout.getChildren().addAll(blockLayout);
				}

				else {
					layout.getChildren().addAll(snIndex, chaPart);
				}
			}
		}

		return layout;
	}

	/**
	 * The new renderer is used only by rows built after this call; rows already on screen change
	 * only after a reload.
	 */
	public final void setCellRenderer(ActionCellRenderer cellRenderer) {
		this.cellRenderer = cellRenderer;
	}

	/**
	 * The existing list instance is kept and refilled, so a reference returned earlier by
	 * getActions() stays current. The caller's list is not kept. A null or empty argument leaves
	 * an empty list, and the table only updates after reloadItems().
	 */
	public final void setActions(ArrayList<Action> actions) {
		if(this.actions == null) {
			this.actions = new ArrayList<>();
		}

		this.actions.clear();

		if(actions != null && actions.size() > 0) {
			this.actions.addAll(actions);
		}
	}

	/**
	 * Checks run in this order: a missing class, window classes, integrations that must be ready,
	 * and rules of the add mode. Only after all of them is the action built and inserted with any
	 * companions. Any early return adds nothing.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void addActionAt(ActionInfo info, int index) {
		// -------------------------------------------------------------------------------------------------------
		// Make sure valid parameters
		// -------------------------------------------------------------------------------------------------------
		if(info.getActionClass() == null) {
			return;
		}

		// -------------------------------------------------------------------------------------------------------
		// Process window
		// -------------------------------------------------------------------------------------------------------
		else if ((info.getActionClass().getSuperclass() == Stage.class) || (info.getActionClass().getSuperclass() == AppWindow.class)) {
			// A class whose direct superclass is Stage or AppWindow is opened as a window-modal
			// dialog owned by this table's window, and no action is inserted here.
			Class<Stage> window = (Class<Stage>) info.getActionClass();
			Object[] arguments = info.getArguments();
			info.getProperties();

			try {
				if(arguments == null) {
					arguments = new Object[] {};
				}

				// The insertion index is appended as the last constructor argument, so arguments
				// [a] become [a, index]. The class must have a public constructor taking (Stage,
				// Object[]).
				arguments = Arrays.copyOf(arguments, arguments.length + 1);
				arguments[arguments.length - 1] = index;

				Window owner = this.getScene().getWindow();

				Constructor<Stage> constructor = window.getConstructor(new Class<?>[] {Stage.class, Object[].class});

				Stage dialog = constructor.newInstance(owner, arguments);
				dialog.initOwner(owner);
				dialog.initModality(Modality.WINDOW_MODAL);

				dialog.show();
			} catch (Exception e) {
				Logger.getInstance().error("Edit Button", "Failed to create action edit window: " + e.getLocalizedMessage());
				Logger.getInstance().error("Edit Button", "Failed to create action edit window: " + e.toString());

				// -------------------------------------------------------------------------------------------------------
				// Print method history
				// -------------------------------------------------------------------------------------------------------
				StackTraceElement[] methodList = e.getStackTrace();

				Logger.getInstance().error("Edit Button", "Method history:");

				// Logs each frame's method name except the last one.
				for(int i = 0; i < methodList.length - 1; i++) {
					Logger.getInstance().error("Edit Button", "[" + i + "] " + methodList[i].getMethodName());
				}
			}

			return;
		} else {
			// Some action types need their integration set up first; the action is kept pending meanwhile
			switch(info.getType()) {
			// For these types, when the integration's check fails, the request is stored as
			// pending and the setup flow is shown for that type; resumePendingAction() can replay
			// it later.
			case 6:
				ConfigState.load();

				if(!ConfigState.isConfigured()) {
					pendingAction = info;
					pendingIndex = index;
					IntegrationOnboarder.showSetup(6);

					return;
				}

				break;
			case 11:
				if(!ChatLookup.isConnected()) {
					pendingAction = info;
					pendingIndex = index;
					IntegrationOnboarder.showSetup(11);

					return;
				}

				break;
			case 15:
				if(!HueBridges.isReady()) {
					pendingAction = info;
					pendingIndex = index;
					IntegrationOnboarder.showSetup(15);

					return;
				}

				break;
			case 19:
				if(!HueManager.getInstance().isAvailable()) {
					pendingAction = info;
					pendingIndex = index;
					IntegrationOnboarder.showSetup(19);

					return;
				}

				break;
			case 20:
				PermissionState.refresh();

				if(!PermissionState.isGranted()) {
					pendingAction = info;
					pendingIndex = index;
					IntegrationOnboarder.showSetup(20);

					return;
				}

				break;
			}

			// -----------------------------------------------------------------------------------------------
			// Make sure this isn't an event if this action is added to button "on-pressed"
			// -----------------------------------------------------------------------------------------------
			if(addMode == ActionAddMode.FOR_BUTTON_PRESSED) {
				// Event actions are refused in the button-pressed mode, and the alert is shown
				// later via runLater.
				if(info.isEventAction()) {
					Platform.runLater(() -> AlertHelper.showAlert(Messages.getText("Actions.error_msg.cannot_add_this_type_of_action_title"), Messages.getText("Actions.error_msg.cannot_add_this_type_of_action_body")));

					return;
				}
			}

			// -----------------------------------------------------------------------------------------------
			// Make sure we have an event selected if we're adding a non-event action
			// -----------------------------------------------------------------------------------------------
			else if(addMode == ActionAddMode.FOR_BUTTON_EVENT) {
				// In event mode a non-event action needs an action already in the list; with an
				// empty list it is refused.
				if(!info.isEventAction()) {
					if(actions.size() == 0) {
						Platform.runLater(() -> AlertHelper.showAlert(Messages.getText("Actions.error_msg.cannot_add_action_without_event_title"), Messages.getText("Actions.error_msg.cannot_add_action_without_event_body")));

						return;
					}
				}
			}
		}

		// -------------------------------------------------------------------------------------------------------
		// Process default action
		// -------------------------------------------------------------------------------------------------------
		instantiateAction(info.getActionClass(), info.getArguments(), info.getProperties(), index);

		// Block actions get their companion markers added right after them
		if(info.getActionClass() == IfConditionNode.class) {
			instantiateAction(EndIfBlockMarker.class, info.getArguments(), info.getProperties(), index + 1);
		}

		else if(info.getActionClass() == IfBlockNode.class) {
			instantiateAction(EndIfBlockMarker.class, info.getArguments(), info.getProperties(), index + 1);
		}

		else if(info.getActionClass() == ChainedAction.class) {
			// The ChainedAction is built as an IfBlockNode by instantiateAction(). At index 3, for
			// example, the result is IfBlockNode at 3, ClickAction at 4 and EndIfBlockMarker at 5.
			instantiateAction(ClickAction.class, info.getArguments(), info.getProperties(), index + 1);
			instantiateAction(EndIfBlockMarker.class, info.getArguments(), info.getProperties(), index + 2);
		}

		else if(info.getActionClass() == IfFileAction.class) {
			instantiateAction(ConditionNode.class, info.getArguments(), info.getProperties(), index + 1);
		}

		else if(info.getActionClass() == EndBlockNode.class) {
			instantiateAction(IfBlockMarker.class, info.getArguments(), info.getProperties(), index + 1);
		}

	}

	/**
	 * Appends at the current item count; when the trailing else row is shown, that count is one
	 * past the backing list's size and gets clamped to an append.
	 */
	public final void addAction(ActionInfo actionInfo) {
		addActionAt(actionInfo, this.getItems().size());
	}

	/**
	 * Creates the action with its public no-argument constructor and applies the first argument
	 * according to the action's type. Any exception, including a missing constructor or a wrong
	 * argument type, is logged as a warning and nothing is inserted.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void instantiateAction(Class<?> actionClass, Object[] arguments, ArrayList<Pair<String, Object>> properties, int offset) {
		try {
			// A chained action is created as an if-block node
			if(actionClass == ChainedAction.class) {
				actionClass = IfBlockNode.class;
			}

			Class<Action> action = (Class<Action>) actionClass;

			Constructor<Action> constructor = action.getConstructor();

			Action newAction = constructor.newInstance();

			if(arguments != null && arguments.length > 0) {
				if(newAction instanceof TextAction) {
					((TextAction) newAction).setText((String) arguments[0]);
				} else if(newAction instanceof OnStateAwarenessChange) {
					// The strings "-1" and "-2" mark a custom or plugin state; any other string is
					// taken as a state id.
					if(((String) arguments[0]).equalsIgnoreCase("-1")) {
						((OnStateAwarenessChange) newAction).markCustomState();
					} else if(((String) arguments[0]).equalsIgnoreCase("-2")) {
						((OnStateAwarenessChange) newAction).markPluginState();
					} else {
						((OnStateAwarenessChange) newAction).setStateId(((String) arguments[0]));
					}
				} else if(newAction instanceof ParameterizedAction) {
					AlertHelper.applyParameters(((ParameterizedAction) newAction), arguments, properties);
				} else if(newAction instanceof ConfigurableAction) {
					AlertHelper.applyConfiguration((ConfigurableAction) newAction, arguments);
				} else if(newAction instanceof IndexedAction) {
					((IndexedAction) newAction).setIndex((int) arguments[0]);
				}
			}

			insertAction(newAction, offset);
		} catch(Exception e) {
			Logger.getInstance().warn("Actions", "Could not add action: " + e.getLocalizedMessage());
		}
	}

	/**
	 * -1 appends, and any other index is clamped to the list size. Each insertion triggers a full
	 * reload.
	 */
	public final void insertAction(Action newAction, int index) {
		if(index == -1) {
			this.actions.add(newAction);
		} else {
			this.actions.add(Math.min(index, this.actions.size()), newAction);
		}

		reloadItems();
	}

	/**
	 * item and index describe the clicked row, and both are null and -1 for the empty-list menu.
	 * Entries that work on the selection use the selection when one exists and fall back to the
	 * clicked row otherwise.
	 */
	private ContextMenu createContextMenu(Action item, int index) {
		ContextMenu contextMenu = new ContextMenu();
		contextMenu.getStyleClass().add("GenericContextMenu");
		contextMenu.setStyle(ThemeManager.getInstance().getStyle());

		if(item != null) {
			MenuItem moveTop = new MenuItem();
			moveTop.setText(Messages.getText("ActionsMenu_move_to_top"));
			moveTop.setOnAction(event -> {
				if(this.getSelectionModel().getSelectedIndices().size() > 0) {
					int insertion = 0;

					// With indices in ascending order, removing at i and reinserting at an earlier
					// slot leaves later indices unchanged, so selection 2 and 4 ends up as the
					// first two entries in their original order.
					for (Integer selectedIndex : this.getSelectionModel().getSelectedIndices()) {
						Action selectedItem = this.actions.remove((int) selectedIndex);

						this.actions.add(insertion, selectedItem);

						insertion += 1;
					}
				} else {
					Action selectedItem = this.actions.remove(index);
					this.actions.add(0, selectedItem);
				}

				reloadItems();
			});
			contextMenu.getItems().add(moveTop);

			MenuItem moveBottom = new MenuItem();
			moveBottom.setText(Messages.getText("ActionsMenu_move_to_bottom"));
			moveBottom.setOnAction(event -> {
				if(this.getSelectionModel().getSelectedIndices().size() > 0) {
					int moved = 0;

					// Selection 1 and 3 in A..F removes B, then index 3 - 1 = 2, which is D,
					// giving A,C,E,F,B,D.
					for (Integer selectedIndex : this.getSelectionModel().getSelectedIndices()) {
						// Earlier moves shift the remaining selected items up by one each
						Action selectedItem = this.actions.remove((int) selectedIndex - moved);
						this.actions.add(this.actions.size(), selectedItem);

						moved += 1;
					}
				} else {
					Action selectedItem = this.actions.remove(index);
					this.actions.add(this.actions.size(), selectedItem);
				}

				reloadItems();
			});
			contextMenu.getItems().add(moveBottom);

			// -----------------------------------------------------------------------------------------------------------
			// SEPARATOR
			// -----------------------------------------------------------------------------------------------------------
			contextMenu.getItems().add(new SeparatorMenuItem());

			MenuItem copy = new MenuItem();
			copy.setText(Messages.getText("General_copy"));
			copy.setOnAction(event -> {
				copyActions(item);
			});
			contextMenu.getItems().add(copy);
		}

		// Paste appears whenever the buffer holds messages. It inserts at the clicked row, pushing
		// that row down, and -1 from the empty-list menu becomes 0.
		if(NoticeBuffer.getInstance().getMessages().size() > 0) {
			MenuItem pasteAll = new MenuItem();
			pasteAll.setText(Messages.getText("ActionsMenu_paste_all_actions"));
			pasteAll.setOnAction(event -> {
				pasteActions(index);
				reloadItems();
			});
			contextMenu.getItems().add(pasteAll);
		}

		if(item != null) {
			MenuItem duplicate = new MenuItem();
			duplicate.setText(Messages.getText("ActionsMenu_duplicate_all_actions"));
			duplicate.setOnAction(event -> {
				int dup = 0;

				if(this.getSelectionModel().getSelectedIndices().size() > 0) {
					// dup counts the copies already inserted, because each copy pushes later
					// selected rows down by one. For selection 1 and 3, the second copy is taken
					// from index 4, where the original row 3 now sits.
					for(Integer src : this.getSelectionModel().getSelectedIndices()) {
						pasteAction(this.actions.get(src + dup), src + dup);

						dup += 1;
					}
				} else {
					pasteAction(item, index);
				}

				reloadItems();
			});
			contextMenu.getItems().add(duplicate);
		}

		// The separator is added only when an entry comes before it, so the empty-list menu never
		// starts with a separator.
		if(contextMenu.getItems().size() > 0) {
			contextMenu.getItems().add(new SeparatorMenuItem());
		}

		if(item != null || (this.getSelectionModel().getSelectedIndices().size() > 0)) {
			MenuItem deleteItem = new MenuItem();

			// The label says remove all selected or delete one action, matching which branch the
			// handler will take.
			if(this.getSelectionModel().getSelectedIndices().size() > 0) {
				deleteItem.setText(Messages.getText("ActionsMenu_remove_all_actions"));
			} else {
				deleteItem.setText(Messages.getText("ActionsMenu_delete_action"));
			}

			deleteItem.getStyleClass().add("menuItemRedHover");
			deleteItem.setOnAction(event -> {
				if(AlertHelper.confirm(Messages.getText("MainFrame.really_want_to_delete_all_selected_actions"))) {
					int deleted = 0;

					// Each earlier removal shifts the rest down by one; selection 1 and 3 removes
					// index 1 and then index 2.
					if(this.getSelectionModel().getSelectedIndices().size() > 0) {
						for(Integer selectedIndex : this.getSelectionModel().getSelectedIndices()) {
							this.actions.remove(selectedIndex - deleted);

							deleted += 1;
						}
					} else {
						this.actions.remove(index);
					}

					reloadItems();
				}
			});

			contextMenu.getItems().add(deleteItem);
		}

		if(this.actions.size() > 0) {
			MenuItem deleteAll = new MenuItem();
			deleteAll.setText(Messages.getText("ActionsMenu_delete_all_action"));
			deleteAll.getStyleClass().add("menuItemRedHover");
			deleteAll.setOnAction(event -> {
				if(AlertHelper.confirm(Messages.getText("MainFrame.really_want_to_delete_all_actions"))) {
					this.actions.clear();

					reloadItems();
				}
			});

			contextMenu.getItems().add(deleteAll);
		}

		return contextMenu;
	}

	/**
	 * The copy goes through serialize() and ActionFactory.create(), so it is a separate action
	 * built from its serialized form. It is inserted at index, and the original moves one down.
	 */
	private void pasteAction(Action item, int index) {
		String nAction = item.serialize();

		Action jNewAction = ActionFactory.create(nAction);

		if((jNewAction instanceof GroupBlockNode)) {
			((GroupBlockNode) jNewAction).setup();
		}

		this.actions.add(index, jNewAction);
	}

	/**
	 * Returns the live backing list, not a copy, so changes through it affect the table after the
	 * next reload.
	 */
	public final ArrayList<Action> getActions()
	{
		return actions;
	}

	/**
	 * Children are handled before their parent, so a pane lays out after its contents are styled.
	 * Only Pane subtypes are walked into; any other node gets applyCss() alone.
	 */
	private void applyCssRecursive(Node node) {
		if(node instanceof Pane) {
			for(Node node2 : ((Pane) node).getChildren()) {
				applyCssRecursive(node2);
			}

			if(node instanceof AutoSizeTextArea) {
				((AutoSizeTextArea) node).resize();
			}

			((Pane) node).applyCss();
			((Pane) node).layout();
		} else if(node instanceof Control) {
			// Text areas and combo boxes are enabled so they are styled in their enabled state
			// rather than the disabled look.
			if(node instanceof TextArea) {
				((TextArea) node).setDisable(false);
			} else if(node instanceof ComboBox) {
				((ComboBox<?>) node).setDisable(false);
			}

			if(node instanceof TextArea) {
				DesktopUtils.makeSelectable((TextArea) node);
			}

			((Control) node).applyCss();
			((Control) node).layout();
		} else if(node instanceof ImageView) {
			((ImageView) node).applyCss();
		} else {
			node.applyCss();
		}
	}

	/**
	 * Renders one row offscreen at four times scale. A first scene of 2000 by 2000 gives the row's
	 * natural width, and the row is then moved into a scene sized to that width and height. The
	 * scenes are kept in local variables because CSS only applies to nodes that belong to a scene.
	 */
	public final WritableImage renderRowSnapshot(Action action, int i, Action prev, Action follow, ArrayList<SystemTrayHelper> layouts) {
		VBox layout = new VBox();
		layout.getStylesheets().add("frames.css");
		layout.getStylesheets().add("/resources/colorpicker.css");

		// The action's pane and its place in its parent are recorded first, because building the
		// row may add that pane to a new parent, which in JavaFX removes it from the old one.
		Pane rowPane = action.getPane();
		Parent rowParent = rowPane != null ? rowPane.getParent() : null;
		int rowPaneIndex = rowParent instanceof Pane ? ((Pane) rowParent).getChildren().indexOf(rowPane) : -1;

		HBox item = createRow(action, i, prev, follow, layouts, false);
		layout.getChildren().add(item);

		@SuppressWarnings("unused")
		Scene scene = new Scene(layout, 2000, 2000);

		this.applyCssRecursive(layout);

		double actionWidth = 0;

		// Only Pane children add to the width. Parts of 60 px and 300 px, for example, give a 360
		// px second scene.
		for(Node node : item.getChildren()) {
			if((node instanceof Pane)) {
				actionWidth += ((Pane) node).getWidth();

				System.err.println("Parts width: " + actionWidth);
			}
		}

		layout.getChildren().clear();

		VBox vBox = new VBox();
		vBox.getStylesheets().add("frames.css");
		vBox.getStylesheets().add("/resources/colorpicker.css");
		vBox.getChildren().add(item);

		@SuppressWarnings("unused")
		Scene scene_ = new Scene(vBox, actionWidth, item.getHeight());

		this.applyCssRecursive(vBox);

		SnapshotParameters parameters = new SnapshotParameters();
		parameters.setFill(Color.web("#2a2a2a"));

		final int SIZE_MULTIPLIER = 4;

		parameters.setTransform(Transform.scale(SIZE_MULTIPLIER, SIZE_MULTIPLIER));

		// With the 4x transform, a 360 by 50 row yields an image of about 1440 by 200 px, filled
		// with the dark background.
		WritableImage ii = item.snapshot(parameters, null);

		// If the pane left its original parent during rendering, it is put back at its old
		// position, clamped to the parent's current child count.
		if(rowPaneIndex >= 0 && rowPane.getParent() != rowParent) {
			((Pane) rowParent).getChildren().add(Math.min(rowPaneIndex, ((Pane) rowParent).getChildren().size()), rowPane);
		}

		return ii;
	}

	/**
	 * Generates a snapshot for the table and returns the image if successful.
	 *
	 * @return The snapshot.
	 */
	public final WritableImage snapshotTable(boolean asSet)
	{
		// Renders every item, including the trailing else row, passing each row's neighbours as
		// prev and follow. Returns null for an empty table. The width is the widest row plus a 40
		// px left margin, and the height is the sum of the row heights.
		ArrayList<WritableImage> images = new ArrayList<>();

		for(int i = 0; i < this.getItems().size(); i++) {
			Action action = this.getItems().get(i);

			Action follow = null;
			Action prev = null;

			if(this.getItems().size() > i + 1) {
				follow = this.getItems().get(i + 1);
			}

			if(i > 0) {
				prev = this.getItems().get(i - 1);
			}

			WritableImage snapshot = this.renderRowSnapshot(action, i, prev, follow, this.rowLayouts);

			images.add(snapshot);
		}

		if(images.isEmpty()) {
			return null;
		}

		double height = 0.0;
		double width = 0.0;

		for(WritableImage image : images) {
			height += image.getHeight();
			width = Math.max(width, image.getWidth());

			System.err.println("Action width: " + width);
		}

		// For example, rows 1440, 1600 and 1200 px wide and 400, 480 and 400 px high give a 1640
		// by 1280 px image.
		width += 40;

		SnapshotParameters parameters = new SnapshotParameters();
		parameters.setFill(Color.web("#2a2a2a"));

		Canvas canvasNode = new Canvas(width, height);

		GraphicsContext gc = canvasNode.getGraphicsContext2D();
		gc.setFill(Color.web("#2a2a2a"));
		gc.fillRect(0, 0, width, height);
		gc.setFill(Color.web("#ffffff"));
		gc.setFont(new Font("Roboto", 32));

		int y = 0;

		for(WritableImage image : images) {
			gc.drawImage(image, 0, y);

			y += image.getHeight();
		}

		final double width2 = width;
		final double height2 = height;

		WritableImage canvas = null;

		try {
			canvas = stitchImages(images, width2, height2);
		} catch(Exception e) {
			// An exception whose message mentions an unrecognized image loader is retried once
			// with the same size, and an exception from that retry reaches the caller. Any other
			// exception is logged and null is returned.
			if(e.getMessage() != null && e.getMessage().contains("Unrecognized image loader")) {
				canvas = stitchImages(images, width, height);
			} else {
				Logger.getInstance().warn("Image SnapShot", "Failed to create snapshot from tableview: " + e.getMessage());
				e.printStackTrace();

				canvas = null;
			}
		}

		return canvas;
	}

	/**
	 * Fills the whole image with opaque 0xff2a2a2a, the same dark color used as the snapshot fill,
	 * then copies each row image at x = 40, stacked from the top. Sizes are cut to int by the
	 * casts, and rows wider than width2 - 40 would not fit.
	 */
	private static WritableImage stitchImages(ArrayList<WritableImage> images, double width2, double height2) {
		WritableImage canvas = new WritableImage((int) width2, (int) height2);

		PixelWriter writer = canvas.getPixelWriter();

		int[] pixels = new int[(int) width2 * (int) height2];

		Arrays.fill(pixels, 0xff2a2a2a);

		writer.setPixels(0, 0, (int) width2, (int) height2, PixelFormat.getIntArgbInstance(), pixels, 0, (int) width2);


		int y = 0;

		for(WritableImage image : images) {
			canvas.getPixelWriter().setPixels(40, y, (int) image.getWidth(), (int) image.getHeight(), image.getPixelReader(), 0, 0);

			y += image.getHeight();
		}

		return canvas;
	}

	public final void copyAllActions()
	{
		AlertHelper.copyAll(this.actions);
	}

	/**
	 * Each removal shifts the remaining selected indices down, so the offset tracks how many were
	 * removed. A failed removal is ignored, but it still counts toward the offset. The table
	 * reloads even when nothing was selected.
	 */
	public final void deleteSelectedActions()
	{
		if(this.getSelectionModel().getSelectedIndices().size() > 0) {
			int deleted = 0;

			for (Integer selectedIndex : this.getSelectionModel().getSelectedIndices()) {
				try {
					this.actions.remove(selectedIndex - deleted);
				} catch(Exception e) {

				}

				deleted += 1;
			}
		}

		reloadItems();
	}

	/**
	 * The stored request goes through addActionAt() again, with the same index and all its checks.
	 * The pending fields are cleared after that call returns.
	 */
	public final void resumePendingAction() {
		if(pendingAction != null) {
			addActionAt(pendingAction, pendingIndex);

			pendingAction = null;
			pendingIndex = 0;
		}
	}
}
