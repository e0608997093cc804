/*
 * Lists the global states that currently hold a value, in a table of name, id and value. The
 * constructor fills the table once and then registers with the shared event bus, so each
 * StateEvent queues another refresh. dispose must be called to unregister, otherwise the bus keeps
 * delivering events to the pane.
 */
package app.gui.states;

import app.base.BasePane;
import app.core.state.StateEvent;
import app.core.states.StateInfo;
import app.core.states.StateRegistry;
import app.core.theme.ThemeManager;
import app.custom.state.GlobalStateRegistry;
import app.frames.Messages;
import app.state.EventBusHolder;

import com.google.common.eventbus.Subscribe;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public final class StatesPane extends BasePane {

	private final TableView<StateInfo> table = new TableView<>();

	public StatesPane() {
		getStyleClass().add("generalTabBackground");
		setStyle(ThemeManager.getInstance().getStyle());

		final Label titleLabel = new Label(Messages.get("MainStage.title_global_states"));
		titleLabel.getStyleClass().add("MainScreenTitleText");
		getChildren().add(titleLabel);

		TableColumn<StateInfo, String> nameColumn = new TableColumn<>(Messages.get("StatesPane.column_name"));
		nameColumn.setCellValueFactory(cell -> new SimpleStringProperty(cell.getValue().getDefinition().name));
		TableColumn<StateInfo, String> idColumn = new TableColumn<>(Messages.get("General.id"));
		idColumn.setCellValueFactory(cell -> new SimpleStringProperty(cell.getValue().getDefinition().id));
		TableColumn<StateInfo, String> valueColumn = new TableColumn<>(Messages.get("StatesPane.column_value"));
		valueColumn.setCellValueFactory(cell -> new SimpleStringProperty(cell.getValue().getValue()));
		table.getColumns().add(nameColumn);
		table.getColumns().add(idColumn);
		table.getColumns().add(valueColumn);
		table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
		table.setPlaceholder(new Label(Messages.get("StatesPane.no_values")));
		getChildren().add(table);
		VBox.setVgrow(table, Priority.ALWAYS);
		VBox.setMargin(table, new Insets(10, 0, 0, 0));
		setPadding(new Insets(26, 20, 20, 20));
		// Filling before registering means current values show even if no event ever arrives.
		refresh();
		EventBusHolder.getBus().register(this);
	}

	@Subscribe
	public void onStateEvent(StateEvent event) {
		// The bus delivers on the posting thread, while the TableView must be changed on the
		// JavaFX thread, so the refresh is queued there.
		Platform.runLater(this::refresh);
	}

	@Override
	public final void refresh() {
		GlobalStateRegistry values = GlobalStateRegistry.getInstance();
		// A registered state is shown only if GlobalStateRegistry has a value for its id; when
		// none do, the placeholder label appears.
		table.getItems().setAll(StateRegistry.getInstance().getStates().stream().filter(s -> values.containsKey(s.getDefinition().id)).toList());
		// Cell properties are snapshots taken when a cell is filled, so re-running the cell
		// factories is what makes changed values appear.
		table.refresh();
	}

	@Override
	public final void dispose() {
		EventBusHolder.getBus().unregister(this);
		getChildren().clear();
		super.dispose();
	}
}
