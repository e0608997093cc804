/*
 * Reports whether any process the JVM can see has a command path containing the given text,
 * stopping at the first match.
 */
package app.core.process;

import java.util.Optional;

public class ProcessChecker {
    public static boolean isProcessRunning(String processName) {
        Optional<ProcessHandle> p = ProcessHandle.allProcesses()
                .filter(ph -> ph.info().command().orElse("").contains(processName))
                .findFirst();
        return p.isPresent();
    }

    public ProcessChecker(String processName) {}
}
