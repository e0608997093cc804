/*
 * Log viewer pane that shows the application log file, keeps appending new lines while open and
 * filters the display by plain text or by regular expression. The constructor builds the view,
 * restores the regex mode from preferences and starts LogLoadTask on a daemon thread. That task
 * reads the whole file, stores its UTF-8 byte length in readOffset and hands the text to
 * LogLoadUpdate, which shows it and calls startTailing. The tail thread polls the file from
 * readOffset and appends matching lines on the FX thread. Each filter change recompiles
 * filterPattern and starts FilteredLogLoadRunnable, and dispose stops the tail loop.
 */
package app.logs;

import app.base.BasePane;
import app.core.logging.Logger;
import app.core.theme.ThemeManager;
import app.core.utilities.Pref;
import app.logs.events.LogClearedEvent;
import app.frames.Messages;
import app.state.DesktopUtils;
import app.state.EventBusHolder;
import app.state.Notification;
import app.state.SystemTrayHelper;

import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * Log viewer with filtered log clear and tail screen support.
 */
public final class LogScreen extends BasePane {

	/**
	 * Set to null by dispose; the FX-thread update runnables check for null, so late updates after
	 * disposal do nothing.
	 */
	TextArea logArea;

	private Button regexToggle;
	private TextField filterField;

	/**
	 * Read by the tail thread for every new line; blank means no filtering in either mode.
	 */
	String filterText = "";
	boolean regexMode = false;

	/**
	 * Byte position in the log file where the tail thread resumes; LogLoadTask sets it to the byte
	 * length of the initial read, and the tail loop advances it after each batch.
	 */
	long readOffset = 0;

	private Thread tailThread = null;
	/**
	 * Keeps the tail loop running; only dispose sets it to false.
	 */
	private AtomicBoolean tailing = new AtomicBoolean(true);

	/**
	 * An empty pattern finds a match in every line, so until a filter is applied nothing is
	 * filtered out.
	 */
	private Pattern filterPattern = Pattern.compile("");

	public LogScreen() {
		System.currentTimeMillis();
		// Registration lets onRefreshLogMsg receive LogClearedEvent; dispose unregisters.
		EventBusHolder.getBus().register(this);
		getStyleClass().add("generalTabBackground");
		setStyle(ThemeManager.getInstance().getStyle());
		logArea = new TextArea();
		if (SystemTrayHelper.isWindows()) {
			logArea.setStyle("-fx-text-fill: #eeeeee;-fx-font-family: Consolas;");
		} else {
			logArea.setStyle("-fx-text-fill: #eeeeee;-fx-font-family: Monospaced;");
		}
		getChildren().add(logArea);
		VBox.setVgrow(logArea, Priority.ALWAYS);
		// Placeholder until LogLoadUpdate replaces it with the file content.
		logArea.setText("Loading the log file... Please wait...");
		VBox.setMargin(logArea, new Insets(26, 20, 0, 20));
		BorderPane p = new BorderPane();
		getChildren().add(p);
		VBox.setMargin(p, new Insets(8, 20, 8, 20));
		HBox btn = new HBox();
		p.setLeft(btn);
		Button clearBtn = new Button(Messages.get("Logs.button_label_clear_log"));
		clearBtn.setStyle("-fx-font-size: 12;-fx-background-radius: 0 0 0 0;" +
				"-fx-text-fill: #ffffff;" +
				"-fx-background-repeat: no-repeat;-fx-background-position: center;" +
				"-fx-focus-color: transparent;" +
				"-fx-faint-focus-color: transparent;" +
				" -fx-border-color: #666666;-fx-border-width: 1px 1px 1px 1px;" +
				"-fx-border-style: " +
				"solid solid solid solid;" +
				"-fx-border-radius: 10 10 10 10;-fx-background-color: -fx-outer-border, -fx-inner-border, " +
				"-fx-body-color;-fx-background-insets: 0, 1, 2;-fx-background-color: #666666;-fx-background-radius: " +
				"10 10 10 10;");

		// The clear goes to Logger and the event is posted on the bus, where this screen's own
		// onRefreshLogMsg empties the area; if the file becomes shorter than readOffset, the tail
		// loop restarts from 0.
		clearBtn.setOnAction(event -> {
			Logger.getInstance().clear();
			EventBusHolder.getBus().post(new LogClearedEvent());
		});
		btn.getChildren().add(clearBtn);

		HBox filter = new HBox();
		p.setRight(filter);
		regexToggle = new Button("(.*)");
		Notification.setControlSize((Control) regexToggle, 36, 28);
		// Switching mode first empties the filter, so a pattern typed in one mode is never
		// reinterpreted in the other; the empty text compiles in both modes.
		regexToggle.setOnAction(event -> {
			// reset the filter text and the filter field
			filterText = "";
			filterField.setText("");

			regexMode = !regexMode;
			Pref.getInstance().setRegexFilter(regexMode);
			refreshToggleStyle();
			applyFilter(filterText);
		});
		Tooltip tooltip = new Tooltip(Messages.get("LogScreen.tooltip.toggle_regex"));
		tooltip.setShowDelay(Duration.millis(1));
		tooltip.setStyle("-fx-font-size: 12px;");
		regexToggle.setTooltip(tooltip);

		// The mode is restored from preferences; refreshToggleStyle runs later on the FX thread,
		// and its null checks guard the controls it touches.
		regexMode = Pref.getInstance().isRegexFilter();
		refreshToggleStyle();


		filter.getChildren().add(regexToggle);
		HBox.setMargin(regexToggle, new Insets(0, 6, 0, 0));

		filterField = new TextField();
		Notification.setControlSize(filterField, 170, 28);
		filterField.setPromptText(Messages.get("Logs.filter_label") + "...");
		filterField.setStyle("-fx-text-fill: #ffffff;-fx-background-color: #313131;" +
				"  -fx-background-repeat: no-repeat;" +
				"  -fx-background-position: 5 5;" +
				"-fx-background-radius: 10;" +
				"-fx-padding: 0 10 0 10;" +
				"-fx-prompt-text-fill: derive(-fx-control-inner-background, -10%);");

		p.getChildren().add(filterField);
		// Every edit of the field reapplies the filter and starts a new filtering thread.
		filterField.textProperty().addListener((observable, oldValue, newValue) -> applyFilter(newValue));
		filter.getChildren().add(filterField);


		// Loading is deferred to the FX queue and then to a daemon thread, so reading the file
		// does not block the UI and the thread does not keep the JVM alive.
		Platform.runLater(() -> {
			System.err.println("init log");
			Thread t = new Thread(new LogLoadTask(this));
			t.setDaemon(true);
			t.start();
		});

	}

	/**
	 * Regex mode gets the lighter #5a5a5a background and a "(Regex)" prompt hint, and plain mode
	 * restores #313131 and the plain prompt; the work runs on the FX thread via runLater.
	 */
	private void refreshToggleStyle() {
		Platform.runLater(() -> {
			if (this.regexMode) {
				if (regexToggle != null)
					regexToggle.setStyle("-fx-background-color: #5a5a5a;" +
							"-fx-background-radius: 10;" +
							"-fx-text-fill: #ffffff; ");
				if (filterField != null) {
					filterField.setPromptText(Messages.get("Logs.filter_label") + " (Regex)...");
				}
			} else {
				if (regexToggle != null)
					regexToggle.setStyle("-fx-background-color: #313131;" +
							"-fx-background-radius: 10;" +
							"-fx-text-fill: #ffffff; ");
				if (filterField != null) {
					filterField.setPromptText(Messages.get("Logs.filter_label") + "...");
				}
			}
		});

	}

	/**
	 * Plain mode quotes the text, so "a(b" matches literally; in regex mode "a(b" throws and
	 * returns early, leaving filterText and filterPattern unchanged until the text compiles. The
	 * tail loop uses filterPattern only in regex mode, and plain mode there does a
	 * case-insensitive substring test.
	 */
	private void applyFilter(String filter) {
		Pattern compiled;
		try {
			compiled = Pattern.compile(regexMode ? filter : Pattern.quote(filter));
		} catch (PatternSyntaxException ex) {
			// incomplete expression: keep the current filter until it becomes valid
			return;
		}
		this.filterText = filter;

		filterPattern = compiled;

		// Each accepted filter starts a fresh daemon thread running FilteredLogLoadRunnable for
		// this screen.
		Thread t = new Thread(new FilteredLogLoadRunnable(this));
		t.setDaemon(true);
		t.start();
	}


	@Override
	public void dispose() {
		EventBusHolder.getBus().unregister(this);

		// The tail loop reads this flag at the start of each polling cycle, then logs that it
		// stopped and closes the file.
		tailing.set(false);

		logArea.clear();
		// After this, the tail thread's pending appendText fails inside its own try and is
		// ignored.
		logArea = null;
		this.getChildren().clear();
		super.dispose();
	}

	@Override
	public void onShow() {
	}

	@Subscribe
	public void onRefreshLogMsg(LogClearedEvent event) {
		logArea.clear();
	}

	/**
	 * Called by LogLoadUpdate once the initial text is shown; the daemon thread opens the file
	 * once and polls it about every 100 ms.
	 */
	public void startTailing() {
		tailThread = new Thread(() -> {
			Path logPath = Logger.logFile;

			try (RandomAccessFile raf = new RandomAccessFile(logPath.toFile(), "r")) {
				Logger.getInstance().log("System", "Starting tailing log file for the Logs View screen...");
				while (tailing.get()) {
					long length = raf.length();
					// A file shorter than readOffset was truncated, e.g. 5000 bytes read but now
					// 300 long, so reading restarts at the beginning.
					if (length < readOffset) readOffset = 0;
					if (length > readOffset) {
						raf.seek(readOffset);
						StringBuilder sb = new StringBuilder();
						// Lines are read only up to the length taken at the start of this cycle;
						// lines appended meanwhile wait for the next cycle.
						while (raf.getFilePointer() < length) {
							// readLine turns each byte into one char as Latin-1, and converting
							// back to ISO-8859-1 bytes recovers the raw bytes for UTF-8 decoding,
							// so the two bytes of "é" become one character again.
							String newLine = new String(raf.readLine().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);

							boolean skip = false;

							// check if we have to filter anything
							if (regexMode) {
								// With a non-blank regex filter a line is kept only if
								// filterPattern finds a match in it, and any exception keeps the
								// line.
								try {
									if (!filterText.isBlank()) {
										if (matchesFilter(newLine)) {
											skip = false;
										} else {
											skip = true;
										}
									}
								} catch (Exception ex) {
									skip = false;
								}
							} else if (!filterText.isBlank() && !newLine.toLowerCase().contains(filterText.toLowerCase())) {
								// Plain mode keeps lines containing the filter text in any case:
								// filter "warn" keeps "[WARN] disk".
								skip = true;
							}
							if (!skip) {
								sb.append(newLine).append("\n");
							}
						}

						// The kept lines of one cycle are appended in a single FX-thread call.
						String r = sb.toString();
						Platform.runLater(() -> {
							try {
								logArea.appendText(r);
							} catch (Exception ex) {
								// ignore
							}
						});
						DesktopUtils.sleep(100);

						// The offset moves past every line read, kept or skipped, so a filter
						// change never makes the tail re-read older lines.
						readOffset = raf.getFilePointer();
					}
					DesktopUtils.sleep(100);
				}
				Logger.getInstance().log("System", "Stopped tailing log file for the Logs View screen.");

			} catch (IOException ex) {
				// An I/O error ends the tail thread, and nothing here starts it again.
				ex.printStackTrace();
			}
		});
		tailThread.setDaemon(true);
		tailThread.start();
	}

	/**
	 * find matches anywhere in the line, so the regex "ERR" keeps "[ERROR] x" without needing .*
	 * around it.
	 */
	private boolean matchesFilter(String newLine) {
		Matcher m = filterPattern.matcher(newLine);
		return m.find();
	}


}
