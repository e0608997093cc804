/*
 * Builds one row of a settings dialog as a horizontal strip of styled controls (labels, combo
 * boxes, check boxes, text, path, folder, number and colour fields, buttons). Both constructors
 * read the row's colours and first-row flag from an Action, and the second also sets the row's
 * position in a group, which fixes the top and bottom margins. Each add method wraps its control
 * in a backColor container, adds that container to the end of this row, and wires edits to the
 * caller's listener. Corner rounding comes from radiusStyle, so margins and position must be
 * settled before any add call.
 */
package app.core.dialogs2;

import app.core.actions.Action;
import app.core.editor.AutoSizeTextArea;
import app.core.editor.CaretInsertField;
import app.core.editor.ClickListener;
import app.core.editor.DropdownField;
import app.core.editor.InsertableField;
import app.core.editor.NumberSpinner;
import app.core.editor.TagEditor;
import app.core.editor.TagEditor2;
import app.core.editor.TemplateEditor;
import app.core.editor.TextFieldWithButton;
import app.core.editor.TextFieldWithTwoButtons;
import app.core.model.ComboItem;
import app.core.utilities.Pref;
import app.core.theme.ThemeManager;
import app.core.render.colors.ColorLookup;
import app.base.MainStage;
import app.frames.ListDialog;
import app.frames.Messages;
import app.state.ColorUtil;
import app.state.DesktopUtils;
import app.state.Notification;

import java.awt.Color;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public final class SettingRow extends HBox {

	/**
	 * Read from the Action and used when position is 0 to leave the bottom corners square.
	 */
	private boolean isFirst = false;
	/**
	 * Row position within a group: 0 is a standalone row, 1 the top, 2 the bottom and 3 a middle
	 * row, going by the margins and radii chosen for each.
	 */
	private int position = 0;
	/**
	 * Margins are read by every add method when it runs, so they must hold their final values
	 * before controls are added.
	 */
	private int marginTop = 2;
	private int marginBottom = 2;
	/**
	 * When true, a bottom row (position 2) gets no bottom margin and no bottom-left rounding on
	 * its left-aligned part.
	 */
	private boolean flush = false;

	String backColor;
	String fieldColor;
	
	/**
	 * Keeps position 0 and the default 2px margins; only the padding depends on whether the action
	 * is the first one.
	 */
	public SettingRow(Action a) {
		loadSettings(a);
		
		
		if (isFirst) {
			setStyle("-fx-padding: 1 0 0 0");
		}else {
			setStyle("-fx-padding: 1 0 1 0");
		}
		
		
	}
	
	public SettingRow(Action a,int pos,boolean flush) {
		loadSettings(a);
		this.flush = flush;
		this.position = pos;
		
		// Values other than 0 to 3 set no padding and keep the default 2px margins.
		switch(pos) {
			case 0 : 
				setStyle("-fx-padding: 1 0 1 0");
				break;
			
			case 1 : 
				setStyle("-fx-padding: 1 0 0 0");
				marginTop = 2;
				marginBottom = 0;
			break;
			
			
			case 2 : 
				setStyle("-fx-padding: 0 0 0 0");
				if (flush) {
					marginBottom = 0;
				}else {
					marginBottom = 2;
				}
				
				marginTop = 0;
			break;
			
			case 3 : 
				setStyle("-fx-padding: 0 0 0 0");
				this.marginTop = 0;
				this.marginBottom = 0;
			break;
			
		}
		
	}
	
	
	/**
	 * Both CSS colours derive from the same kColorIndex setting, one through the background lookup
	 * and one through the field lookup.
	 */
	private void loadSettings(Action a) {
		
		isFirst = a.isFirst();
		backColor = ColorUtil.toCssColor(ColorLookup.getBackColor( (int) a.getSetting("kColorIndex")));
		fieldColor = ColorUtil.toCssColor(ColorLookup.getFieldColor( (int) a.getSetting("kColorIndex")));
		
	}
	

	
	/**
	 * Always uses alignment 3's padding and corners and the field colour, whereas the other two
	 * label methods use the background colour.
	 */
	public Label addLabel(int align,String labelText) {
		return buildLabel(3,labelText,fieldColor,false);
	}
	
	public Label addPrimaryLabel(int align, String s) {
		return buildLabel(align, s,backColor,false);
	}

	public Label addPaddedLabel(int align, String s,boolean padding) {
		return buildLabel(align, s, backColor,padding);
	}
	
	/**
	 * Builds the padding from the alignment, adds the colour, fixed 36px height, white 13px text
	 * and the corners, then appends the label with the row margins. For example, alignment 1
	 * without reduced padding gives "0 10 0 20" padding.
	 */
	private Label buildLabel(int position, String input,String color,boolean reducedpadding) {
		
		String style = "";
		
		switch(position) {
		case 1: 
			if (reducedpadding) {
				style = style + "-fx-padding: 0 0 0 0;";
			}else {
				style = style + "-fx-padding: 0 10 0 20;";
			}
		
			break;
		
		case 3: 
			if (reducedpadding) {
				style = style + "-fx-padding: 0 20 0 0;";
			}else {
				style = style + "-fx-padding: 0 10 0 10;";
			}
		break;

		case 4:
		case 5:
			
			// all text displayed align to the same requirement
			
			if (reducedpadding) {
				style = style + "-fx-padding: 0 20 0 20;";
			}else {
				style = style + "-fx-padding: 0 20 0 20;";
			}
					
			
		break;
		
		default :
			if (reducedpadding) {
				style = style + "-fx-padding: 0 0 0 0;";
			}else {
				style = style + "-fx-padding: 0 10 0 10;";
			}
		
		}
		
	
		Label l = new Label(input);
		style = style + "-fx-background-color: "+color+"; -fx-pref-height: 36px;";
		style = style + "-fx-text-fill: #ffffff; -fx-font-size: 13px;";
		style = style + radiusStyle(position);
		l.setStyle(style);
		
		getChildren().add(l);
		
		HBox.setMargin(l, new Insets(marginTop,0,marginBottom,0));
	
		return l;
	}
	
	/**
	 * Adds an empty 30px-wide block in the background colour, rounded as a left-aligned part, with
	 * the row margins.
	 */
	public void addDivider(int align,int size) {
		
		
		HBox container = new HBox();
		container.setUserData(255);
		
		String style = "";
		style+= "-fx-background-color: "+backColor+"; -fx-pref-height: 36px;";
		style+= "-fx-text-fill: #ffffff;";
		style += radiusStyle(1);
		container.setStyle(style);
		
		Notification.setPaneWidth(container, 30);
		getChildren().add(container);

		HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
		

		
	}
	
	// corner radii depend on the alignment and on the row's position within its group
	private String radiusStyle(int align) {
		
		switch(align) {
			case 1 : 
				
				if (position != 0) {
					int top = (position == 1) ? 10 : 0;
					// Only the left-aligned case looks at flush; alignment 3 at position 2 always
					// rounds its bottom-right corner.
					int bottom = (position == 2) ? (flush ? 0 : 10) : 0;
					return "-fx-background-radius: "+top+" 0 0 "+bottom+";";
				}
				
				// A standalone first row rounds only the top corner so it can join the row below.
				if (isFirst) {
					return "-fx-background-radius: 10 0 0 0;";
				}
				return "-fx-background-radius: 10 0 0 10;";
			
			case 3 : 
				
				if (position != 0) {
					int top = (position == 1) ? 10 : 0;
					int bottom = (position == 2) ? 10 : 0;
					return "-fx-background-radius: 0 "+top+" "+bottom+" 0;";
				}
				
				if (isFirst) {
					return "-fx-background-radius: 0 10 0 0;";
				}
				return "-fx-background-radius: 0 10 10 0;";
			
			case 4:
				if (isFirst) {
					return "-fx-background-radius: 10 10 10 10;";
				}
				return "-fx-background-radius: 10 10 0 0;";
				
			case 5:
				return "-fx-background-radius: 10 10 10 10;";
			
			default:
				return "-fx-background-radius: 0 0 0 0;";
			
		}
	
	}

	/**
	 * Generic items are held in a raw ComboBox, so the casts are unchecked.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T>ComboBox<T> addComboBox(int position,T selected,ArrayList<T> list,ValueListener listener) {
		
		StackPane container = new StackPane();

		
		String style = "";
		
		style+= "-fx-background-color: "+backColor+"; -fx-pref-height: 36px;";
		style+= "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		style+= radiusStyle(position);
		
		container.setStyle(style);
		
		ComboBox cmbTheme = new ComboBox();
		cmbTheme.setStyle("-fx-background-color: "+fieldColor+";-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff; -fx-font-size: 13px;");
		
		cmbTheme.setCellFactory(lv -> new ThemedComboCell(this));
		
		// The handler is set before setValue, and a ComboBox fires its action when its value
		// changes, so the listener also gets the initial selection.
		cmbTheme.setOnAction(e -> listener.onValueChanged(cmbTheme.getValue()));
	
		
		cmbTheme.setValue(selected);
		cmbTheme.getItems().addAll(list);
		
		container.getChildren().add(cmbTheme);
		
		getChildren().add(container);
		
		HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
	
		return cmbTheme;
	}
	
	/**
	 * 
	 * 
	 * 
	 * 											CHECKBOXES COMB
	 * 
	 * 
	 * 
	 * */
	
	public void addCheckBoxes(ArrayList<ComboItem> list,String selected,ValueListener listener) {
		
		// Parses the comma-separated ids in selected, dropping blanks, duplicates and anything not
		// an integer. For example, "3,,5,3,x" gives [3, 5].
		ArrayList<Integer> checked = new ArrayList<Integer>();
		
		
		String[] temp = selected.split(",");
		
		
		for (String s : temp) {
			try {
				if ((s != null)&&(!s.isBlank())) {
					int i = Integer.parseInt(s);
					if (!checked.contains(i)) {
						checked.add(i);
					}
				}
			}catch(Exception e) {}
		}
		
		VBox vbox = new VBox();
		vbox.setPadding(new Insets(6,0,5,0));
		
		String style = "";
		
		style = "-fx-background-color: "+backColor+";"+"-fx-background-radius: "+0+" "+10+" "+0+" "+0+";"+"-fx-text-fill: #ffffff;";
		
		vbox.setStyle(style);
		
		for (ComboItem ci : list) {
			
			CheckBox checkbox = Action.createCheckBox(ci.getLabel(),this.backColor,this.fieldColor);
			checkbox.setSelected(checked.contains(ci.getId()));
			// On each click, rebuilds the value from all selected boxes in child order, using each
			// box's id. For example, boxes 3 and 5 give ",3,5", and removing the first comma gives
			// "3,5". With none selected the result is an empty string.
			checkbox.setOnMouseClicked(e -> {
				
				VBox container = vbox;
				
				String result = "";
						
				for (Node n : container.getChildren()) {
					if ((n instanceof CheckBox)&&(((CheckBox)n).isSelected())) {
						result = result+","+((CheckBox)n).getId();
					}
				}
				
				result = result.replaceFirst(",","");
				
				{
					if (listener != null) {
						listener.onValueChanged(result);
					}
				}
				
			});
			
			// The box id holds the item id, which the click handler reads back to build the value.
			checkbox.setId(""+ci.getId());
			
			vbox.getChildren().add(checkbox);	
			VBox.setMargin(checkbox, new Insets(2,2,2,2));
		}
		
		
		getChildren().add(vbox);
		
		
	}

	
	/**
	 * 
	 * 
	 * 											STRING COMBOBOX
	 * 
	 * 
	 * 
	 * */
	
	public DropdownField addDropdown(int position,String current,ArrayList<String> list,ValueListener listener) {

		StackPane container = new StackPane();

		
		String style = "";
		
		style+= "-fx-background-color: "+backColor+"; -fx-pref-height: 36px;";
		style+= "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		style+= radiusStyle(position);
		
		container.setStyle(style);
		
		// The click listener holds the list and listener and uses them to open the list dialog.
		DropdownField cmbTheme = new DropdownField(new ListDialogClickListener(this, list, listener));
		
		cmbTheme.setColors(fieldColor,backColor);
		
		cmbTheme.setText(current);
		
		container.getChildren().add(cmbTheme);
		
		getChildren().add(container);
		
		HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
	
		return cmbTheme;
	}
	
	/**
	 * On a choice, the listener is told first and then the field shows the chosen text. The dialog
	 * is 400 wide, placed against the field and owned by the main stage.
	 */
	protected static void openListDialog(DropdownField field,ArrayList<String> list,ValueListener listener,String title,String current) {
		
		ListDialog dialog = new ListDialog(400,200,title,current, list,(String)->{
			listener.onValueChanged(String);
			field.setText(String);
		});
		DesktopUtils.positionDialog(dialog,400,(Node) field);
		dialog.initOwner(MainStage.instance);
		dialog.show();
		
	}
	
	
	public HBox addTextInput(int position,String input,ValueListener listener) {
		
		StackPane container = new StackPane();

		
		
		String style = "";
		
		style+= "-fx-background-color: "+backColor+"; -fx-pref-height: 36px;";
		style+= "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		style+= radiusStyle(position);
		
		container.setStyle(style);
		
		// The preference chooses between the tag editor, which reports changes through its own
		// callback, and the older insertable field below.
		if (Pref.getInstance().isNewEditorEnabled()) {
			
			TagEditor2 input_2 = new TagEditor2(value -> listener.onValueChanged(value));
			
			
			input_2.setColors(this.fieldColor,this.backColor);
			
			input_2.setText(input);
			
			container.getChildren().add(input_2);
			
			getChildren().add(container);
			
			HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
			
			
			
			return input_2;
		}
		
		InsertableField input_0 = new InsertableField();
		
		
		
		
		input_0.setColors(this.fieldColor,this.backColor);
		
		
		


		
		// Reports any change except one that differs only in letter case, so "abc" to "ABC" is not
		// passed on. The null branch covers the first text set when no earlier value exists.
		input_0.getInput().textProperty().addListener((ov, old, value) -> {
			
			if ((old != null)&&(!old.equalsIgnoreCase(value))) {
				listener.onValueChanged(input_0.getInput().getText());
				
				
				input_0.fitInputWidth();
				
				
				
			}else if ((old == null)&&(value!=null)) {
				listener.onValueChanged(input_0.getInput().getText());
				
				input_0.fitInputWidth();
				
				
			}
		});
		// Set after the listener is attached, so the starting text is reported if it differs from
		// the field's previous text.
		input_0.setText(input);
		
		
		// Fitting runs again after the current pulse, once layout can give real text widths.
		javafx.application.Platform.runLater(()->{
			

			
			
			input_0.fitInputWidth();
			
		});
		
		
		
		container.getChildren().add(input_0);
		
		getChildren().add(container);
		
		HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
		
		return input_0;
	}
	
	public CaretInsertField addTextField(int position,String input,ValueListener listener) {
		
		StackPane container = new StackPane();

		
		
		String style = "";
		
		style+= "-fx-background-color: "+backColor+"; -fx-pref-height: 36px;";
		style+= "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		// Alignment 2 falls to the default case, so this container always has square corners
		// whatever position is passed.
		style+= radiusStyle(2);
		
		container.setStyle(style);
		
		
		
		CaretInsertField input_0 = new CaretInsertField();
		
		
		
		
		input_0.setColors(this.fieldColor,this.backColor);
		
		
		input_0.getInput().textProperty().addListener((ov, old, value) -> {
			
			// Only changes that differ beyond letter case are reported, and each one also resizes
			// the input.
			if (!old.equalsIgnoreCase(value)) {
				listener.onValueChanged(input_0.getInput().getText());
				
				input_0.resizeInput();
				
				
			}
		});
		input_0.setInputText(input);
		Platform.runLater(()->{
			
			input_0.resizeInput();
		});
		
		
		container.getChildren().add(input_0);
		
		getChildren().add(container);
		
		HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
		
		return input_0;
	}
	
	
	public NumberSpinner addSlider(int position,int val,int min,int max,int step,ValueListener listener) {
		
		StackPane container = new StackPane();

		
		String style = "";
		
		style+= "-fx-background-color: "+backColor+";"
				+ "\t-fx-pref-height: 36px;";
		style+= "-fx-padding: 0 5 0 10;-fx-text-fill: #ffffff;";
		style+= radiusStyle(position);
		
		container.setStyle(style);
		
		NumberSpinner slider = new NumberSpinner();
		slider.setMin(min);
		slider.setMax(max);
		slider.setStep(step);
		slider.setFieldWidth(50);
		// The spinner's value is narrowed to an int before it reaches the listener.
		slider.setValueListener((v,o)->{
			
			listener.onValueChanged((int) v);
		});
		slider.setColors(fieldColor,backColor);
		slider.setValue(val);

		container.getChildren().add(slider);
		
		getChildren().add(container);
		
		HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
	
		return slider;
		
		
	}
	
	public ColorPicker addColorPicker(int position,int current,ValueListener listener) {
		
		StackPane container = new StackPane();

		
		String style = "";
		
		style+= "-fx-background-color: "+backColor+";"
				+ "\t-fx-pref-height: 36px;";
		style+= "-fx-padding: 0 5 0 10;-fx-text-fill: #ffffff;";
		style+= radiusStyle(position);
		
		
		
		container.setStyle(style);
		

		
		ColorPicker picker = new ColorPicker();
		
		// current is a packed RGB int, and the one-argument AWT constructor ignores its top byte,
		// so the picker starts opaque.
		picker.setValue(ColorUtil.toFxColor(new Color(current)));
		picker.setOnAction( e -> {
			
			// The listener receives the AWT form of the chosen colour as a packed int from getRGB.
			listener.onValueChanged(ColorUtil.toAwtColor(picker.getValue()).getRGB());
			
		});

		picker.setStyle("-fx-background-color: "+fieldColor+";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0;"
				+ "-fx-pref-height: 26px;");
		
		// presses and releases are consumed; right clicks open the copy/paste menu below
		
		picker.setOnMousePressed(e -> {
			
			e.consume();
			
		});
		
		picker.setOnMouseReleased(e -> {
			
			e.consume();
			
		});
		
		
		picker.setOnMouseClicked(e -> {
			
			if (e.getButton() == MouseButton.SECONDARY) {
				
				ContextMenu cmCM = new ContextMenu();
				
				
				cmCM.getStyleClass().add("GenericContextMenu");
				
			
				cmCM.setStyle(ThemeManager.getInstance().getContextMenuStyle());
				
				
				MenuItem item = new MenuItem();
				item.setText("Copy");
				// Copy stores the picker's colour in the shared recent-colours list that every
				// picker's menu reads.
				item.setOnAction(l ->{
					
					final javafx.scene.paint.Color color = picker.getValue();
					
					ColorUtil.addRecentColor(color);
					
					
				});
				
				cmCM.getItems().add(item);
				
				int size = ColorUtil.getRecentColors().size();
				
				if (size > 0) {
					
					// The separator is added before the paste items, but each paste item is
					// inserted at index 1, so the separator ends up last. For recent colours A
					// then B, the menu reads Copy, paste B, paste A, separator.
					cmCM.getItems().add(new SeparatorMenuItem());
				
					
					for (final javafx.scene.paint.Color col : ColorUtil.getRecentColors()) {
						
						final String hex = ColorUtil.toHexString(col);
					
						MenuItem i = new MenuItem();
						
						
						i.setText(Messages.get("General.paste")+" "+hex);
						
						HBox hb = new HBox();
						Notification.setPaneSize(hb, 16.0, 16.0);
						hb.setStyle("-fx-background-color: "+hex);
						
						i.setGraphic(hb);
						
						i.setOnAction(l ->{
							// Sets the picker and calls the listener directly with the pasted
							// colour's packed RGB value.
							picker.setValue(col);
							listener.onValueChanged(ColorUtil.toAwtColor(col).getRGB());
						});
						
						cmCM.getItems().add(1,i);
						
						
						
						
					}
					
				}
				
				// The menu is placed at the AWT pointer location in screen coordinates, and the
				// click is consumed so it goes no further.
				cmCM.show(MainStage.instance, java.awt.MouseInfo.getPointerInfo().getLocation().x, java.awt.MouseInfo.getPointerInfo().getLocation().y);
				e.consume();
				
			}
			
			
		});

		
		container.getChildren().add(picker);
		
		getChildren().add(container);
		
		HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
		
		return picker;
		
	}
	
	public DropdownField addActionButton(int position, String string,ClickListener listener) {
		
		
		
		StackPane container = new StackPane();

		
		String style = "";
		
		style+= "-fx-background-color: "+backColor+";"
				+ "\t-fx-pref-height: 36px;";
		style+= "-fx-font-size: 13px;-fx-padding: 0 5 0 10;";
		style+= "-fx-text-fill: #ffffff;";
		style+= radiusStyle(position);
		
		
		
		container.setStyle(style);
		



		// The click listener receives presses on the button-like field; there is no value
		// listener.
		final DropdownField field = new DropdownField(listener);
		
		field.setColors(fieldColor,backColor);
		

		field.setText(string);
		
		
	
		
		
		// Width is applied again after layout, when the text can be measured.
		javafx.application.Platform.runLater(()->{
			

			
			
			field.applyWidth();
			
		});
		
		
		
		container.getChildren().add(field);
		
		getChildren().add(container);
		
		HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
		
		return field;
		
	}
	
	public TextField addPlainTextField(int pos, String input,ValueListener listener) {
		
		StackPane container = new StackPane();

		
		String style = "";
		
		style+= "-fx-background-color: "+backColor+"; -fx-pref-height: 36px;";
		style+= "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		style+= radiusStyle(2);

		container.setStyle(style);
		
		TextField input_1 = new TextField();

		
		
		
		// A filter consumes context menu requests before they reach the field, so no menu opens.
		input_1.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, e -> {
			// consume the context Menu

			e.consume();
		});
		
		
		// create the listener
		
		input_1.setStyle("-fx-background-color: "+fieldColor+";-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;");
		
		// Each change that differs beyond letter case is reported and focus is put back on the
		// field.
		input_1.textProperty().addListener((ov, old, value) -> {
			
			if (!old.equalsIgnoreCase(value)) {
				listener.onValueChanged(input_1.getText());
				DesktopUtils.focusField(input_1);
				
				
			}
		});
		
		input_1.setText(input);
		
		// Focus is requested after the current pulse, when the field is in the scene.
		javafx.application.Platform.runLater(()->{
			
			
			DesktopUtils.focusField(input_1);
		});
		
		
		container.getChildren().add(input_1);
		
		getChildren().add(container);
		
		HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
		
			return input_1;
		
		
	}

	public TextFieldWithButton addBrowseButton(int pos, String input,ValueListener listener) {
		
		
		StackPane container = new StackPane();

		
		
		String style = "";
		
		style+= "-fx-background-color: "+backColor+"; -fx-pref-height: 36px;";
		style+= "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		// Always rounded as a right-aligned part (alignment 3), whatever pos is.
		style+= radiusStyle(3);

		container.setStyle(style);
		
		

		
		
		TextFieldWithButton browse = new TextFieldWithButton("...");
		

		browse.setColors(fieldColor,backColor);
		
		
		browse.setInputText(input);
		// Adjusted now and again after layout, since widths are not final until then.
		browse.adjustInput();
		

		// The handler gets this row, the listener and the field; after a browse it updates the
		// text and the listener.
		browse.setButtonAction(new OpenFileBrowseHandler(this, listener, browse));
		
		
		
		Platform.runLater(()->{
			
			
			browse.adjustInput();
		});
		
		
		container.getChildren().add(browse);
		
		getChildren().add(container);
		
		HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
		
		
		
		return browse;
	}

	public HBox addPathField(int pos, String input,ArrayList<String> tokens, ValueListener listener,int fieldtype) {
		
			
		StackPane container = new StackPane();
		

		String style = "";
		
		style+= "-fx-background-color: "+backColor+"; -fx-pref-height: 36px;";
		style+= "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		style+= radiusStyle(pos);

		container.setStyle(style);
		
		if (Pref.getInstance().isNewEditorEnabled()) {
			
			
			// The file editor listener holds the tokens and field type along with the listener.
			TagEditor path_2 = new TagEditor(new FileTagEditorListener(this, listener, tokens, fieldtype),"...");
			
			
			path_2.setColors(this.fieldColor,this.backColor);
			

			path_2.setText(input);
			
			
			
			
			container.getChildren().add(path_2);
			
			getChildren().add(container);
			
			HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
			
			
			return path_2;
		}
		
		
		TextFieldWithTwoButtons path = new TextFieldWithTwoButtons("...");
		
		
		// The browse handler gets the tokens and field type, not the listener; edits are reported
		// by the text listener below.
		path.setBrowseAction(new FileBrowseHandler(this, tokens, fieldtype, path));
		path.setColors(fieldColor,backColor);
		path.setInputText(input);
		
		Platform.runLater(new Runnable() {

			
			@Override
			public void run() {
				path.resizeInput();
				
				
			}
		});

		
		// Attached after setInputText, so the starting path is not reported, only later edits that
		// differ beyond letter case.
		path.getInput().textProperty().addListener((ov, old, value) -> {
			
			if (!old.equalsIgnoreCase(value)) {
				listener.onValueChanged(value);
				path.resizeInput();
				
				
			}
		});
		
		
		container.getChildren().add(path);
		
		getChildren().add(container);
		
		HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
		
		return path;
	}
	
	public HBox addFolderField(int pos, String input,ValueListener listener) {
		
		
		StackPane container = new StackPane();

		
		String style = "";
		
		style+= "-fx-background-color: "+backColor+"; -fx-pref-height: 36px;";
		style+= "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		// Always rounded as a right-aligned part (alignment 3), whatever pos is.
		style+= radiusStyle(3);

		container.setStyle(style);
		
		
		
		
		if (Pref.getInstance().isNewEditorEnabled()) {
			
			
			
			TagEditor path_2 = new TagEditor(new FolderTagEditorListener(this, listener, input),"...");
			
			
			path_2.setColors(this.fieldColor,this.backColor);
			

			path_2.setText(input);

			
			container.getChildren().add(path_2);
			
			getChildren().add(container);
			
			HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
			
			
			return path_2;
			
			
			
		}
		
		
		

		
		TextFieldWithTwoButtons path = new TextFieldWithTwoButtons("...");
		
		
		// The handler receives the starting folder text, not the current one.
		path.setBrowseAction(new FolderBrowseHandler(this, input, path));
		path.setColors(fieldColor,backColor);
		path.setInputText(input);
		
		Platform.runLater(new Runnable() {

			
			@Override
			public void run() {
				path.resizeInput();
				
				
			}
		});

		
		// As with path fields, the starting text is set before this listener, so only later edits
		// are reported.
		path.getInput().textProperty().addListener((ov, old, value) -> {
			
			if (!old.equalsIgnoreCase(value)) {
				listener.onValueChanged(value);
				path.resizeInput();
				
				
			}
		});
		
		
		container.getChildren().add(path);
		
		getChildren().add(container);
		
		HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
		
		return path;
		
	}
	
	public HBox addResizableInput(int pos,String input,ValueListener listener,HeightListener hl,boolean flex) {
		
		StackPane container = new StackPane();
		// The container is added to the row before it is styled or filled, unlike the other add
		// methods.
		HBox.setMargin(container, new Insets(marginTop,0,marginBottom,0));
		getChildren().add(container);
				
		String style = "";
		
		style+= "-fx-background-color: "+backColor+"; -fx-pref-height: 36px;";
		style+= "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		style+= radiusStyle(3);

		container.setStyle(style);
		
		
		if (Pref.getInstance().isNewEditorEnabled()) {
			
			// The template editor reports text through a sink that holds this row and the
			// listener.
			TemplateEditor input_2 = new TemplateEditor(new TemplateTextSink(this, listener));
			
			
			input_2.enableMonospace();
			
			input_2.setColors(fieldColor,backColor);
			
			
			input_2.setText(input);
			
		
			
			
		container.getChildren().add(input_2);
		// The 6px top and bottom margin keeps the editor inside the row's background.
		StackPane.setMargin(input_2, new Insets(6,0,6,0));
			
			return input_2;
		}
		

		AutoSizeTextArea input_1 = new AutoSizeTextArea();
		
		
		input_1.enableMonospace();
		
		input_1.setColors(fieldColor,backColor);
		
		// create the listener
		
		
		input_1.getInput().textProperty().addListener((ov, old, value) -> {
			
			if (!old.equalsIgnoreCase(value)) {
				listener.onValueChanged(value);
				input_1.resize();
				hl.onHeightChanged(input_1.getContentHeight());
				
				
			}
		});
		
		
		
		// Set after the listener, so the starting text triggers the listener, the resize and the
		// height report when it differs from the area's previous text.
		input_1.setInputText(input);
		
		
		container.getChildren().add(input_1);
		StackPane.setMargin(input_1, new Insets(6,0,6,0));
		

		
		return input_1;
		
		
	}

	/**
	 * 
	 * Adds fields for text based ranges.
	 * 
	 * @param a the action whose range start and end are edited
	 * @return the start and end input fields
	 */
	public HBox[] addRangeFields(Action a) {
		
		// for
		
		addPaddedLabel(2, Messages.get("General.for_range"),true);
		
		// from
	
		HBox rangeStart = addTextInput(2,(String) a.getValue("kRangeStart"),new ValueListener() {
			
			// Null values are ignored, so the action keeps its last range start.
			@Override
			public void onValueChanged(Object value) {
				String str = (String) value;
				if (str != null) {
					a.setValue("kRangeStart",str);
				}
			}
			
		});
		
		// to
		addPaddedLabel(2, Messages.get("General.range_to"),true);
		
		
		
		// The end field is rounded as a right-aligned part, while the start field uses alignment 2
		// and stays square, so the pair reads as one block.
		HBox rangeEnd = addTextInput(3,(String) a.getValue("kRangeEnd"),new ValueListener() {
			
			@Override
			public void onValueChanged(Object value) {
				String str = (String) value;
				if (str != null) {
					a.setValue("kRangeEnd",str);
					
				}
			}
			
		});
		
		
		
		// The array holds the start field and then the end field.
		return new HBox[] {rangeStart,rangeEnd};
		
	}
	

}
