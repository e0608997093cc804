/*
 * Builds the JavaFX row shown for each action in the editor's action table, along with the indent
 * guides and separator bars that sit beside it. createRow assembles a header, the content box from
 * createContentBox and an optional extra box supplied by the action. The header is a text tag for
 * the IF, ELSE and END IF types, a narrow bar for end markers, or an icon. createContentBox
 * restyles the nodes the action creates by action type, using private helpers that set dark inline
 * CSS on labels, fields, combo boxes, colour pickers, buttons and custom editor controls, many of
 * them walking nested panes recursively. The class keeps no fields, so each call works only on the
 * nodes passed to it.
 */
package app.core.view.block;

import app.blocks.condition.nodes.ActionBlockNode;
import app.logic.control.blocks.ClickAction;
import app.logic.control.blocks.EndBlockNode;
import app.logic.control.blocks.EndIfBlockMarker;
import app.logic.control.blocks.IfBlockMarker;
import app.logic.control.blocks.IfBlockNode;
import app.logic.control.blocks.IfConditionNode;
import app.blocks.display.nodes.DetailsBlock;
import app.blocks.display.nodes.InfoBlock;
import app.blocks.display.nodes.PropertiesBlock;
import app.blocks.display.nodes.StatusBlock;
import app.blocks.display.nodes.SummaryBlock;
import app.modules.actions.file.ConditionNode;
import app.modules.actions.file.IfFileAction;
import app.blocks.function.FunctionNode;
import app.blocks.function.ReturnNode;
import app.blocks.group.FormBlockNode;
import app.touchobject.frame.GroupBlockNode;
import app.blocks.loop.nodes.BreakLoopNode;
import app.blocks.loop.nodes.ContinueLoopNode;
import app.blocks.loop.nodes.ForEachLoopNode;
import app.blocks.loop.nodes.LoopBlockNode;
import app.blocks.loop.nodes.LoopCounterNode;
import app.blocks.loop.nodes.LoopIndexNode;
import app.blocks.loop.nodes.RepeatLoopNode;
import app.blocks.loop.nodes.WhileLoopNode;
import app.actions.LoopEndNode;
import app.logic.loops.nodes.LoopStartNode;
import app.core.editor.AutoSizeTextArea;
import app.core.editor.CaretInsertField;
import app.core.editor.DropdownField;
import app.core.editor.InsertableField;
import app.core.editor.NumberSpinner;
import app.core.editor.TagEditor;
import app.core.editor.TagEditor2;
import app.core.editor.TextFieldWithButton;
import app.core.editor.TextFieldWithTwoButtons;
import app.core.editor.ToggleSwitch;
import app.core.mode.ActionAddMode;
import app.core.usb.ActionCellRenderer;
import app.core.actions.Action;
import app.core.actions.ActionsTableView;
import app.core.actions.ElseBlockNode;
import app.lifecycle.AppLifecycle;
import app.modules.ImageSource;
import app.custom.ParameterizedAction;
import app.state.ImageLoader;
import app.state.Notification;
import app.state.SystemTrayHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

/**
 * Overrides createIndentGuides, createRow and createSeparatorBox from ActionCellRenderer; every
 * other method is a private or static styling helper.
 */
public final class BlockCellRenderer extends ActionCellRenderer {
    /**
     * Returns an empty HBox when rows is null or empty; otherwise it adds one fixed 40px column,
     * holding a 4px dark line, for each value in the level list of rows.get(rowIndex). rowIndex
     * must be a valid index into rows, or get throws. For example, a row whose list holds three
     * values gets three columns, 120px in total. previousAction and currentAction are not read
     * here.
     */
    @Override
    public final HBox createIndentGuides(ArrayList<SystemTrayHelper> rows, int rowIndex, HBox rowBox, Action previousAction, Action currentAction, Action nextAction) {
      HBox indentBox = new HBox();
      if (rows != null && rows.size() > 0) {
        int levelCount = 0;
        ArrayList<Integer> levels;
        // levels is kept alongside the iterator so the loop can compare its 1-based count with the
        // list size and find the last column.
        for (Iterator<Integer> iterator = (levels = rows.get(rowIndex).getValues()).iterator(); iterator.hasNext(); ) {
          Integer level = iterator.next();
          level.intValue();
          // Counting starts at 1, so levelCount equals levels.size() only while the final column
          // is being built.
          levelCount++;
          StackPane guidePane;
          (guidePane = new StackPane()).setPrefWidth(40.0D);
          // Setting min, pref and max to the same 40px stops the parent HBox from stretching or
          // shrinking columns, so guides at the same depth line up from row to row.
          guidePane.setMaxWidth(40.0D);
          guidePane.setMinWidth(40.0D);
          indentBox.getChildren().add(guidePane);
          HBox guideLine = new HBox();
          guidePane.getChildren().add(guideLine);
          guideLine.setStyle("-fx-background-color: #1f1f1f;");
          guideLine.setPrefWidth(4.0D);
          guideLine.setMaxWidth(4.0D);
          guideLine.setMinWidth(4.0D);
          // Only the last column is affected, and only when the following action is one of the
          // five listed types; its line's max height is then bound to the column height. For
          // example, with two level values and an EndIfBlockMarker as nextAction, column 2 gets
          // the binding and column 1 takes the else branch.
          if (nextAction != null && levelCount == levels.size() && (nextAction instanceof ClickAction || nextAction instanceof EndIfBlockMarker || nextAction instanceof ConditionNode || nextAction instanceof IfBlockMarker || nextAction instanceof LoopEndNode)) {
            guideLine.maxHeightProperty().bind(guidePane.heightProperty());
          } else {
            // Columns that do not match keep the line's default sizing, with an all-zero margin
            // inside the StackPane.
            StackPane.setMargin(guideLine, new Insets(0.0D, 0.0D, 0.0D, 0.0D));
          } 
          // Binding min, max and pref height to the row box makes each guide column follow the
          // row's height as its content grows or shrinks.
          guidePane.minHeightProperty().bind(rowBox.heightProperty());
          guidePane.maxHeightProperty().bind(rowBox.heightProperty());
          guidePane.prefHeightProperty().bind(rowBox.heightProperty());
        } 
      } 
      return indentBox;
    }
    
    /**
     * Builds the row in a fixed order: a header (skipped for GroupBlockNode, IfFileAction and
     * ConditionNode), then the content box if createContentBox returns one, then an extra box when
     * the action supplies an extra node. The 3px top and bottom margin is stored through
     * HBox.setMargin, so it takes effect only once the row is placed in an HBox parent.
     */
    @Override
    public final HBox createRow(Action action, String primaryColor, String secondaryColor, ActionsTableView tableView, ActionAddMode addMode) {
      HBox rowBox = new HBox();
      HBox.setMargin(rowBox, new Insets(3.0D, 0.0D, 3.0D, 0.0D));
      if (!(action instanceof GroupBlockNode) && !(action instanceof IfFileAction) && !(action instanceof ConditionNode)) {
        ObservableList<Node> rowChildren = rowBox.getChildren();
        // iconId starts from the action's own id and is replaced by 99907 when the action is
        // disabled. The type checks further down run later and overwrite it again, so a disabled
        // LoopStartNode still ends up with 99901.
        int iconId = action.getIconId();
        if (action.isDisabled())
          iconId = 99907; 
        StackPane iconPane = new StackPane();
        Pane headerPane;
        // An ElseBlockNode gets the separator bar as its header and no icon pane. createContentBox
        // also returns null for it, so such a row holds only the separator and, if present, the
        // extra box.
        if (action instanceof ElseBlockNode) {
          headerPane = createSeparatorBox(primaryColor, secondaryColor, action.isCompact());
        } else {
          // The header's left corners are rounded and its right corners square. Content boxes in
          // the main branch round only their right corners, so the two pieces read as a single
          // shape.
          String baseStyle = "-fx-background-radius: 4 0 0 4;-fx-min-height: 44px;";
          String paneStyle;
          // Both IF types share the same label header; the label's left and right padding of 16px
          // sets its width around the text.
          if (action instanceof IfConditionNode || action instanceof IfBlockNode) {
            Label label;
            (label = new Label("IF")).setStyle("-fx-text-fill: #ffffff;-fx-min-width: 10px;\t-fx-pref-height: 26px;\t-fx-min-height: 26px;\t-fx-max-height: 26px;");
            label.setPadding(new Insets(0.0D, 16.0D, 0.0D, 16.0D));
            iconPane.getChildren().add(label);
            paneStyle = baseStyle + "-fx-background-color: #1f1f1f;";
          } else if (action instanceof ClickAction) {
            Label label;
            (label = new Label("ELSE")).setStyle("-fx-text-fill: #ffffff;-fx-min-width: 40px;\t-fx-pref-height: 26px;\t-fx-min-height: 26px;\t-fx-max-height: 26px;");
            label.setPadding(new Insets(0.0D, 16.0D, 0.0D, 16.0D));
            iconPane.getChildren().add(label);
            String style = baseStyle + "-fx-background-radius: 4 4 4 4;";
            paneStyle = style + "-fx-background-color: #1f1f1f;";
          } else if (action instanceof EndIfBlockMarker) {
            Label label;
            (label = new Label("END IF")).setStyle("-fx-text-fill: #ffffff;-fx-min-width: 40px;\t-fx-pref-height: 26px;\t-fx-min-height: 26px;\t-fx-max-height: 26px;");
            label.setPadding(new Insets(0.0D, 16.0D, 0.0D, 16.0D));
            iconPane.getChildren().add(label);
            String style = baseStyle + "-fx-background-radius: 4 4 4 4;";
            paneStyle = style + "-fx-background-color: #1f1f1f;";
          } else if (action instanceof EndBlockNode || action instanceof IfBlockMarker) {
            String style = baseStyle + "-fx-background-radius: 4 0 0 4;";
            style = style + "-fx-background-color: #1f1f1f;";
            paneStyle = style + "-fx-pref-width: 16;";
          } else {
            // Disabled actions get the darker #1f1f1f background, and the rest get #252525, which
            // matches the default content box colour.
            if (action.isDisabled()) {
              paneStyle = baseStyle + "-fx-background-color: #1f1f1f;";
            } else {
              paneStyle = baseStyle + "-fx-background-color: #252525;";
            } 
            // A width of 50 for the icon pane is passed to Notification.setPaneWidth before the
            // icon is added.
            Notification.setPaneWidth(iconPane, 50);
            if (action instanceof LoopStartNode) {
              iconId = 99901;
            } else if (action instanceof RepeatLoopNode || action instanceof LoopBlockNode || action instanceof WhileLoopNode || action instanceof ForEachLoopNode) {
              iconId = 99902;
            } else if (action instanceof BreakLoopNode || action instanceof ContinueLoopNode || action instanceof LoopCounterNode || action instanceof LoopIndexNode) {
              iconId = 99903;
            } else if (action instanceof FunctionNode) {
              iconId = 99904;
            } else if (action instanceof ReturnNode) {
              iconId = 99905;
            } else if (action instanceof ActionBlockNode) {
              iconId = 99906;
            } 
            ImageView imageView;
            // A ParameterizedAction ignores iconId and asks the ImageSource registered under its
            // source id for an icon path. The file is used only if it exists and its trimmed,
            // lower-cased absolute path ends in .png; an existing "icon.PNG" passes, while
            // "icon.jpg" falls back. That fallback is icon -9876, the same one used when no image
            // source is found.
            if (action instanceof ParameterizedAction) {
              ImageSource imageSource = AppLifecycle.getInstance().getImageSource(((ParameterizedAction)action).getSourceId());
              if (imageSource != null) {
                File file;
                if ((file = new File(imageSource.getIconPath((ParameterizedAction)action))).exists() && file.getAbsolutePath().trim().toLowerCase().endsWith(".png")) {
                  // The PNG is loaded at 24 by 24 with Color.WHITE passed to the loader.
                  imageView = new ImageView(ImageLoader.getInstance().loadImage(file, 24, 24, Color.WHITE));
                } else {
                  imageView = new ImageView(ImageLoader.getInstance().getIcon(-9876, null));
                } 
              } else {
                imageView = new ImageView(ImageLoader.getInstance().getIcon(-9876, null));
              } 
            } else {
              imageView = new ImageView(ImageLoader.getInstance().getIcon(iconId, null));
            } 
            iconPane.getChildren().add(imageView);
          } 
          // The style is set after the branches, so each of the label, bar and icon variants
          // receives the paneStyle its branch built.
          iconPane.setStyle(paneStyle);
          headerPane = iconPane;
        } 
        rowChildren.add(headerPane);
      } 
      HBox contentBox;
      // createContentBox returns null when the action has no nodes, for ElseBlockNode, and when a
      // hidden first node was the only node; in these cases nothing is added.
      if ((contentBox = createContentBox(action, primaryColor, secondaryColor, addMode)) != null)
        rowBox.getChildren().add(contentBox); 
      Node extraNode;
      // The extra box is built only when the action returns a node. attachExtraBox receives it
      // before it joins the row, and onRendered runs only after the box has been added.
      if ((extraNode = action.getExtraNode()) != null) {
        HBox extraBox = new HBox();
        String style = "-fx-background-color: #252525;-fx-min-height: 50px;-fx-max-height: 50px;";
        style = style + "-fx-background-radius: 5 5 5 5;";
        // This margin is set again further down; the later call wins and leaves a 10px gap on the
        // left of the extra box.
        HBox.setMargin(extraBox, new Insets(0.0D, 0.0D, 0.0D, 0.0D));
        extraBox.setStyle(style);
        extraBox.setPadding(new Insets(7.0D, 10.0D, 0.0D, 10.0D));
        extraBox.getChildren().add(extraNode);
        action.attachExtraBox(extraBox);
        rowBox.getChildren().add(extraBox);
        HBox.setMargin(extraBox, new Insets(0.0D, 0.0D, 0.0D, 10.0D));
        action.onRendered();
      } 
      return rowBox;
    }
    
    /**
     * Asks the action for its nodes, then picks the box's left padding and background from the
     * action type. Each node is then styled by the branch for that type before being added.
     * Returns null when there are no nodes or for ElseBlockNode, and in the final branch when the
     * only node is the hidden first one. createNodes runs before the ElseBlockNode check, so it is
     * still called for that type.
     */
    private HBox createContentBox(Action action, String primaryColor, String secondaryColor, ActionAddMode addMode) {
      boolean hideFirstNode = false;
      ArrayList<Node> nodes;
      if ((nodes = action.createNodes(addMode)).size() <= 0)
        return null; 
      if (action instanceof ElseBlockNode)
        return null; 
      // IF/ELSE/END IF rows show their first node in the header instead
      if (action instanceof IfConditionNode || action instanceof ClickAction || action instanceof IfBlockNode || action instanceof EndIfBlockMarker)
        hideFirstNode = true; 
      HBox contentBox = new HBox();
      String style = "-fx-min-height: 44px;";
      if (action instanceof IfConditionNode) {
        // Math.max(0, -2) evaluates to 0, so the right padding is 0 in every branch. Only the left
        // padding varies: 10 for IfConditionNode, 18 for IfFileAction and ConditionNode, and 0 for
        // all others.
        contentBox.setPadding(new Insets(3.0D, Math.max(0, -2), 3.0D, 10.0D));
      } else if (action instanceof IfFileAction || action instanceof ConditionNode) {
        contentBox.setPadding(new Insets(3.0D, Math.max(0, -2), 3.0D, 18.0D));
      } else if (action instanceof IfBlockNode) {
        contentBox.setPadding(new Insets(3.0D, Math.max(0, -2), 3.0D, 0.0D));
      } else {
        contentBox.setPadding(new Insets(3.0D, Math.max(0, -2), 3.0D, 0.0D));
      } 
      // isDisabled is tested in this first condition, so any disabled action takes the dark,
      // right-rounded style, even an IfFileAction that the next branch would otherwise catch.
      if (action instanceof IfConditionNode || action instanceof IfBlockNode || action instanceof IfBlockMarker || action instanceof EndBlockNode || action.isDisabled()) {
        style = style + "-fx-background-color:#1f1f1f;";
        style = style + "-fx-background-radius: 0 5 5 0;";
      } else if (action instanceof IfFileAction || action instanceof ConditionNode) {
        style = style + "-fx-background-color:#1f1f1f;";
        style = style + "-fx-background-radius: 5 0 0 5;";
      } else if (action instanceof GroupBlockNode) {
        style = style + "-fx-background-color:transparent;";
      } else {
        style = style + "-fx-background-color:#252525;";
        style = style + "-fx-background-radius: 0 5 5 0;";
      } 
      // For GroupBlockNode only VBox nodes are added to the content box; nodes of any other type
      // are left out.
      if (action instanceof GroupBlockNode) {
        for (Node node : nodes) {
          if (node instanceof VBox) {
            node.setStyle("-fx-padding: 0 0 0 0;");
            ((VBox)node).setPadding(new Insets(0.0D));
            HBox.setMargin(node, new Insets(20.0D, 0.0D, 0.0D, 0.0D));
            Label label = null;
            // The most recent Label is remembered so a TextArea after it can bind that label's
            // pref width to its own. A label placed after the text area is styled but not bound.
            for (Node child : ((VBox)node).getChildren()) {
              if (child instanceof Label) {
                String labelStyle = child.getStyle();
                labelStyle = labelStyle + "-fx-text-fill: #6d6d6d;-fx-background-radius: 5px 5px 0px 0px;";
                labelStyle = labelStyle + "-fx-font-size: 12px;-fx-background-color: #393939;";
                labelStyle = labelStyle + "-fx-padding: 0px 0px 0px 18px;";
                child.setStyle(labelStyle);
                VBox.setMargin(child, new Insets(0.0D, 0.0D, 0.0D, 0.0D));
                label = (Label)child;
                continue;
              } 
              if (child instanceof TextArea) {
                ((TextArea)child).setStyle("-fx-text-fill: #e3e3e3;-fx-background-color: #353535;-fx-background-radius: 0px 0px 5px 5px;-fx-padding: 6px 10px 4px 20px;-fx-font-size: 14px;");
                if (label != null)
                  label.prefWidthProperty().bind(((TextArea)child).widthProperty()); 
              } 
            } 
            contentBox.getChildren().add(node);
          } 
        } 
      } else if (action instanceof SummaryBlock || action instanceof PropertiesBlock || action instanceof DetailsBlock || action instanceof InfoBlock || action instanceof StatusBlock) {
        for (Node node : nodes) {
          if (node instanceof Label) {
            node.setStyle("-fx-text-fill: #d4d4d4;-fx-min-height: 44px;-fx-font-family: 'Roboto', Arial, sans-serif;-fx-font-size: 13px;");
            HBox.setMargin(node, new Insets(0.0D, 12.0D, 0.0D, 0.0D));
          } else if (node instanceof VBox) {
            HBox.setMargin(node, new Insets(4.0D, 20.0D, 0.0D, 6.0D));
            for (Node child : ((VBox)node).getChildren()) {
              if (child instanceof HBox) {
                for (Node grandChild : ((HBox)child).getChildren()) {
                  if (grandChild instanceof Label) {
                    String boldStyle = "-fx-text-fill: #d4d4d4;-fx-min-height: 44px;";
                    boldStyle = boldStyle + "-fx-font-family: 'Roboto', Arial, sans-serif;";
                    boldStyle = boldStyle + "-fx-font-size: 13px;-fx-font-weight: bold;";
                    node.setStyle(boldStyle);
                    continue;
                  } 
                  if (grandChild instanceof Text) {
                    String textStyle = "-fx-text-fill: #d4d4d4;-fx-min-height: 44px;";
                    textStyle = textStyle + "-fx-font-family: 'Roboto', Arial, sans-serif;";
                    textStyle = textStyle + "-fx-font-size: 13px;";
                    node.setStyle(textStyle);
                  } 
                } 
              } 
            } 
          } 
          contentBox.getChildren().add(node);
        } 
      } else if (action instanceof IfBlockNode) {
        applyLabelStyles(nodes, "-fx-text-fill: #d4d4d4;-fx-min-height: 44px;-fx-font-family: 'Roboto', Arial, sans-serif;-fx-font-size: 13px;");
        applyStackStyles(nodes, "");
        applyComboBoxStyles(nodes);
        applyInputStyles(nodes);
        applyStyleByUserData(nodes, 255, "-fx-background-color: transparent; -fx-pref-height: 44px;");
        int index = 0;
        for (Node node : nodes) {
          index++;
          // The first node's leading label is hidden and collapsed to zero width rather than
          // removed, so the node itself still lays out. That happens only when the node is a VBox
          // whose first child is an HBox whose first child is a Label. get(0) throws if that VBox
          // or HBox has no children.
          if (hideFirstNode && index == 1) {
            System.err.println("Trying to remove IF part");
            if (node != null && node instanceof VBox) {
              System.err.println("VBox found");
              Node firstRow;
              if ((firstRow = ((VBox)node).getChildren().get(0)) != null && firstRow instanceof HBox) {
                System.err.println("HBox2 found");
                Node firstLabel;
                if ((firstLabel = ((HBox)firstRow).getChildren().get(0)) != null && firstLabel instanceof Label) {
                  System.err.println("Label found");
                  ((Label)firstLabel).setVisible(false);
                  ((Label)firstLabel).setMaxWidth(0.0D);
                  ((Label)firstLabel).setMinWidth(0.0D);
                  ((Label)firstLabel).setPrefWidth(0.0D);
                  HBox.setMargin(firstLabel, new Insets(0.0D, 0.0D, 0.0D, 0.0D));
                } 
              } 
            } 
          } 
          contentBox.getChildren().add(node);
        } 
      } else if (action instanceof FormBlockNode) {
        for (Node node : nodes) {
          if (node instanceof VBox) {
            ArrayList<Node> children = new ArrayList<>();
            for (int i = 0; i < ((Pane)node).getChildren().size(); i++) {
              Node child;
              children.add(child = ((Pane)node).getChildren().get(i));
              if (child instanceof BorderPane) {
                ((BorderPane)child).setPadding(new Insets(0.0D, 20.0D, 0.0D, 0.0D));
                continue;
              } 
              if (child instanceof Label) {
                styleLabel(child, action, false);
                continue;
              } 
              if (child instanceof HBox) {
                styleNestedRow(child, primaryColor, secondaryColor, action);
                ((HBox)child).setPadding(new Insets(0.0D, 0.0D, 0.0D, 0.0D));
                VBox.setMargin(child, new Insets(0.0D, 0.0D, 0.0D, 0.0D));
              } 
            } 
          } 
          contentBox.getChildren().add(node);
        } 
      } else {
        // index counts from 1, so the first node is skipped when hideFirstNode is set. If it is
        // also the only node, null is returned rather than an empty box; a ClickAction with nodes
        // [Label] gets no content box, while [Label, TextField] keeps only the TextField.
        int index = 0;
        for (Node node : nodes) {
          index++;
          if (hideFirstNode && index == 1) {
            if (nodes.size() == 1)
              return null; 
            continue;
          } 
          if (node instanceof Label) {
            node.setStyle("-fx-text-fill: #d4d4d4;-fx-min-height: 44px;-fx-font-family: 'Roboto', Arial, sans-serif;-fx-font-size: 13px;");
            HBox.setMargin(node, new Insets(0.0D, 12.0D, 0.0D, 0.0D));
          } else if (node instanceof TextFlow) {
            ((TextFlow)node).setPadding(new Insets(6.0D, 0.0D, 0.0D, 0.0D));
            HBox.setMargin(node, new Insets(6.0D, 12.0D, 0.0D, 0.0D));
          } else if (node instanceof VBox) {
            node.setStyle("-fx-background-color: transparent;");
            ArrayList<Node> children = new ArrayList<>();
            for (int i = 0; i < ((Pane)node).getChildren().size(); i++) {
              Node child;
              children.add(child = ((Pane)node).getChildren().get(i));
              if (child instanceof Label) {
                styleLabel(child, action, false);
                continue;
              } 
              if (child instanceof HBox) {
                styleInlineRowChildren(child, primaryColor, secondaryColor, action);
                continue;
              } 
              // For a CheckBox child the 3px top and 4px bottom margin is set on the enclosing
              // VBox, not on the checkbox itself.
              if (child instanceof CheckBox) {
                HBox.setMargin(node, new Insets(3.0D, 0.0D, 4.0D, 0.0D));
                child.setStyle("-fx-background-color: transparent;");
                ((CheckBox)child).setPadding(new Insets(2.0D, 20.0D, 0.0D, 0.0D));
              } 
            } 
          } else if (node instanceof TagEditor) {
            ((TagEditor)node).setColors("#343434", "#252525");
          } else if (node instanceof TagEditor2) {
            ((TagEditor2)node).setColors("#343434", "#252525");
          } else if (node instanceof CaretInsertField) {
            ((CaretInsertField)node).setColors("#343434", "#252525");
          } else if (node instanceof StackPane) {
            // Each StackPane's inline style is cleared, and every child goes through the type
            // checks. The continue after each match means a child is styled by the first check it
            // passes.
            node.setStyle("");
            HBox.setMargin(node, new Insets(0.0D, 12.0D, 0.0D, 0.0D));
            for (Node child : ((StackPane)node).getChildren()) {
              if (child instanceof TextField) {
                String fieldStyle = "-fx-text-fill: #ffffff;";
                fieldStyle = fieldStyle + "-fx-background-color: #343434;";
                fieldStyle = fieldStyle + "-fx-background-radius: 10 10 10 10;";
                fieldStyle = fieldStyle + "-fx-min-width: 40px;\t";
                fieldStyle = fieldStyle + "-fx-pref-height: 26px;\t";
                fieldStyle = fieldStyle + "-fx-min-height: 26px;\t";
                fieldStyle = fieldStyle + "-fx-max-height: 26px;";
                ((TextField)child).setStyle(fieldStyle);
                continue;
              } 
              if (child instanceof ComboBox) {
                String comboStyle = "-fx-text-fill: #ffffff;";
                comboStyle = comboStyle + "-fx-background-color: #343434;";
                comboStyle = comboStyle + "-fx-background-radius: 10 10 10 10;";
                comboStyle = comboStyle + "\t-fx-pref-height: 26px;";
                comboStyle = comboStyle + "\t-fx-min-height: 26px;";
                comboStyle = comboStyle + "\t-fx-max-height: 26px;";
                comboStyle = comboStyle + "-fx-min-width: 40px;";
                comboStyle = comboStyle + "-fx-font-size: 13px;";
                ((ComboBox<?>)child).setStyle(comboStyle);
                continue;
              } 
              if (child instanceof ColorPicker) {
                String pickerStyle = "-fx-background-color: #343434;";
                pickerStyle = pickerStyle + "-fx-background-radius: 10 10 10 10;";
                pickerStyle = pickerStyle + "-fx-border-width: 0;";
                pickerStyle = pickerStyle + "-fx-pref-height: 26px;";
                pickerStyle = pickerStyle + "-fx-font-size: 13px;";
                ((ColorPicker)child).setStyle(pickerStyle);
                continue;
              } 
              if (child instanceof AutoSizeTextArea) {
                ((AutoSizeTextArea)child).setColors("#343434", "#252525");
                continue;
              } 
              if (child instanceof DropdownField) {
                ((DropdownField)child).setColors("#343434", "#252525");
                continue;
              } 
              if (child instanceof TextFieldWithTwoButtons) {
                ((TextFieldWithTwoButtons)child).setColors("#343434", "#252525");
                continue;
              } 
              if (child instanceof TagEditor) {
                ((TagEditor)child).setColors("#343434", "#252525");
                continue;
              } 
              if (child instanceof TagEditor2) {
                ((TagEditor2)child).setColors("#343434", "#252525");
                continue;
              } 
              if (child instanceof InsertableField) {
                ((InsertableField)child).setColors("#343434", "#252525");
                continue;
              } 
              if (child instanceof TextFieldWithButton) {
                ((TextFieldWithButton)child).setColors("#343434", "#252525");
                continue;
              } 
              if (child instanceof NumberSpinner) {
                ((NumberSpinner)child).setColors("#343434", "#252525");
                continue;
              } 
              if (child instanceof CaretInsertField)
                ((CaretInsertField)child).setColors("#343434", "#252525"); 
            } 
          } else if (node instanceof HBox) {
            // HBox nodes keep their children's styles; only Text children get a 6px top and 12px
            // right margin.
            node.setStyle("");
            HBox.setMargin(node, new Insets(0.0D, 12.0D, 0.0D, 0.0D));
            ArrayList<Node> children = new ArrayList<>();
            for (Node child : ((HBox)node).getChildren()) {
              if (child instanceof Text)
                HBox.setMargin(child, new Insets(6.0D, 12.0D, 0.0D, 0.0D)); 
            } 
          } else {
            node.setStyle("");
            HBox.setMargin(node, new Insets(0.0D, 12.0D, 0.0D, 0.0D));
          } 
          contentBox.getChildren().add(node);
        } 
        if (action instanceof FormBlockNode) {
          applyInputStyles(nodes);
          applyComboBoxStyles(nodes);
          applyColorPickerStyles(nodes);
        } 
      } 
      // The background and radius chosen earlier are applied last, replacing any inline style the
      // box already had.
      contentBox.setStyle(style);
      return contentBox;
    }
    
    /**
     * Fixes an HBox row at 32px high and styles each direct child by type, taking the first check
     * it matches. Labels append a white 13px style with a 200px pref width to what they already
     * had. Buttons go one at a time to applyButtonStyles, and a nested HBox has its children
     * passed there, which reaches buttons at any depth. Nodes that are not HBoxes are left
     * untouched.
     */
    private void styleNestedRow(Node row, String primaryColor, String secondaryColor, Action action) {
      if (row instanceof HBox) {
        row.setStyle("-fx-max-height: 32px;-fx-min-height: 32px;-fx-pref-height: 32px;");
        for (int i = 0; i < ((Pane)row).getChildren().size(); i++) {
          Node child;
          if ((child = ((Pane)row).getChildren().get(i)) instanceof StackPane) {
            styleStackPane(child, primaryColor, secondaryColor);
            continue;
          } 
          if (child instanceof Label) {
            String style = child.getStyle();
            String leftPadding = "0px;";
            String rightPadding = "0px";
            ParameterizedAction parameterizedAction;
            // The left padding comes from the action's indent only when the action is a
            // ParameterizedAction with an indent of zero or more; otherwise it stays 0px. An
            // indent of 16 gives "-fx-padding: 0px 0px 0px 16px;".
            if (action != null && action instanceof ParameterizedAction && (parameterizedAction = (ParameterizedAction)action).getIndent() >= 0)
              leftPadding = parameterizedAction.getIndent() + "px;"; 
            style = style + "-fx-text-fill: #ffffff;-fx-min-height: 28px;";
            style = style + "-fx-font-family: 'Roboto', Arial, sans-serif;-fx-background-color: transparent;";
            style = style + "-fx-font-size: 13px;-fx-background-radius: 0px;";
            style = style + "-fx-pref-width: 200px;-fx-padding: 0px " + rightPadding + " 0px " + leftPadding;
            child.setStyle(style);
            HBox.setMargin(child, new Insets(0.0D, 12.0D, 0.0D, 0.0D));
            continue;
          } 
          if (child instanceof TextField) {
            styleTextField(child);
            continue;
          } 
          if (child instanceof ComboBox) {
            styleComboBox(child);
            continue;
          } 
          if (child instanceof Label) {
            styleLabel(child, null, false);
            continue;
          } 
          if (child instanceof AutoSizeTextArea) {
            ((AutoSizeTextArea)child).setColors("#343434", "#252525");
            continue;
          } 
          if (child instanceof DropdownField) {
            ((DropdownField)child).setColors("#343434", "#252525");
            continue;
          } 
          if (child instanceof TextFieldWithButton) {
            ((TextFieldWithButton)child).setColors("#343434", "#252525");
            continue;
          } 
          if (child instanceof NumberSpinner) {
            ((NumberSpinner)child).setColors("#343434", "#252525");
            continue;
          } 
          if (child instanceof TextField) {
            String style = "-fx-text-fill: #ffffff;";
            style = style + "-fx-background-color: #343434;";
            style = style + "-fx-background-radius: 10 10 10 10;";
            style = style + "-fx-min-width: 40px;\t";
            style = style + "-fx-pref-height: 26px;\t";
            style = style + "-fx-min-height: 26px;\t";
            style = style + "-fx-max-height: 26px;";
            ((TextField)child).setStyle(style);
            continue;
          } 
          if (child instanceof TagEditor) {
            ((TagEditor)child).setColors("#343434", "#252525");
            continue;
          } 
          if (child instanceof TagEditor2) {
            ((TagEditor2)child).setColors("#343434", "#252525");
            continue;
          } 
          if (child instanceof CaretInsertField) {
            ((CaretInsertField)child).setColors("#343434", "#252525");
            continue;
          } 
          if (child instanceof ColorPicker) {
            String style = "-fx-background-color: #343434;";
            style = style + "-fx-background-radius: 10 10 10 10;";
            style = style + "-fx-border-width: 0;";
            style = style + "-fx-pref-height: 26px;";
            style = style + "-fx-font-size: 13px;";
            ((ColorPicker)child).setStyle(style);
            continue;
          } 
          if (child instanceof AutoSizeTextArea || child instanceof ToggleSwitch)
            continue; 
          // The button is wrapped in a one-element list so the recursive list helper can style it.
          if (child instanceof Button) {
            ArrayList<Node> buttons = new ArrayList<>();
            buttons.add(child);
            applyButtonStyles(buttons);
            continue;
          } 
          // The HBox's children are copied into an ArrayList because applyButtonStyles takes an
          // ArrayList, not the ObservableList returned by getChildren.
          if (child instanceof HBox) {
            ArrayList<Node> children = new ArrayList<>();
            for (int j = 0; j < ((Pane)child).getChildren().size(); j++)
              children.add(((Pane)child).getChildren().get(j)); 
            applyButtonStyles(children);
          } 
        } 
        return;
      } 
    }
    
    /**
     * Applies one white-on-#343434 rounded style, 26px high, to every Button in the list and gives
     * each a 12px right margin. That margin matters only inside an HBox. It recurses into every
     * Pane, so buttons nested at any depth are reached.
     */
    private void applyButtonStyles(ArrayList<Node> nodes) {
      String style = "-fx-text-fill: #ffffff;";
      style = style + "-fx-background-color: #343434;";
      style = style + "-fx-background-radius: 10 10 10 10;";
      style = style + "\t-fx-pref-height: 26px;";
      style = style + "\t-fx-min-height: 26px;";
      style = style + "\t-fx-max-height: 26px;";
      style = style + "-fx-min-width: 40px;";
      style = style + "-fx-font-size: 13px;";
      for (Node node : nodes) {
        if (node instanceof Button) {
          ((Button)node).setStyle(style);
          HBox.setMargin(node, new Insets(0.0D, 12.0D, 0.0D, 0.0D));
        } 
        if (node instanceof Pane) {
          ArrayList<Node> children = new ArrayList<>();
          for (int i = 0; i < ((Pane)node).getChildren().size(); i++)
            children.add(((Pane)node).getChildren().get(i)); 
          applyButtonStyles(children);
        } 
      } 
    }
    
    /**
     * Makes an HBox row transparent and styles its direct children. Unlike styleNestedRow it
     * passes useIndent true to styleLabel, so labels take the action's indent as left padding.
     * Only StackPane, Label, TextField, TagEditor, TagEditor2, CaretInsertField and ColorPicker
     * children are handled, and others keep their styles.
     */
    private void styleInlineRowChildren(Node row, String primaryColor, String secondaryColor, Action action) {
      if (row instanceof HBox) {
        row.setStyle("-fx-background-color: transparent;");
        new ArrayList<>();
        for (int i = 0; i < ((Pane)row).getChildren().size(); i++) {
          Node child;
          if ((child = ((Pane)row).getChildren().get(i)) instanceof StackPane) {
            styleStackPane(child, primaryColor, secondaryColor);
            continue;
          } 
          if (child instanceof Label) {
            styleLabel(child, action, true);
            continue;
          } 
          if (child instanceof TextField) {
            String style = "-fx-text-fill: #ffffff;";
            style = style + "-fx-background-color: #343434;";
            style = style + "-fx-background-radius: 10 10 10 10;";
            style = style + "-fx-min-width: 40px;\t";
            style = style + "-fx-pref-height: 26px;\t";
            style = style + "-fx-min-height: 26px;\t";
            style = style + "-fx-max-height: 26px;";
            ((TextField)child).setStyle(style);
            continue;
          } 
          if (child instanceof TagEditor) {
            ((TagEditor)child).setColors("#343434", "#252525");
            continue;
          } 
          if (child instanceof TagEditor2) {
            ((TagEditor2)child).setColors("#343434", "#252525");
            continue;
          } 
          if (child instanceof CaretInsertField) {
            ((CaretInsertField)child).setColors("#343434", "#252525");
            continue;
          } 
          if (child instanceof ColorPicker) {
            String style = "-fx-background-color: #343434;";
            style = style + "-fx-background-radius: 10 10 10 10;";
            style = style + "-fx-border-width: 0;";
            style = style + "-fx-pref-height: 26px;";
            style = style + "-fx-font-size: 13px;";
            ((ColorPicker)child).setStyle(style);
          } 
        } 
        return;
      } 
    }
    
    /**
     * Appends a transparent background and zero padding to the StackPane's existing style, then
     * styles only its first child. For a pane holding [TextField, Label] only the TextField
     * changes. An empty pane still gets the 12px right margin.
     */
    private void styleStackPane(Node stackNode, String primaryColor, String secondaryColor) {
      if (stackNode instanceof StackPane) {
        String style = stackNode.getStyle();
        style = style + "-fx-background-color: transparent;-fx-padding: 0px;";
        stackNode.setStyle(style);
        if (((StackPane)stackNode).getChildren().size() > 0) {
          Node child;
          if ((child = ((StackPane)stackNode).getChildren().get(0)) instanceof TextField) {
            styleTextField(child);
          } else if (child instanceof ComboBox) {
            styleComboBox(child);
          } else if (child instanceof Label) {
            styleLabel(child, null, false);
          } else if (child instanceof AutoSizeTextArea) {
            ((AutoSizeTextArea)child).setColors("#343434", "#252525");
          } else if (child instanceof DropdownField) {
            ((DropdownField)child).setColors("#343434", "#252525");
          } else if (child instanceof TextFieldWithTwoButtons) {
            ((TextFieldWithTwoButtons)child).setColors("#343434", "#252525");
          } else if (child instanceof TagEditor) {
            ((TagEditor)child).setColors("#343434", "#252525");
          } else if (child instanceof TagEditor2) {
            ((TagEditor2)child).setColors("#343434", "#252525");
          } else if (child instanceof InsertableField) {
            ((InsertableField)child).setColors("#343434", "#252525");
          } else if (child instanceof TextFieldWithButton) {
            ((TextFieldWithButton)child).setColors("#343434", "#252525");
          } else if (child instanceof NumberSpinner) {
            ((NumberSpinner)child).setColors("#343434", "#252525");
          } else if (child instanceof CaretInsertField) {
            ((CaretInsertField)child).setColors("#343434", "#252525");
          } else if (child instanceof ColorPicker) {
            String pickerStyle = "-fx-background-color: #343434;-fx-background-radius: 10 10 10 10;-fx-border-width: 0;-fx-pref-height: 26px;-fx-font-size: 13px;";
            ((ColorPicker)child).setStyle(pickerStyle);
          } 
        } 
        HBox.setMargin(stackNode, new Insets(0.0D, 12.0D, 0.0D, 0.0D));
      } 
    }
    
    /**
     * Casts without checking, so the caller must pass a ComboBox or a ClassCastException is
     * thrown. The style replaces any inline style the node had.
     */
    private static void styleComboBox(Node comboNode) {
      String style = "-fx-text-fill: #ffffff;";
      style = style + "-fx-background-color: #343434;";
      style = style + "-fx-background-radius: 10 10 10 10;";
      style = style + "\t-fx-pref-height: 26px;";
      style = style + "\t-fx-min-height: 26px;";
      style = style + "\t-fx-max-height: 26px;";
      style = style + "-fx-min-width: 40px;";
      style = style + "-fx-font-size: 13px;";
      ((ComboBox<?>)comboNode).setStyle(style);
      HBox.setMargin(comboNode, new Insets(0.0D, 12.0D, 0.0D, 0.0D));
    }
    
    /**
     * Sets the same rounded 26px field style as elsewhere, but unlike styleComboBox it sets no
     * margin. The node must be a TextField for the cast to succeed.
     */
    private static void styleTextField(Node fieldNode) {
      String style = "-fx-text-fill: #ffffff;";
      style = style + "-fx-background-color: #343434;";
      style = style + "-fx-background-radius: 10 10 10 10;";
      style = style + "-fx-min-width: 40px;";
      style = style + "-fx-pref-height: 26px;";
      style = style + "-fx-min-height: 26px;";
      style = style + "-fx-max-height: 26px;";
      style = style + "-fx-font-size: 13px;";
      ((TextField)fieldNode).setStyle(style);
    }
    
    /**
     * Appends a white 13px transparent style to the label's existing style. With useIndent true
     * the left padding comes from a non-negative ParameterizedAction indent and the right padding
     * is 0. With useIndent false the left is 0 and the right is 20px. An indent of 24 with
     * useIndent true gives "-fx-padding: 0px 0px 0px 24px;".
     */
    private static void styleLabel(Node labelNode, Action action, boolean useIndent) {
      String style = labelNode.getStyle();
      String leftPadding = "0px;";
      String rightPadding = "0px";
      if (useIndent) {
        ParameterizedAction parameterizedAction;
        if (action != null && action instanceof ParameterizedAction && (parameterizedAction = (ParameterizedAction)action).getIndent() >= 0)
          leftPadding = parameterizedAction.getIndent() + "px;"; 
      } else {
        rightPadding = "20px";
      } 
      // The appended declarations follow whatever the label already had, so they take precedence;
      // each further call makes the string longer.
      style = style + "-fx-text-fill: #ffffff;-fx-min-height: " + 44 + "px;";
      style = style + "-fx-font-family: 'Roboto', Arial, sans-serif;";
      style = style + "-fx-background-color: transparent;";
      style = style + "-fx-font-size: 13px;";
      style = style + "-fx-background-radius: 0px;";
      style = style + "-fx-padding: 0px " + rightPadding + " 0px " + leftPadding;
      labelNode.setStyle(style);
      HBox.setMargin(labelNode, new Insets(0.0D, 12.0D, 0.0D, 0.0D));
    }
    
    /**
     * Sets the style on every node, at any depth, whose user data equals userDataValue. A Pane's
     * own style is set before its children are visited. User data is cast to Integer, so a node
     * carrying a non-Integer value throws ClassCastException.
     */
    private void applyStyleByUserData(ArrayList<Node> nodes, int userDataValue, String style) {
      for (Node node : nodes) {
        if (node.getUserData() != null && ((Integer)node.getUserData()).intValue() == userDataValue)
          node.setStyle(style); 
        if (node instanceof Pane) {
          ArrayList<Node> children = new ArrayList<>();
          for (int i = 0; i < ((Pane)node).getChildren().size(); i++)
            children.add(((Pane)node).getChildren().get(i)); 
          applyStyleByUserData(children, userDataValue, style);
        } 
      } 
    }
    
    /**
     * Calls setColors with the same two colours on each recognised custom control; the else-if
     * chain makes at most one call per node. A Pane is then descended into whether or not it
     * matched, so controls nested at any depth are reached.
     */
    private void applyInputStyles(ArrayList<Node> nodes) {
      for (Node node : nodes) {
        if (node instanceof AutoSizeTextArea) {
          ((AutoSizeTextArea)node).setColors("#343434", "#252525");
        } else if (node instanceof DropdownField) {
          ((DropdownField)node).setColors("#343434", "#252525");
        } else if (node instanceof TextFieldWithTwoButtons) {
          ((TextFieldWithTwoButtons)node).setColors("#343434", "#252525");
        } else if (node instanceof TagEditor) {
          ((TagEditor)node).setColors("#343434", "#252525");
        } else if (node instanceof TagEditor2) {
          ((TagEditor2)node).setColors("#343434", "#252525");
        } else if (node instanceof InsertableField) {
          ((InsertableField)node).setColors("#343434", "#252525");
        } else if (node instanceof TextFieldWithButton) {
          ((TextFieldWithButton)node).setColors("#343434", "#252525");
        } else if (node instanceof NumberSpinner) {
          ((NumberSpinner)node).setColors("#343434", "#252525");
        } else if (node instanceof CaretInsertField) {
          ((CaretInsertField)node).setColors("#343434", "#252525");
        } 
        if (node instanceof Pane) {
          ArrayList<Node> children = new ArrayList<>();
          for (int i = 0; i < ((Pane)node).getChildren().size(); i++)
            children.add(((Pane)node).getChildren().get(i)); 
          applyInputStyles(children);
        } 
      } 
    }
    
    /**
     * Gives every ComboBox at any depth the same rounded 26px style and a 12px right margin,
     * replacing its previous inline style.
     */
    private void applyComboBoxStyles(ArrayList<Node> nodes) {
      String style = "-fx-text-fill: #ffffff;";
      style = style + "-fx-background-color: #343434;";
      style = style + "-fx-background-radius: 10 10 10 10;";
      style = style + "\t-fx-pref-height: 26px;";
      style = style + "\t-fx-min-height: 26px;";
      style = style + "\t-fx-max-height: 26px;";
      style = style + "-fx-min-width: 40px;";
      style = style + "-fx-font-size: 13px;";
      for (Node node : nodes) {
        if (node instanceof ComboBox) {
          ((ComboBox<?>)node).setStyle(style);
          HBox.setMargin(node, new Insets(0.0D, 12.0D, 0.0D, 0.0D));
        } 
        if (node instanceof Pane) {
          ArrayList<Node> children = new ArrayList<>();
          for (int i = 0; i < ((Pane)node).getChildren().size(); i++)
            children.add(((Pane)node).getChildren().get(i)); 
          applyComboBoxStyles(children);
        } 
      } 
    }
    
    /**
     * Gives every ColorPicker at any depth a borderless, rounded 26px style and a 12px right
     * margin.
     */
    private void applyColorPickerStyles(ArrayList<Node> nodes) {
      String style = "-fx-background-color: #343434;";
      style = style + "-fx-background-radius: 10 10 10 10;";
      style = style + "-fx-border-width: 0;";
      style = style + "-fx-pref-height: 26px;";
      style = style + "-fx-font-size: 13px;";
      for (Node node : nodes) {
        if (node instanceof ColorPicker) {
          ((ColorPicker)node).setStyle(style);
          HBox.setMargin(node, new Insets(0.0D, 12.0D, 0.0D, 0.0D));
        } 
        if (node instanceof Pane) {
          ArrayList<Node> children = new ArrayList<>();
          for (int i = 0; i < ((Pane)node).getChildren().size(); i++)
            children.add(((Pane)node).getChildren().get(i)); 
          applyColorPickerStyles(children);
        } 
      } 
    }
    
    /**
     * Sets the given style on every StackPane at any depth and gives each a 12px right margin.
     * When called with an empty string it clears their inline styles.
     */
    private void applyStackStyles(ArrayList<Node> nodes, String style) {
      for (Node node : nodes) {
        if (node instanceof StackPane) {
          ((StackPane)node).setStyle(style);
          HBox.setMargin(node, new Insets(0.0D, 12.0D, 0.0D, 0.0D));
        } 
        if (node instanceof Pane) {
          ArrayList<Node> children = new ArrayList<>();
          for (int i = 0; i < ((Pane)node).getChildren().size(); i++)
            children.add(((Pane)node).getChildren().get(i)); 
          applyStackStyles(children, style);
        } 
      } 
    }
    
    /**
     * Replaces the style of every Label at any depth, except those tagged with user data 301, and
     * gives each a 12px right margin. A label whose user data is set but is not an Integer throws
     * ClassCastException.
     */
    private void applyLabelStyles(ArrayList<Node> nodes, String style) {
      for (Node node : nodes) {
        // labels tagged with user data 301 keep their own style
        if (node instanceof Label && (node.getUserData() == null || ((Integer)node.getUserData()).intValue() != 301)) {
          ((Label)node).setStyle(style);
          HBox.setMargin(node, new Insets(0.0D, 12.0D, 0.0D, 0.0D));
        } 
        if (node instanceof Pane) {
          ArrayList<Node> children = new ArrayList<>();
          for (int i = 0; i < ((Pane)node).getChildren().size(); i++)
            children.add(((Pane)node).getChildren().get(i)); 
          applyLabelStyles(children, style);
        } 
      } 
    }
    
    /**
     * Returns a dark rounded bar fixed at 200px wide with a 12px pref height. None of the three
     * parameters are read. Its 40px bottom margin is stored through VBox.setMargin, so it takes
     * effect only when the bar's parent is a VBox.
     */
    @Override
    public final HBox createSeparatorBox(String primaryColor, String secondaryColor, boolean compact) {
      HBox separatorBox = new HBox();
      String style = "-fx-background-color: #1f1f1f;";
      style = style + "-fx-background-radius: 5 5 5 5; -fx-pref-height: 12px;";
      style = style + "-fx-padding: 0 20 0 0;";
      style = style + "-fx-text-fill: #ffffff;";
      style = style + "-fx-pref-width: 200px;";
      style = style + "-fx-min-width: 200px;";
      style = style + "-fx-max-width: 200px;";
      separatorBox.setStyle(style);
      VBox.setMargin(separatorBox, new Insets(0.0D, 0.0D, 40.0D, 0.0D));
      return separatorBox;
    }
  }
