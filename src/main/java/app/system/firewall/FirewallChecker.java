/*
 * On Windows only, a daemon thread lists the inbound firewall rules with netsh and searches their
 * text for a fixed name. If the name is missing it logs a warning and shows a warning dialog that
 * includes the configured port. On other systems it returns at once.
 */
package app.system.firewall;

import app.core.dialogs.AlertHelper;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.state.SystemTrayHelper;

import java.io.IOException;
import java.util.Locale;

public final class FirewallChecker extends Thread {

	public FirewallChecker() {
		setDaemon(true);
	}

	@Override
	public void run() {
		if (!SystemTrayHelper.isWindows()) {
			return;
		}
		try {
			Process process = new ProcessBuilder("netsh", "advfirewall", "firewall", "show", "rule", "name=all", "dir=in").redirectErrorStream(true).start();
			// The output is read to its end before waitFor, so the process cannot stall on a full
			// pipe. Error output is merged in, and the text is lowercased so the search ignores
			// case.
			String rules = new String(process.getInputStream().readAllBytes()).toLowerCase(Locale.ROOT);
			process.waitFor();
			if (rules.contains("touch portal")) {
				Logger.getInstance().log("Initializing TP", "Firewall rule for Touch Portal found");
				return;
			}
			Logger.getInstance().warn("Initializing TP", "No firewall rule for Touch Portal found");
			AlertHelper.showWarning(Messages.get("Firewall.title"), Messages.get("Firewall.msg_no_rule", String.valueOf(Pref.getInstance().getPort())));
		} catch (IOException e) {
			// A failure is only logged, so the user sees no warning in that case.
			Logger.getInstance().error("Initializing TP", "Could not check the firewall: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
