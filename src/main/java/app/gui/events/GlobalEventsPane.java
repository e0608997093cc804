/*
 * Lists the saved global events in a table with name, event and trigger-action count, and lets the
 * user add, edit and delete them. The "+" button and a double primary click open the flow editor,
 * and a secondary click opens an edit/delete menu. Every deletion asks for confirmation first.
 * Each change goes through GlobalEvent's static store and is followed by refresh, which reloads
 * all rows from GlobalEvent.getAll().
 */
package app.gui.events;

import app.base.BasePane;
import app.core.dialogs.AlertHelper;
import app.core.mode.ActionAddMode;
import app.core.theme.ThemeManager;
import app.flows.events.GlobalEvent;
import app.frames.FlowEditorStage;
import app.frames.Messages;
import app.state.Mouse;

import java.util.ArrayList;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public final class GlobalEventsPane extends BasePane {

	private final TableView<GlobalEvent> table = new TableView<>();

	public GlobalEventsPane() {
		getStyleClass().add("generalTabBackground");
		setStyle(ThemeManager.getInstance().getStyle());

		final Label titleLabel = new Label(Messages.get("MainStage.title_global_events"));
		titleLabel.getStyleClass().add("MainScreenTitleText");
		Region spacer = new Region();
		HBox.setHgrow(spacer, Priority.ALWAYS);
		Button addButton = new Button("+");
		addButton.setTooltip(new Tooltip(Messages.get("GlobalEventsPane.label_add_event")));
		// A null event makes the editor start on a new, empty event.
		addButton.setOnAction(e -> openEditor(null));
		getChildren().add(new HBox(10, titleLabel, spacer, addButton));

		TableColumn<GlobalEvent, String> nameColumn = new TableColumn<>(Messages.get("FlowEditorStage.label_name"));
		nameColumn.setCellValueFactory(cell -> new SimpleStringProperty(cell.getValue().getName()));
		TableColumn<GlobalEvent, String> eventColumn = new TableColumn<>(Messages.get("FlowEditorStage.label_event"));
		eventColumn.setCellValueFactory(cell -> new SimpleStringProperty(cell.getValue().getEventName()));
		TableColumn<GlobalEvent, Number> actionsColumn = new TableColumn<>(Messages.get("General.actions"));
		// Shows how many trigger actions the event has, not the actions themselves; cooldown
		// actions are not counted.
		actionsColumn.setCellValueFactory(cell -> new SimpleIntegerProperty(cell.getValue().getTriggerActions().size()));
		table.getColumns().add(nameColumn);
		table.getColumns().add(eventColumn);
		table.getColumns().add(actionsColumn);
		table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
		table.setPlaceholder(new Label(Messages.get("GlobalEventsPane.no_events")));
		// One click handler is attached per row, and empty filler rows below the data ignore
		// clicks.
		table.setRowFactory(view -> {
			TableRow<GlobalEvent> row = new TableRow<>();
			row.setOnMouseClicked(e -> {
				if (row.getItem() == null) {
					return;
				}
				// Only a primary double click edits; a single primary click just selects the row.
				if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 2) {
					openEditor(row.getItem());
				} else if (e.getButton() == MouseButton.SECONDARY) {
					showMenu(row.getItem());
				}
			});
			return row;
		});
		getChildren().add(table);
		VBox.setVgrow(table, Priority.ALWAYS);
		VBox.setMargin(table, new Insets(10, 0, 0, 0));
		setPadding(new Insets(26, 20, 20, 20));
		// The table is filled once during construction; after that only refresh reloads it.
		refresh();
	}

	@Override
	public final void refresh() {
		// setAll replaces the whole list, so rows for events removed from the store disappear as
		// well.
		table.getItems().setAll(GlobalEvent.getAll());
	}

	@Override
	public final void delete() {
		// Does nothing when no row is selected; otherwise it goes through the same confirmation as
		// the context menu.
		GlobalEvent selected = table.getSelectionModel().getSelectedItem();
		if (selected != null) {
			remove(selected);
		}
	}

	/** Opens the event editor on a copy of the event (a new event when null) and stores what it saves. */
	final void openEditor(GlobalEvent event) {
		// The save callback copies the trigger and cooldown lists into new ArrayLists, keeps a
		// null cooldown list as null, and stores a null info as an empty string, then saves and
		// reloads the table.
		FlowEditorStage editor = new FlowEditorStage(event != null ? event.copy() : null, ActionAddMode.FOR_GLOBAL_EVENT_RUNS,
				(id, name, eventAction, trigger, cooldown, info, cooldownTime, lane) -> {
					GlobalEvent.save(new GlobalEvent(id, name, eventAction, info != null ? info.toString() : "", new ArrayList<>(trigger),
							cooldown != null ? new ArrayList<>(cooldown) : null, cooldownTime, lane));
					refresh();
				});
		// A pane that is not yet in a scene opens the editor without an owner window.
		if (getScene() != null) {
			editor.initOwner(getScene().getWindow());
		}
		editor.show();
	}

	private void remove(GlobalEvent event) {
		// Removal and the following refresh happen only if the user confirms.
		if (AlertHelper.confirm(Messages.get("GlobalEventsPane.msg_delete_event", event.getName()))) {
			GlobalEvent.remove(event);
			refresh();
		}
	}

	private void showMenu(GlobalEvent event) {
		ContextMenu menu = new ContextMenu();
		menu.getStyleClass().add("GenericContextMenu");
		menu.setStyle(ThemeManager.getInstance().getStyle());
		MenuItem edit = new MenuItem(Messages.get("GlobalEventsPane.menu_edit"));
		edit.setOnAction(e -> openEditor(event));
		MenuItem delete = new MenuItem(Messages.get("GlobalEventsPane.menu_delete"));
		delete.getStyleClass().add("menuItemRedHover");
		delete.setOnAction(e -> remove(event));
		menu.getItems().addAll(edit, delete);
		// The menu opens at the last recorded mouse position, not at the coordinates of the click
		// event.
		menu.show(this, Mouse.getMouseX(), Mouse.getMouseY());
	}

	@Override
	public final void dispose() {
		// Children are removed before the base pane's own cleanup runs.
		getChildren().clear();
		super.dispose();
	}
}
