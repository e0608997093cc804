/*
 * Builds an undecorated 800 by 670 window whose title bar names the running version, followed by a
 * highlighted box for the current changelog and a scrollable list of earlier changelogs grouped
 * under version headings. Each entry is a hyperlink that opens a web page built from a short slug.
 * Dragging the title bar moves the window using the shared drag offsets, and Escape hides it.
 */
package app.frames;

import app.core.MainJavaFXApp;
import app.core.version.Version;
import app.state.DesktopUtils;
import app.state.Notification;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class ChangelogFrame extends Stage {

  /**
   * Lets the anonymous handlers below reach the window without qualifying this.
   */
  ChangelogFrame stage = this;

  /**
   * The drag handler subtracts these from the pointer's screen position. They start at zero and
   * are package-visible, so code in the same package can update them.
   */
  double dragOffsetX = 0;
  double dragOffsetY = 0;
  /**
   * Used both as the scene width and to size the highlight box: 800 - 60 - 60 gives a preferred
   * width of 680px.
   */
  private double contentWidth = 800;
  private double padding = 60;

  public ChangelogFrame() {

    var border = new BorderPane();

    // Must run before the stage is shown; JavaFX throws IllegalStateException if the style is set
    // afterwards.
    this.initStyle(StageStyle.UNDECORATED);

    var mainContentPane = new StackPane();
    Notification.applyStylesheets(mainContentPane, this);
    mainContentPane.getStylesheets().add("frames.css");
    mainContentPane.getStyleClass().add("helpStage");

    // The parsed version supplies only the display name shown in the title bar text.
    Version ver = Version.parse(MainJavaFXApp.version);

    border.setBottom(Notification.createOkBar(stage));
    var bar = Notification.createTitleBar(this, "New in version " + ver.getVersionName());
    bar.setOnMousePressed(new ChangelogDragStartHandler(this));

    // Keeps the grabbed point at the same offset from the window corner. For example, a pointer at
    // screen x 500 with an offset of 40 puts the window at x 460.
    bar.setOnMouseDragged(new EventHandler<MouseEvent>() {
      @Override
      public final void handle(MouseEvent mouseEvent) {
        stage.setX(mouseEvent.getScreenX() - dragOffsetX);
        stage.setY(mouseEvent.getScreenY() - dragOffsetY);
      }
    });


    border.setTop(bar);

    // The left and right regions are empty VBoxes that only take up the side slots of the
    // BorderPane.
    VBox leftContainer = new VBox(20);
    border.setLeft(leftContainer);


    ScrollPane scrollPane = new ScrollPane();
    // The transparent background lets the dark scene fill show through behind the list.
    scrollPane.setStyle("-fx-background-color:transparent; -fx-background:transparent;");


    var main = new VBox(10);

    var firstSectionSub = new VBox(10);
    // Adds 40px of left padding and 20px of bottom padding inside the highlighted box.
    firstSectionSub.setPadding(new Insets(0, 0, 20, 40));
    main.getChildren().add(firstSectionSub);

    String bg = "-fx-background-color: #6378f1;" +
            "-fx-background-radius: 20px;" +
            "-fx-pref-width: " + (contentWidth - padding - padding) + "px;";

    firstSectionSub.setStyle(bg);

    addTitle(firstSectionSub, "Current Version");
    addLink(firstSectionSub, "changelog v4.0 build 4", "4-0-3");

    // Index 1 is the link that addLink just added after the title at index 0. This call overrides
    // the 60px left margin set in addLink with 32px, so it must come after addLink.
    VBox.setMargin(firstSectionSub.getChildren().get(1), new Insets(0, 0, 0, 32));

    VBox.setMargin(firstSectionSub, new Insets(20, 0, 30, 24));

    addTitle(main, "Changelogs Previous Versions");

    addHeading(main, "Version 4.0");

    addLink(main, "v4.0 build 3", "4-0-2");
    addLink(main, "v4.0 build 2", "4-0-1");
    addLink(main, "v4.0 build 1", "4-0");


    addHeading(main, "Version 3.1");

    addLink(main, "v3.1 build 12", "3-1-11");
    addLink(main, "v3.1 build 11", "3-1-10");
    addLink(main, "v3.1 build 10", "3-1-9");
    addLink(main, "v3.1 build 9", "3-1-8");
    addLink(main, "v3.1 build 8", "3-1-7");
    addLink(main, "v3.1 build 7", "3-1-6");
    addLink(main, "v3.1 build 6", "3-1-5");
    addLink(main, "v3.1 build 5", "3-1-4");
    addLink(main, "v3.1 build 4", "3-1-3");
    addLink(main, "v3.1 build 3", "3-1-2");
    addLink(main, "v3.1 build 2", "3-1-1");
    addLink(main, "v3.1 build 1", "3-1");

    addHeading(main, "Version 3.0");

    addLink(main, "v3.0 build 12", "3-0-11");
    addLink(main, "v3.0 build 11", "3-0-10");
    addLink(main, "v3.0 build 10", "3-0-9");
    addLink(main, "v3.0 build 9", "3-0-8");
    addLink(main, "v3.0 build 8", "3-0-7");
    addLink(main, "v3.0 build 7", "3-0-6");
    addLink(main, "v3.0 build 6", "3-0-5");
    addLink(main, "v3.0 build 5", "3-0-4");
    addLink(main, "v3.0 build 4", "3-0-3");
    addLink(main, "v3.0 build 3", "3-0-2");
    addLink(main, "v3.0 build 2", "3-0-1");
    addLink(main, "v3.0 build 1", "3-0");


    scrollPane.setContent(main);
    border.setCenter(scrollPane);


    VBox right = new VBox(10);
    border.setRight(right);

    mainContentPane.getChildren().add(border);


    Scene s = new Scene(mainContentPane, contentWidth, 670);
    s.setFill(Color.valueOf("#1e1e1e"));
    this.setScene(s);


    // Hides the window on Escape and consumes every key event, so no key reaches other handlers.
    s.setOnKeyPressed(new EventHandler<KeyEvent>() {
      @Override
      public final void handle(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ESCAPE) {
          stage.hide();
        }
        keyEvent.consume();
      }
    });

  }

  /**
   * Appends a white 12pt link with a 60px left margin. When activated, the slug (for example
   * "3-1-11") is placed between a fixed address prefix and a ".php" suffix, and the result is
   * opened through DesktopUtils.
   */
  private void addLink(VBox vb, String title, String url) {

    Hyperlink helpLink = new Hyperlink();
    helpLink.setStyle("" +
            "\t-fx-text-fill: #ffffff;" +
            "\t-fx-font-size: 12;");
    helpLink.setText(title);
    helpLink.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public final void handle(ActionEvent actionEvent) {
        DesktopUtils.openUrl("https://www.remote-panel.example/blog/post/version-change-log/change-log-version-" + url + ".php");
      }
    });
    vb.getChildren().add(helpLink);
    VBox.setMargin(helpLink, new Insets(0, 0, 0, 60));
  }

  /**
   * Adds an underlined 16pt label, offset 20px from the top and 48px from the left, so it sits
   * between titles and links.
   */
  private static void addHeading(VBox vb, String title) {
    var li = new Label(title);
    li.setStyle("" +
            "\t-fx-text-fill: #ffffff;" +
            "-fx-underline: true; " +
            "-fx-font-size: 16;" +
            "-fx-padding: 4 10 4 10;");
    vb.getChildren().add(li);
    VBox.setMargin(li, new Insets(20, 0, 0, 48));
  }

  /**
   * Adds a 24pt section title, offset 20px from the top and 24px from the left.
   */
  private static void addTitle(VBox vb, String title) {
    var li2 = new Label(title);

    li2.setStyle("" +
            "\t-fx-text-fill: #ffffff;" +
            "\t-fx-font-size: 24;" +
            "\t-fx-padding: 4 10 4 10;");

    vb.getChildren().add(li2);
    VBox.setMargin(li2, new Insets(20, 0, 0, 24));
  }
}
