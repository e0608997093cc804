/*
 * An undecorated 600x720 wizard window that collects a button Theme and then a value for each
 * PageOption of the given page, one step at a time. rebuildSteps redraws every step from the theme
 * picker (step -1) up to stepIndex. Picking a theme or a combo value advances stepIndex and
 * triggers a rebuild, which reveals the next step. addOptionControl builds the control for each
 * option type and returns a status code that rebuildSteps turns into an error alert and a window
 * close. The create button hands the selected theme to the ButtonSetupListener and closes; option
 * values are written straight into the page's PageOption objects.
 */
package app.core.pages.setup;

import app.integrations.streaming.setup.ConfigState;
import app.base.MainStage;
import app.buttontheme.Theme;
import app.core.dialogs.InfoAlert;
import app.core.editor.ButtonPreview;
import app.core.model.ComboItem;
import app.core.model.GridPosition;
import app.core.pages.PageNode;
import app.core.pages.PageOption;
import app.core.utilities.Pref;
import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.state.DesktopUtils;
import app.state.EventBusHolder;
import app.state.Notification;

import java.awt.Point;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;

public final class ButtonSetupWindow extends Stage {

	
	/** mouse X position within the scene when dragging starts */
	double dragStartX = 0;
	/** mouse Y position within the scene when dragging starts */
	double dragStartY = 0;

	/** root page view including header and content */
	private BorderPane root = new BorderPane();
	/** navigation buttons container for cancel and create */
	private HBox buttonBar = null;
	/** footer view containing the navigation buttons. */
	private VBox footer = null;

	private Button cancelButton = null;
	private Button createButton = null;

	/**
	 * Index of the last visible option step; -1 shows only the theme picker. Out-of-range values
	 * such as this initial -9 are clamped by rebuildSteps.
	 */
	private int stepIndex = - 9;

	private PageNode page = null;

	private VBox stepsContainer = null;

	ButtonSetupListener listener;

	/**
	 * Position in presets of the chosen theme, or -1 while none is chosen; it matches the order of
	 * presetRow's children because both come from iterating presets.
	 */
	int selectedIndex = -1;
	ArrayList <Theme> presets = new ArrayList<Theme>();
	private HBox presetRow = null;
	private ScrollPane presetScroll = null;
	/**
	 * Horizontal scroll value of the theme row, kept in a field because rebuildSteps replaces
	 * presetScroll on every call.
	 */
	private double scrollPosition = 0.0;

	public ButtonSetupWindow (PageNode page, GridPosition gridPosition, ButtonSetupListener listener) {

		this.page = page;
		this.listener = listener;
		// create a fix sized window without title
		this.initStyle(StageStyle.UNDECORATED);

		StackPane root1 = new StackPane();
		Notification.applyStylesheets(root1, this);

		root1.getStylesheets().add("frames.css");
		root1.getStylesheets().add("onboarding.css");
		root1.getStyleClass().add("baseStage");
		root1.setStyle(ThemeManager.getInstance().getBaseStyle());

		// footer
		this.footer = new VBox ();
		this.buttonBar = new HBox();
		this.buttonBar.setAlignment(Pos.BOTTOM_RIGHT);

		// cancel button
		this.cancelButton = new Button(Messages.getString("General_cancel"));
		// The large preferred width together with Hgrow ALWAYS below lets both buttons stretch to
		// share the bar.
		cancelButton.setPrefWidth(2500);
		cancelButton.getStyleClass().add("secundaryButton");
		cancelButton.setOnAction((a) -> close());


		// create button, closes the window also.
		this.createButton = new Button(Messages.getString("PageSelector.create").replace(":", "").trim());
		createButton.setPrefWidth(2500);
		createButton.getStyleClass().add("primaryButton");
		createButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {

		
				// Without a selected theme the click does nothing and the window stays open.
				if (selectedIndex < 0 || selectedIndex >= presets.size()) {
					return;
				}

				if (listener != null) {
					listener.onButtonSetupDone(presets.get(selectedIndex));
				}
				
				close();		
			}
		});

		buttonBar.getChildren().add(cancelButton);
		buttonBar.getChildren().add(createButton);

		// button settings
		HBox.setHgrow(cancelButton, Priority.ALWAYS);
		HBox.setHgrow(createButton, Priority.ALWAYS);

		HBox.setMargin(cancelButton, new Insets (0, 5, 10, 10));
		HBox.setMargin(createButton, new Insets (0, 10, 10, 5));

		this.footer.getChildren().add(buttonBar);
		root.setBottom(footer);

		BorderPane titleBar = Notification.createTitleBarWithHandler(
				Messages.getString("PremadeControls.title_create_premade_button_window"),
				event -> {
					// Closing through the title bar also unregisters this window from the event
					// bus.
					EventBusHolder.getBus().unregister(this);
					close();
				}
				);

		titleBar.setOnMousePressed(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				// Remembers the cursor offset inside the scene so the drag handler can keep that
				// point under the cursor.
				dragStartX = event.getSceneX();
				dragStartY = event.getSceneY();
			}
		});

		titleBar.setOnMouseDragged(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				// Pressing at scene (50, 10) and dragging to screen (500, 300) moves the window to
				// (450, 290).
				setX(event.getScreenX() - dragStartX);
				setY(event.getScreenY() - dragStartY);
			}
		}
				);

		root.setTop(titleBar);
		// align title bar
		BorderPane.setMargin(titleBar, new Insets (0,2,0,2));

		// Presets must be loaded before rebuildSteps, which builds one preview per preset.
		loadPresets();
		
		root1.getChildren().add(root);

		// fixed window size
		Scene scene = new Scene(root1, 600, 720);

		// fix secne background
		scene.setFill (Color.valueOf("#1e1e1e"));
		this.setScene (scene);

		// Centers the window on MainStage.instance using the same 600x720 size as the scene.
		Point pos = DesktopUtils.getCenteredPosition(MainStage.instance, 600, 720);
		
		this.setX (pos.x);
		this.setY (pos.y);

		VBox core = new VBox(20);
		
		Label titleLabel = new Label (page.getTitle());
		titleLabel.setWrapText(true);
		VBox.setMargin(titleLabel, new Insets (0, 0, 0, 10));
		titleLabel.getStyleClass().add("IntegrationOnboardingNotSetupLabel");
		
		core.getChildren().add(titleLabel);
		
		this.stepsContainer = new VBox();
		this.stepsContainer.setPadding(new Insets (20, 40, 20, 20));
		
		core.getChildren().add(stepsContainer);

		root.setCenter (core);
		
		// First build: the initial stepIndex of -9 is clamped to -1, so only the theme picker
		// shows.
		rebuildSteps();
	}

	private void loadPresets() {
		
		this.presets.clear();
		// Built-in themes come first and custom ones after them, so the indices of the built-in
		// themes do not depend on the custom list.
		this.presets.addAll(Theme.themes);
		
		ArrayList <Theme> themes = new ArrayList <Theme> ();
		
		String custom = Pref.getInstance().getCustomThemes();
		
		// The preference string must be a JSON array of theme objects; otherwise org.json throws
		// JSONException, which escapes the constructor.
		JSONArray customArray = new JSONArray(custom);
		
		for (int o = 0; o < customArray.length(); o++) {
			themes.add(Theme.fromJson(customArray.getJSONObject(o)));
		}
		
		for (Theme theme : themes) {
			this.presets.add(theme);
		}
	}

	private void rebuildSteps() {

		// With 3 options stepIndex is held within -1..2; with no options any value collapses to
		// -1.
		if (stepIndex > this.page.getOptions().size() - 1) {
			stepIndex = this.page.getOptions().size() - 1;
		}
		
		if (stepIndex < -1) {
			stepIndex = -1;
		}
		
		// Every rebuild discards and recreates all step views, so state that must survive, such as
		// the selection and scroll position, lives in fields.
		this.stepsContainer.getChildren().clear();

		// i = -1 is the theme step; i from 0 to stepIndex maps to page option i.
		for (int i = -1; i < stepIndex + 1; i++) {

			if (i < 0) {

				if (i == -1) {
					HBox row0 = new HBox();
					VBox.setMargin(row0, new Insets (0,0,30,0));
					
					// The theme step is numbered 1 out of the option count plus one.
					Label stepLabel = new Label(Messages.getString("General.step") + " " + 1 + " / " + (this.page.getOptions().size() + 1));
					stepLabel.setStyle("-fx-font-size:13px;-fx-text-fill: #b4b4b4;");
					Notification.setControlWidth(stepLabel, 100);
					row0.getChildren().add (stepLabel);
					
					VBox row = new VBox();

					Label option = new Label(Messages.getString("PremadeControls.desciption_select_button_theme"));
					option.setStyle("-fx-font-size:13px;-fx-text-fill: #efefef;");
					option.setWrapText(true);
					option.setPadding(new Insets (0,0,10,0));
					Notification.setControlWidth(option, 440);
					row.getChildren().add(option);
					
					presetScroll = new ScrollPane();
					presetScroll.getStyleClass().add("SimpleTransparentPane");
					presetScroll.setStyle("-fx-background-color: #1e1e1e;");
					presetScroll.setStyle("-fx-background: #1e1e1e;");
					Notification.setControlHeight(presetScroll, 160);
					
					row.getChildren().add(presetScroll);
					
					presetScroll.setOnScrollFinished(event -> {
						scrollPosition = presetScroll.getHvalue();
					});
					
					
					presetScroll.hvalueProperty().addListener((obs, oldVal, newVal) -> {
						   
						scrollPosition = newVal.doubleValue();
					});
					
					// Restores the scroll position that the listener above saved during the
					// previous build.
					presetScroll.setHvalue(scrollPosition);
					
					presetRow = new HBox();
					presetRow.getStyleClass().add("SimpleTransparentPane");
					presetRow.setStyle("-fx-background-color: #1e1e1e;");
					presetRow.setStyle("-fx-background: #1e1e1e;");
					
					presetScroll.setContent(presetRow);

					int themeIndex = 0;
					
					for (Theme theme:  this.presets) {

						// Copied to an effectively final local so each click handler captures its
						// own index.
						int theme_index = themeIndex;

						VBox option_wrapper = new VBox();
						option_wrapper.setPadding(new Insets (10));
						HBox.setMargin(option_wrapper, new Insets (0,10,0,10));
						
						option_wrapper.setOnMouseClicked((event) -> {
							this.selectedIndex = theme_index;
							
							int c = 0;
							
							// Counting only VBox children keeps c in step with the theme indices
							// used when the wrappers were added.
							for (Node node : presetRow.getChildren()) {
								
								if (node instanceof VBox) {
									
									if (c == this.selectedIndex) {
										node.setStyle( "\t-fx-border-color: #d4d4d4;"
												+ "\t-fx-border-width: 1px;"
												+ "\t-fx-border-radius: 6px;");
									}else {
										node.setStyle( "\t-fx-border-color: transparent;"
												+ "\t-fx-border-width: 1px;"
												+ "\t-fx-border-radius: 6px;");
									}
									
									c++;
								}
							}
							
							// Choosing a theme resets to the first option step and hides later
							// steps again, while values already stored in the options remain.
							this.stepIndex = 0;
							this.rebuildSteps();
						});
						

						// Re-applies the highlight after a rebuild, because the wrappers are
						// recreated each time.
						if (themeIndex == this.selectedIndex) {
							option_wrapper.setStyle("\t-fx-border-color: #d4d4d4;"
									+ "\t-fx-border-width: 1px;"
									+ "\t-fx-border-radius: 6px;");
						}

						ButtonPreview preview = new ButtonPreview();
						preview.setPrefSize(100, 100);
						
						Notification.setPaneHeight(preview, 100);
						Notification.setPaneWidth(preview, 100);
						
						option_wrapper.getChildren().add(preview);
						preview.setButtonImage(theme.getDefaultButton(), 100, 100);
						
						Label name = new Label (theme.getName());
						name.setStyle("-fx-text-fill: white;");
						option_wrapper.getChildren().add(name);
						
						VBox.setMargin(name, new Insets (4,0,0,4));
						
						presetRow.getChildren().add(option_wrapper);
						
						themeIndex ++;
					}
					
					HBox emptyCol = new HBox();
					row.getChildren().add(emptyCol);
					
					row0.getChildren().add(row);

					this.stepsContainer.getChildren().add(row0);
				}

				continue;
			}

			PageOption option = page.getOptions().get(i);

			int optionCount = this.page.getOptions().size();


			HBox row0 = new HBox();
			VBox.setMargin(row0, new Insets (0,0,30,0));
			
			// Option i is numbered i+2: with 3 options, option 0 reads 2 / 4 and option 2 reads 4
			// / 4.
			Label stepLabel = new Label(Messages.getString("General.step") + " " + (i + 2) + " / " + (optionCount + 1));
			stepLabel.setStyle("-fx-font-size:13px;-fx-text-fill: #b4b4b4;");
			Notification.setControlWidth(stepLabel, 100);
			row0.getChildren().add (stepLabel);
			
			
			VBox row = new VBox();
			row0.getChildren().add(row);
			
			Label option_label = new Label(option.getLabel());
			
			
			option_label.setStyle("-fx-font-size:13px;-fx-text-fill: #efefef;");
			option_label.setWrapText(true);
			option_label.setPadding(new Insets (0,0,10,0));


			Notification.setControlWidth(option_label, 440);
			row.getChildren().add(option_label);

			if (option.getLink() != null && !option.getLink().isBlank()) {

				Hyperlink openDocumentLink = new Hyperlink (option.getLink());

				openDocumentLink.setOnAction(new EventHandler<ActionEvent>() {

					@Override
					public void handle(ActionEvent event) {
						DesktopUtils.openLink(option.getLink());
					}
				});

				row.getChildren().add(openDocumentLink);
				openDocumentLink.setPadding(new Insets (0,0,10,0));
				// When a link is shown, the link carries the bottom gap instead of the label.
				option_label.setPadding(new Insets (0,0,0,0));
			}

			// Only status 0 adds the row. Statuses 1 and 2 queue an alert and a window close to
			// run later on the FX thread, and the loop goes on building the remaining steps.
			switch (addOptionControl(row, option, i)){

			case 0 : {
				this.stepsContainer.getChildren().add(row0);
				break;
			}

			case 1 : {

				Platform.runLater(() ->{
					InfoAlert infoAlert = new InfoAlert (Messages.getString("PremadeControls.error_msg.title_cannot_create_button"), Messages.getString("PremadeControls.error_msg.obs_not_connect_cannot_create_button"));
					infoAlert.showCentered();
					close();
				});

				break;
			}

			case 2 : {

				Platform.runLater(() ->{
					InfoAlert infoAlert = new InfoAlert (Messages.getString("PremadeControls.error_msg.title_cannot_create_button"), Messages.getString("PremadeControls.error_msg.data_invalid"));
					infoAlert.showCentered();
					close();
				});

				break;
			}
			}
		}
	}

	/**
	 * Adds the input control for the given option.
	 * Returns 0 on success, 1 if OBS is not connected and 2 if the option data is invalid.
	 */
	private int addOptionControl(VBox row, PageOption option, final int optionIndex) {

		// COLOR_HEX, SL_SCENES, XSPLIT_SCENES, the empty type and any unlisted type get no input
		// control but still return 0, so their step shows only its label.
		switch (option.getType()) {

		case "COLOR_HEX" :
		case "SL_SCENES" :
		case "XSPLIT_SCENES" :
		case "" : {
			break;
		}

		case "INT_STRING_LIST" : {

			String listValue = option.getListValue();

			if (listValue != null && !listValue.isBlank()) {

				ArrayList<ComboItem> comboItems = new ArrayList<ComboItem>();

				int i = 0;

				// Items are split on '|' and take their position as id, counting blank parts too:
				// "A||C" gives id 0 to A and id 2 to C.
				String[] parts = listValue.split("\\|");

				for (int n = 0; n < parts.length; n++) {

					if (parts[n] != null && !parts[n].isBlank()) {
						comboItems.add(new ComboItem(i, parts[n]));
					}

					i++;
				}

				ComboBox combo = new ComboBox<ComboItem>();
				combo.getStyleClass().add("StandardComboBox");

				combo.setPrefWidth(440);
				combo.setMaxWidth(440);
				combo.setMinWidth(440);

				// A stored value other than -1 preselects the item with that id.
				int id = option.getIntValue(-1);

				if (id != -1) {
					combo.setValue(ComboItem.findById(id, comboItems));
				}

				combo.setOnAction((action) ->{

					if (combo.getValue() == null) {
						return;
					}
					
					// The chosen id is stored as text, then the step after this one is revealed.
					option.setValue("" + ((ComboItem)combo.getValue()).getId());
					stepIndex = optionIndex + 1;
					rebuildSteps();
					
				});

				combo.getItems().addAll(comboItems);
				row.getChildren().add(combo);

				return 0;

			}else {
				return 2;
			}
		}

		case "TEXT" : {

			TextField textbox = new TextField();
			textbox.setText(option.getValue());

			// Every edit writes through to the option; a text field never advances stepIndex.
			textbox.textProperty().addListener((c,o,n)->{
				option.setValue(n);
			});

			row.getChildren().add(textbox);

			return 0;
		}

		case "OBS_SCENE" : {

			ConfigState config = ConfigState.getInstance();

			// Returns status 1 while the OBS connection state is not ready.
			if (!config.ready.get()) {
				return 1;
			}

			ComboBox<String> combo = createComboBox(option, optionIndex);

			combo.getItems().addAll(ConfigState.getInstance().getSceneNames());
			row.getChildren().add(combo);

			return 0;
		}

		case "OBS_SCENE_SOURCE" :{

			ConfigState state = ConfigState.getInstance();

			if (!state.ready.get()) {
				return 1;
			}

			// the source list depends on the scene chosen in the previous step
			if (optionIndex == 0) {
				return 2;
			}

			// The scene name is the value of the option just before this one, set when that step's
			// combo was chosen.
			String sceneName = page.getOptions().get(optionIndex - 1).getValue();

			ComboBox<String> combo = createComboBox(option, optionIndex);

			combo.getItems().addAll(ConfigState.getInstance().getSourcesForScene(sceneName));

			row.getChildren().add(combo);
			return 0;
		}
		}

		return 0;
	}

	private ComboBox<String> createComboBox(PageOption option, final int optionIndex) {

		ComboBox<String> combo = new ComboBox<String>();
		combo.getStyleClass().add("StandardComboBox");

		combo.setPrefWidth(440);
		combo.setMaxWidth(440);
		combo.setMinWidth(440);

		// Shows the option's current value before any choice is made.
		combo.setValue(option.getValue());
		
		combo.setOnAction((action) ->{

			if (combo.getValue() == null) {
				return;
			}
			
			option.setValue(combo.getValue());
			// Picking a value reveals the next step; on the last option the clamp in rebuildSteps
			// keeps stepIndex in range.
			stepIndex = optionIndex + 1;
			rebuildSteps();
		});

		return combo;
	}
}
