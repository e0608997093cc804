/*
 * Builds one dialog that adds or edits an HTTP action. The constructor reads the action type, the
 * list index and any existing settings from the arguments, then fills a grid of labelled fields
 * through addRow. The save handler writes the fields into a fresh JSON object. That object either
 * reloads the edited action or becomes a new action through ActionFactory, which is handed to the
 * owning editor window. GET shows only the URL, authorization and content type rows in a shorter
 * window; every other type adds three custom header pairs and a body.
 */
package app.action.http;

import app.core.actions.Action;
import app.core.actions.ActionFactory;
import app.core.theme.ThemeManager;
import app.frames.AppWindow;
import app.frames.FlowEditorStage;
import app.frames.Messages;
import app.frames.TouchButtonEditorFrame;
import app.state.Notification;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.json.JSONObject;

/**
 * The add and edit dialog of the HTTP actions (GET, POST, PUT, PATCH, DELETE): URL, authorization and content type headers and, but
 * for GET, the body and three custom headers. The arguments are the type key of the action to add followed by its list index, or the
 * action to edit.
 */
public final class AddHttpGetActionStage extends AppWindow {

	/**
	 * The only type key treated as GET. Every other type gets the body and custom header rows and
	 * stores its URL under POST_URL.
	 */
	private static final String GET = "HTTP_GET_ACTION";
	/**
	 * Suffixes for the custom header JSON keys, matched by position with headerNames and
	 * headerValues. For example, index 1 gives CUSTOM_HEADER_DESC_TWO and CUSTOM_HEADER_VALUE_TWO.
	 */
	private static final String[] HEADER_KEYS = {"ONE", "TWO", "THREE"};

	private final GridPane grid = new GridPane();
	private final TextField url = new TextField();
	private final TextField auth = new TextField();
	private final TextField contentType = new TextField();
	private final TextArea body = new TextArea();
	private final TextField[] headerNames = {new TextField(), new TextField(), new TextField()};
	private final TextField[] headerValues = {new TextField(), new TextField(), new TextField()};

	public AddHttpGetActionStage(Stage owner, Object[] arguments) {
		// An Action as the first argument means edit mode. Otherwise the first argument must be
		// the type key string; anything else fails the cast.
		Action edited = arguments[0] instanceof Action ? (Action) arguments[0] : null;
		String type = edited != null ? edited.getType() : (String) arguments[0];
		// The insertion index comes from the last argument. In edit mode with a single argument,
		// that argument is the action itself, so the index stays -1.
		Object last = arguments[arguments.length - 1];
		int index = last instanceof Integer ? (Integer) last : -1;
		// Existing settings prefill the fields. A new action starts from an empty object, so every
		// optString call yields empty text.
		JSONObject current = edited != null ? edited.toJson() : new JSONObject();
		// Only GET uses GET_URL; PUT, PATCH, DELETE and POST all share the POST_URL key.
		String urlKey = GET.equals(type) ? "GET_URL" : "POST_URL";

		grid.setHgap(10);
		grid.setVgap(8);
		grid.setPadding(new Insets(16));
		addRow(urlLabel(type), url, current.optString(urlKey));
		addRow(Messages.get("AddHttpGetActionStage.authorization_header"), auth, current.optString("HEADER_AUTH"));
		addRow(Messages.get("AddHttpGetActionStage.content_type_header"), contentType, current.optString("HEADER_CONTENT_TYPE"));
		// Rows appear in call order, so the three header pairs come before the body.
		if (!GET.equals(type)) {
			for (int i = 0; i < 3; i++) {
				headerNames[i].setPromptText(Messages.get("AddHttpGetActionStage.prompt_header_name"));
				headerValues[i].setPromptText(Messages.get("AddHttpGetActionStage.prompt_header_value"));
				addRow(Messages.get("AddHttpGetActionStage.label_custom_header", i + 1), headerNames[i], current.optString("CUSTOM_HEADER_DESC_" + HEADER_KEYS[i]));
				// The value row has an empty label so that its field lines up under the header
				// name field.
				addRow("", headerValues[i], current.optString("CUSTOM_HEADER_VALUE_" + HEADER_KEYS[i]));
			}
			body.setPrefRowCount(5);
			addRow(Messages.get("AddHttpGetActionStage.label_body"), body, current.optString("DATA"));
		}

		BorderPane layout = new BorderPane(grid);
		setTitle(Messages.get("AddHttpGetActionStage.title"));
		BorderPane titleBar = Notification.createTitleBar(this, getTitle());
		attachTitleBar(titleBar);
		layout.setTop(titleBar);
		layout.setBottom(Notification.createSaveCancelBar(e -> {
			// Only the keys written below go into the saved JSON.
			JSONObject json = new JSONObject();
			json.put("KEY_TYPE", type);
			json.put(urlKey, url.getText());
			json.put("HEADER_AUTH", auth.getText());
			json.put("HEADER_CONTENT_TYPE", contentType.getText());
			if (!GET.equals(type)) {
				json.put("DATA", body.getText());
				for (int i = 0; i < 3; i++) {
					json.put("CUSTOM_HEADER_DESC_" + HEADER_KEYS[i], headerNames[i].getText());
					json.put("CUSTOM_HEADER_VALUE_" + HEADER_KEYS[i], headerValues[i].getText());
				}
			}
			// An edited action is updated in place: release drops its cached views so they are
			// rebuilt, and its own changeCode is posted on the event bus. If the owner is neither
			// editor type, no action is added, but the dialog still closes.
			if (edited != null) {
				edited.deserialize(json.toString());
				edited.release();
				edited.notifyChanged(edited.changeCode);
			} else if (owner instanceof TouchButtonEditorFrame) {
				((TouchButtonEditorFrame) owner).addActionItem(ActionFactory.create(json.toString()), index);
			} else if (owner instanceof FlowEditorStage) {
				((FlowEditorStage) owner).addAction(ActionFactory.create(json.toString()));
			}
			close();
		}, e -> close()));

		StackPane root = new StackPane(layout);
		Notification.applyStylesheets(root, this);
		root.setStyle(ThemeManager.getInstance().getStyle());
		// The height fits the form: 220 for the three GET rows, 500 for the long form.
		setScene(new Scene(root, 620, GET.equals(type) ? 220 : 500));
	}

	/**
	 * Maps the type key to the URL row label. Any type not listed, POST included, gets the POST
	 * label.
	 */
	private static String urlLabel(String type) {
		switch (type) {
		case GET:
			return Messages.get("AddHttpGetActionStage.Label_http_get");
		case "HTTP_PUT_ACTION":
			return Messages.get("AddHttpGetActionStage.Label_http_put");
		case "HTTP_PATCH_ACTION":
			return Messages.get("HttpPatchAction.Label_http_patch");
		case "HTTP_DELETE_ACTION":
			return Messages.get("HttpDeleteAction.Label_http_delete");
		default:
			return Messages.get("AddHttpGetActionStage.Label_http_post");
		}
	}

	private static Label label(String text) {
		Label label = new Label(text);
		label.setStyle("-fx-text-fill: #ffffff;");
		// USE_PREF_SIZE stops the grid from shrinking a label below its text width when the window
		// narrows.
		label.setMinWidth(Region.USE_PREF_SIZE);
		return label;
	}

	/**
	 * Sets the value before adding the row. getRowCount grows with each call, so every row lands
	 * below the previous one.
	 */
	private void addRow(String text, TextInputControl field, String value) {
		field.setText(value);
		GridPane.setHgrow(field, Priority.ALWAYS);
		grid.addRow(grid.getRowCount(), label(text), field);
	}
}
