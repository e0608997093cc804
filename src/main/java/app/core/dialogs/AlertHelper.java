/*
 * Gathers static helpers beside a small key-code value type. An instance pairs a byte code, a name
 * and a flags value, serializes to "code;flags;name" and looks up a mac code in one of two
 * 256-entry tables. The static side does several jobs: it shows info, warning, error and
 * confirmation dialogs on the JavaFX thread and loads bundled fonts once. It also runs
 * AppleScript, computes nesting levels for an action list, opens action editors, fills plugin
 * actions from positional arrays, copies actions to the NoticeBuffer and writes a Markdown list of
 * action docs.
 */
package app.core.dialogs;

import app.action.http.AddHttpGetActionStage;
import app.actions.LoopEndNode;
import app.core.actions.Action;
import app.core.actions.model.events.RedrawActionsEvent;
import app.core.logging.Logger;
import app.core.theme.ThemeManager;
import app.core.utilities.NoticeBuffer;
import app.custom.ConfigurableAction;
import app.custom.ParameterizedAction;
import app.design.canvas.items.actions.ColorAction;
import app.design.canvas.items.actions.ImageAction;
import app.event.state.ConditionAction;
import app.frames.Messages;
import app.logic.control.blocks.ClickAction;
import app.logic.control.blocks.EndBlockNode;
import app.logic.control.blocks.EndIfBlockMarker;
import app.logic.control.blocks.IfBlockMarker;
import app.logic.control.blocks.IfBlockNode;
import app.logic.control.blocks.IfConditionNode;
import app.logic.loops.nodes.LoopStartNode;
import app.modules.actions.file.ConditionNode;
import app.modules.actions.file.IfFileAction;
import app.quadavik.model.Faq;
import app.quadavik.model.Param;
import app.quadavik.model.QuadaVik;
import app.state.EventBusHolder;
import app.state.Notification;
import app.state.SystemTrayHelper;
import app.touchobject.frame.ScriptAction;
import app.touchobject.frame.SeparatorBlock;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Pair;

public final class AlertHelper {
	private static final String[] FONTS = {"Roboto-Regular.ttf", "Roboto-Bold.ttf", "Oswald-Regular.ttf"};

	/**
	 * Looked up by getMacCode with code & 0xFF as the index; table builds it from key/value pairs,
	 * and every index not listed holds -1.
	 */
	private static final int[] MAC_BY_VK = table(
			0x1B, 0x35, 0x41, 0x00, 0x42, 0x0B, 0x43, 0x08, 0x44, 0x02, 0x45, 0x0E, 0x46, 0x03, 0x47, 0x05, 0x48, 0x04,
			0x49, 0x22, 0x4A, 0x26, 0x4B, 0x28, 0x4C, 0x25, 0x4D, 0x2E, 0x4E, 0x2D, 0x4F, 0x1F, 0x50, 0x23, 0x51, 0x0C,
			0x52, 0x0F, 0x53, 0x01, 0x54, 0x11, 0x55, 0x20, 0x56, 0x09, 0x57, 0x0D, 0x58, 0x07, 0x59, 0x10, 0x5A, 0x06,
			0x30, 0x1D, 0x31, 0x12, 0x32, 0x13, 0x33, 0x14, 0x34, 0x15, 0x35, 0x17, 0x36, 0x16, 0x37, 0x1A, 0x38, 0x1C,
			0x39, 0x19, 0x70, 0x7A, 0x71, 0x78, 0x72, 0x63, 0x73, 0x76, 0x74, 0x60, 0x75, 0x61, 0x76, 0x62, 0x77, 0x64,
			0x78, 0x65, 0x79, 0x6D, 0x7A, 0x67, 0x7B, 0x6F, 0x7C, 0x69, 0x7D, 0x6B, 0x7E, 0x71, 0x7F, 0x6A, 0x80, 0x40,
			0x81, 0x4F, 0x82, 0x50, 0x83, 0x5A, 0x26, 0x7E, 0x25, 0x7B, 0x27, 0x7C, 0x28, 0x7D, 0x08, 0x33, 0x09, 0x30,
			0x0C, 0x47, 0x0D, 0x24, 0x10, 0x38, 0xA0, 0x38, 0xA1, 0x3C, 0x11, 0x3B, 0xA2, 0x3B, 0xA3, 0x3E, 0x12, 0x3A,
			0xA5, 0x3D, 0x14, 0x39, 0x20, 0x31, 0x21, 0x74, 0x22, 0x79, 0x23, 0x77, 0x24, 0x73, 0x2D, 0x72, 0x2E, 0x75,
			0x2F, 0x72, 0x5B, 0x37, 0x5C, 0x36, 0x60, 0x52, 0x61, 0x53, 0x62, 0x54, 0x63, 0x55, 0x64, 0x56, 0x65, 0x57,
			0x66, 0x58, 0x67, 0x59, 0x68, 0x5B, 0x69, 0x5C, 0x6A, 0x43, 0x6B, 0x45, 0x6D, 0x4E, 0x6E, 0x41, 0x6F, 0x4B,
			0xBA, 0x29, 0xBB, 0x18, 0xBC, 0x2B, 0xBD, 0x1B, 0xBE, 0x2F, 0xBF, 0x2C, 0xC0, 0x32, 0xDB, 0x21, 0xDC, 0x2A,
			0xDD, 0x1E, 0xDE, 0x27, 0xE2, 0x0A);

	/**
	 * Used instead of MAC_BY_VK when flags is 3; it has the same layout, with -1 for indexes not
	 * listed.
	 */
	private static final int[] MAC_BY_SCANCODE = table(
			0x02, 0x12, 0x03, 0x13, 0x04, 0x14, 0x05, 0x15, 0x06, 0x17, 0x07, 0x16, 0x08, 0x1A, 0x09, 0x1C, 0x0A, 0x19,
			0x0B, 0x1D, 0x0C, 0x1B, 0x0D, 0x18, 0x1A, 0x21, 0x1B, 0x1E, 0x27, 0x29, 0x28, 0x27, 0x29, 0x32, 0x2B, 0x2A,
			0x33, 0x2B, 0x35, 0x2C, 0x56, 0x0A);

	/**
	 * Read and set only inside the synchronized initFonts, so the font files are read at most once
	 * per JVM.
	 */
	private static boolean fontsLoaded = false;

	private final byte code;
	private final String name;
	private final int flags;

	public AlertHelper(byte code, String name) {
		this(code, name, 0);
	}

	public AlertHelper(byte code, String name, int flags) {
		this.code = code;
		this.name = name;
		this.flags = flags;
	}

	public final byte getCode() {
		return code;
	}

	public final String getName() {
		return name;
	}

	public final int getFlags() {
		return flags;
	}

	/**
	 * Masks the byte to 0..255 before indexing, so a code stored as -96 reads entry 160, and an
	 * unlisted code yields -1. The check for flags 1 with code 0x0D overrides the table for that
	 * one combination only.
	 */
	public final int getMacCode() {
		if (flags == 3) {
			return MAC_BY_SCANCODE[code & 0xFF];
		}
		if (flags == 1 && code == 0x0D) {
			return 0x4C;
		}
		return MAC_BY_VK[code & 0xFF];
	}

	@Override
	public final String toString() {
		// Writes the code unsigned so fromString can parse it back: code (byte) 160, flags 1 and
		// name Foo give "160;1;Foo".
		return (code & 0xFF) + ";" + flags + ";" + name;
	}

	/**
	 * The split limit of 3 keeps any ';' inside the name, so "13;0;a;b" yields the name "a;b". The
	 * cast wraps values above 127 to negative bytes, which toString undoes. Fewer than three parts
	 * or a non-numeric field throws.
	 */
	public static AlertHelper fromString(String value) {
		String[] parts = value.split(";", 3);
		return new AlertHelper((byte) Integer.parseInt(parts[0]), parts[2], Integer.parseInt(parts[1]));
	}

	/**
	 * Arguments alternate key and value, and a later pair with the same key overwrites an earlier
	 * one. A key outside 0..255 or an odd argument count throws while the class initializes.
	 */
	private static int[] table(int... pairs) {
		int[] codes = new int[256];
		Arrays.fill(codes, -1);
		for (int i = 0; i < pairs.length; i += 2) {
			codes[pairs[i]] = pairs[i + 1];
		}
		return codes;
	}

	/**
	 * On the FX thread the task runs before this returns; from any other thread it is queued and
	 * this returns at once.
	 */
	private static void runOnFxThread(Runnable task) {
		if (Platform.isFxApplicationThread()) {
			task.run();
		} else {
			Platform.runLater(task);
		}
	}

	public static void showAlert(String message) {
		showAlert(Messages.get("General_msg_info_title"), message);
	}

	public static void show(String message) {
		showAlert(message);
	}

	public static void showInfo(String message) {
		showAlert(message);
	}

	public static void showMessage(String message) {
		showAlert(message);
	}

	public static void showFatal(String message) {
		runOnFxThread(new FatalAlertTask(message));
	}

	public static void showAlert(String title, String message) {
		runOnFxThread(() -> new InfoAlert(title, message).showCentered());
	}

	public static void showMessage(String title, String message) {
		showAlert(title, message);
	}

	/**
	 * Uses showAndWait rather than showCentered; called off the FX thread it is still only queued,
	 * so that caller never waits.
	 */
	public static void showAlert(String title, String message, double x, double y, double width, double height) {
		runOnFxThread(() -> new InfoAlert(title, message, x, y, width, height).showAndWait());
	}

	public static void showWarning(String title, String message) {
		runOnFxThread(() -> {
			InfoAlert alert = new InfoAlert(title, message);
			alert.setAlertType(AlertType.WARNING);
			alert.showCentered();
		});
	}

	public static void showError(String message) {
		showError(Messages.get("Global.error"), message);
	}

	public static void showError(String header, String message) {
		runOnFxThread(new ErrorAlertTask(header, message));
	}

	/**
	 * On the FX thread the dialog is asked directly. From any other thread it is posted to the FX
	 * thread and the caller blocks on the FutureTask until it is answered. An interruption or an
	 * exception inside the dialog is logged and counted as a refusal.
	 */
	public static boolean confirm(String message) {
		if (Platform.isFxApplicationThread()) {
			return new ConfirmAlert(message).confirm();
		}
		FutureTask<Boolean> task = new FutureTask<>(() -> new ConfirmAlert(message).confirm());
		Platform.runLater(task);
		try {
			return task.get();
		} catch (InterruptedException | ExecutionException e) {
			Logger.getInstance().logError("Dialogs", "Could not ask for confirmation: " + e.getMessage());
			return false;
		}
	}

	public static boolean showConfirm(String message) {
		return confirm(message);
	}

	public static void prepareStage(Stage stage) {
		stage.setTitle("Touch Portal");
		initFonts(stage);
	}

	/**
	 * A missing resource or a failed load is only logged, and the flag is still set, so failures
	 * are not retried.
	 */
	public static synchronized void initFonts(Stage stage) {
		if (fontsLoaded) {
			return;
		}
		for (String font : FONTS) {
			URL url = AlertHelper.class.getResource("/fonts/" + font);
			if (url == null || Font.loadFont(url.toExternalForm(), 13) == null) {
				Logger.getInstance().logError("Fonts", "Could not load font " + font);
			}
		}
		fontsLoaded = true;
	}

	/**
	 * Stderr is merged into stdout and read fully before waitFor, so a script with a lot of output
	 * cannot stall on a full pipe. Returns true whenever the process ran, even with a non-zero
	 * exit, which is only logged. Returns false if it could not be started or read, or if the wait
	 * was interrupted; in that last case the interrupt flag is restored.
	 */
	public static boolean runAppleScript(String script) {
		try {
			Process process = new ProcessBuilder("osascript", "-e", script).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (process.waitFor() != 0) {
				Logger.getInstance().logError("AppleScript", "Script failed: " + output);
			}
			return true;
		} catch (IOException e) {
			Logger.getInstance().logError("AppleScript", "Could not run AppleScript: " + e.getMessage());
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public static String listToString(ArrayList<String> list) {
		return String.join(", ", list);
	}

	/**
	 * Keeps a stack of level values. Openers hand their layout the stack as it stands and then
	 * push (0, 6 for IfFileAction, 4 for LoopStartNode). Closers pop before handing it over,
	 * ClickAction pops, hands it over and pushes 0, and plain actions just receive it. For
	 * [IfConditionNode, A, EndIfBlockMarker] the stack passed is [], then [0], then []. A layout
	 * is added for every action, so layouts line up with actions index for index.
	 */
	public static ArrayList<SystemTrayHelper> buildLayouts(ArrayList<Action> actions) {
		ArrayList<SystemTrayHelper> layouts = new ArrayList<>();
		ArrayList<Integer> levels = new ArrayList<>();

		for (int i = 0; i < actions.size(); i++) {
			Action action = actions.get(i);
			SystemTrayHelper layout = new SystemTrayHelper();
			layouts.add(layout);

			if (action instanceof IfConditionNode || action instanceof IfBlockNode || action instanceof EndBlockNode) {
				layout.setValues(levels);
				levels.add(0);
			} else if (action instanceof IfFileAction) {
				layout.setValues(levels);
				levels.add(6);
			} else if (action instanceof LoopStartNode) {
				layout.setValues(levels);
				levels.add(4);
			} else if (action instanceof EndIfBlockMarker || action instanceof ConditionNode || action instanceof IfBlockMarker || action instanceof LoopEndNode) {
				popLevel(levels);
				layout.setValues(levels);
			} else if (action instanceof ClickAction) {
				popLevel(levels);
				layout.setValues(levels);
				levels.add(0);
			} else if (action instanceof SeparatorBlock && i + 1 < actions.size() && actions.get(i + 1).isSectionStart()) {
				popLevel(levels);
			} else if (action.isSectionStart()) {
				popLevel(levels);
				if (!(action instanceof ConditionAction) && !(action instanceof ColorAction) && !(action instanceof ScriptAction) && !(action instanceof ImageAction)) {
					levels.add(0);
				}
			} else {
				layout.setValues(levels);
			}
		}

		return layouts;
	}

	public static ArrayList<SystemTrayHelper> collectErrors(ArrayList<Action> actions) {
		return buildLayouts(actions);
	}

	/**
	 * Ignores an empty stack, so an unmatched closer leaves the levels empty instead of throwing.
	 */
	private static void popLevel(ArrayList<Integer> levels) {
		if (levels.size() > 0) {
			levels.remove(levels.size() - 1);
		}
	}

	/**
	 * Does nothing for a null or non-editable action. HTTP_ types get their own window-modal
	 * dialog. Other actions need a pane, built through buildView when absent, and are dropped if
	 * buildView returns null. The pane goes into an undecorated window-modal stage with a
	 * close-box title bar and the current theme style, and a RedrawActionsEvent is posted on the
	 * shared bus once that stage is hidden.
	 */
	public static void openEditor(Action action, Stage owner) {
		if (action == null || !action.isEditable()) {
			return;
		}
		if (action.getType().startsWith("HTTP_")) {
			AddHttpGetActionStage dialog = new AddHttpGetActionStage(owner, new Object[] {action});
			dialog.initOwner(owner);
			dialog.initModality(Modality.WINDOW_MODAL);
			dialog.show();
			return;
		}
		if (action.getPane() == null && action.buildView(10, 2, 2, 10, 10) == null) {
			return;
		}

		Stage editor = new Stage(StageStyle.UNDECORATED);
		editor.initOwner(owner);
		editor.initModality(Modality.WINDOW_MODAL);
		prepareStage(editor);

		BorderPane content = new BorderPane(action.getPane());
		content.setTop(Notification.createTitleBarWithCloseBox(editor, action.getTypeName()));
		StackPane root = new StackPane(content);
		Notification.applyStylesheets(root, editor);
		root.setStyle(ThemeManager.getInstance().getStyle());

		editor.setScene(new Scene(root));
		editor.setOnHidden(e -> EventBusHolder.getBus().post(new RedrawActionsEvent()));
		editor.show();
	}

	/**
	 * Indexes 0 to 8 must be present and hold the cast types, or an exception escapes. Indexes 9
	 * to 13 are optional: a missing or null entry skips its setter, except hold, which is then set
	 * to false. Properties are applied last, in list order.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static void applyParameters(ParameterizedAction action, Object[] args, ArrayList<Pair<String, Object>> properties) {
		action.setId((String) args[0]);
		action.setPluginId((String) args[1]);
		action.setCategoryId((String) args[2]);
		action.setName((String) args[3]);
		action.setKind((Integer) args[4]);
		action.setFormat((String) args[5]);
		action.setPrimaryColor((Color) args[6]);
		action.setSecondaryColor((Color) args[7]);
		action.setLineCount((Integer) args[8]);
		action.setHasHold(args.length > 9 && args[9] != null && (Boolean) args[9]);
		if (args.length > 10 && args[10] != null) {
			action.setDescription((String) args[10]);
		}
		if (args.length > 11 && args[11] != null) {
			action.setDataList((ArrayList) args[11]);
		}
		if (args.length > 12 && args[12] != null) {
			action.setExtraList((ArrayList) args[12]);
		}
		if (args.length > 13 && args[13] != null) {
			action.setSubCategory((String) args[13]);
		}
		if (properties != null) {
			for (Pair<String, Object> property : properties) {
				action.setProperty(property.getKey(), property.getValue());
			}
		}
	}

	/**
	 * All seven indexes are required, and the order differs from applyParameters: the plugin id is
	 * at 0 and the id at 1.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static void applyConfiguration(ConfigurableAction action, Object[] args) {
		action.setPluginId((String) args[0]);
		action.setId((String) args[1]);
		action.setKind((Integer) args[2]);
		action.setName((String) args[3]);
		action.setFormat((String) args[4]);
		action.setDataList((ArrayList) args[5]);
		action.setDescription((String) args[6]);
	}

	/**
	 * Replaces the buffer's contents with one serialized entry per action, in list order; an empty
	 * list just clears it.
	 */
	public static void copyAll(ArrayList<Action> actions) {
		NoticeBuffer.getInstance().clearMessages();
		for (Action action : actions) {
			NoticeBuffer.getInstance().addMessage(action.serialize());
		}
	}

	/**
	 * Parses every .java file under src in the working directory and keeps the non-null results.
	 * It sorts them by natural order (null comparator) and overwrites action-docs.md there. Title,
	 * category, type and version lines are always written, while optional fields go through
	 * appendLine. Success and IOExceptions are each both logged and shown in a dialog.
	 */
	public static void generateActionDocs() {
		File sources = new File(System.getProperty("user.dir"), "src");
		File target = new File(System.getProperty("user.dir"), "action-docs.md");
		ArrayList<QuadaVik> docs = new ArrayList<>();

		try (Stream<Path> files = Files.walk(sources.toPath())) {
			files.filter(path -> path.toString().endsWith(".java")).forEach(path -> {
				QuadaVik doc = QuadaVik.parse(path.toFile());
				if (doc != null) {
					docs.add(doc);
				}
			});
			docs.sort(null);

			StringBuilder md = new StringBuilder("# Actions\n");
			for (QuadaVik doc : docs) {
				md.append("\n## ").append(doc.getTitle()).append("\n\n");
				md.append("- Category: ").append(doc.getCategory()).append('\n');
				md.append("- Type: ").append(String.join(", ", doc.getTypes())).append('\n');
				md.append("- Since version: ").append(doc.getAppVersion()).append('\n');
				appendLine(md, "- Link tag: ", doc.getLinkTag());
				appendLine(md, "- Image: ", doc.getImage());
				appendLine(md, "- Guide: ", doc.getGuide());
				appendLine(md, "\n", doc.getDescription());
				appendLine(md, "\nDescription file: ", doc.getDescriptionFile());
				for (Param param : doc.getParams()) {
					md.append("- Parameter {").append(param.getType()).append("} ").append(param.getDescription());
					if (!param.getOptions().isEmpty()) {
						md.append(" (").append(String.join(", ", param.getOptions())).append(')');
					}
					md.append('\n');
				}
				doc.getNotes().forEach(note -> appendLine(md, "- Note: ", note));
				doc.getRequires().forEach(require -> appendLine(md, "- Requires: ", require));
				for (Faq faq : doc.getFaqs()) {
					appendLine(md, "- FAQ: ", faq.getText());
				}
			}

			Files.writeString(target.toPath(), md, StandardCharsets.UTF_8);
			Logger.getInstance().log("Docs", "Generated documentation of " + docs.size() + " actions in " + target.getAbsolutePath());
			showAlert("Generated documentation of " + docs.size() + " actions in " + target.getAbsolutePath());
		} catch (IOException e) {
			Logger.getInstance().logError("Docs", "Could not generate action docs: " + e.getMessage());
			showError("Could not generate action docs: " + e.getMessage());
		}
	}

	/**
	 * Skips null and empty values, so absent fields leave no empty bullet.
	 */
	private static void appendLine(StringBuilder md, String prefix, String value) {
		if (value != null && !value.isEmpty()) {
			md.append(prefix).append(value).append('\n');
		}
	}
}
