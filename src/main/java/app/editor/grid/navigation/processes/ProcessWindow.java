/*
 * Opens a window that lists the executable file names of running processes, sorted and
 * de-duplicated ignoring case. Processes whose command cannot be read are skipped. The static open
 * flag is set when a window is built and cleared when one is hidden. That flag is shared by all
 * instances, so it only shows whether the most recent change was an open or a hide.
 */
package app.editor.grid.navigation.processes;

import app.frames.Messages;
import app.state.Notification;

import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.Scene;
import javafx.scene.control.ListView;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public final class ProcessWindow extends Stage {
	public static final AtomicBoolean open = new AtomicBoolean(false);

	public ProcessWindow() {
		setTitle(Messages.getString("AutoNavigation.show_processes_button_label"));
		TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		ProcessHandle.allProcesses().forEach(process -> process.info().command()
				.ifPresent(command -> names.add(Paths.get(command).getFileName().toString())));
		ListView<String> list = new ListView<>();
		list.getItems().setAll(names);
		StackPane root = new StackPane(list);
		Notification.applyStylesheets(root, this);
		setScene(new Scene(root, 700, 400));
		open.set(true);
		setOnHidden(e -> open.set(false));
	}
}
