/*
 * Detects the host operating system from the os.name property and builds the tray icon with its
 * popup menu. addTrayIcon picks an icon image by platform, wires Open, Restart, Exit and a
 * double-click to events posted on the shared EventBus, and adds the icon to the system tray.
 * Restart is offered only on Windows and relaunches the path from AppSettings2 before ending the
 * JVM. An instance separately holds a list of integers through setValues and getValues.
 */
package app.state;

import app.apple.actions.events.PreRestartEvent;
import app.core.MainJavaFXApp;
import app.core.dialogs.AlertHelper;
import app.core.events.ExitEvent;
import app.core.events.MaximizeEvent;
import app.core.events.RestoreStageEvent;
import app.core.logging.Logger;
import app.lifecycle.AppLifecycle;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javafx.application.Platform;

public class SystemTrayHelper {

    private  ArrayList<Integer> values = new ArrayList<>();

    /**
     * Matching is case-sensitive here and in isWindows, while isLinux lowercases first; a name
     * without the substring yields false.
     */
    public final static boolean isMac()
    {
        String os = System.getProperty("os.name");
        return os.contains("Mac");
    }

    public final static boolean isWindows()
    {
        String os = System.getProperty("os.name");
        return os.contains("Win");
    }

    /**
     * Any name containing nix, nux or aix after lowercasing counts as true.
     */
    public final static boolean isLinux()
    {
        String os = System.getProperty("os.name").toLowerCase();
        return (os.contains("nix") || os.contains("nux") || os.contains("aix"));
    }

    /**
     * Runs wmic through cmd.exe, reads its output to end of stream, and returns the first trimmed
     * line containing "windows" in any case, e.g. "  Windows 11 Pro " gives "Windows 11 Pro". It
     * falls back to "Windows" when starting the command fails, fewer than two lines come back, or
     * no line matches.
     */
    public static String getWindowsVersion() {
        try {
            // Run the 'wmic os get caption' command to get the OS name
            ProcessBuilder processBuilder = new ProcessBuilder("cmd.exe", "/c", "wmic os get caption");
            Process process = processBuilder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;

            // Read the command output
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
            reader.close();

            // Parse the output to find the Windows version
            String[] lines = output.toString().split("\n");
            // Fewer than two lines only print a message; otherwise every line, header included, is
            // scanned.
            if (lines.length >= 2) {
                for (String caption : lines) {
                    if (caption.toLowerCase().contains("windows")) {
                        return caption.trim();
                    }
                }
            } else {
                System.out.println("Unable to determine Windows version.");
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Error running 'wmic os get caption' command.");
        }
        return "Windows";
    }

    /**
     * Returns early, adding nothing, when the platform has no system tray. Menu and mouse handlers
     * run on the AWT event thread and reach the rest of the application through EventBus posts,
     * except Restart, which also shuts the process down itself.
     */
    public static void addTrayIcon() {

        if (!SystemTray.isSupported()) {
            System.out.println("SystemTray is not supported");
            return;
        }

        final PopupMenu popup = new PopupMenu();

        Image trayIconImage = null;

        // When isMac is true a grey image scaled to 128 by 128 is used; otherwise another resource
        // is loaded unscaled, and a missing resource is logged and leaves the image null.
        if(SystemTrayHelper.isMac()){
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            URL imageFile = classLoader.getResource("resources/placeholder_grey.png");
            trayIconImage = Toolkit.getDefaultToolkit().getImage(imageFile).getScaledInstance(128, 128, Image.SCALE_DEFAULT);
        } else {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            URL imageFile = classLoader.getResource("resources/androidicon_16.png");
            if(imageFile != null) {
                trayIconImage = Toolkit.getDefaultToolkit().getImage(imageFile);
            } else {
                Logger.getInstance().error("System", "Loading System Tray icon: cannot load icon");
            }
        }

        final TrayIcon trayIcon = new TrayIcon(trayIconImage);

        trayIcon.setToolTip("Touch Portal " + MainJavaFXApp.versionInfo.getVersion());

        final SystemTray tray = SystemTray.getSystemTray();

        MenuItem openItem = new MenuItem("Open");

        openItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                EventBusHolder.getBus().post(new RestoreStageEvent());
            }
        });

        MenuItem restartItem = new MenuItem("Restart");

        restartItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Guava's EventBus delivers on the posting thread, so PreRestartEvent and
                // MaximizeEvent subscribers finish before the lifecycle is stopped below.
                if(SystemTrayHelper.isMac()) {
                    EventBusHolder.getBus().post(new PreRestartEvent());
                }
                EventBusHolder.getBus().post(new MaximizeEvent());

                Logger.getInstance().log("System", "Restarting TP...");

                String execLocation = AppSettings2.getInstance().getPath();
                Logger.getInstance().log("System", "Exe Location: " + execLocation);

                // A blank path stops the restart before anything is shut down, so the app keeps
                // running after the alert.
                if(AppSettings2.getInstance().getPath().isBlank()){
                    AlertHelper.showAlert("Error: could not restart, please close and start manually");
                    return;
                } else {
                    AppLifecycle.getInstance().stop();
                    AppLifecycle.getInstance().dispose();

                    try {
                        Logger.getInstance()
                                .log("System", "Restarting : " + execLocation);
                        // A launch failure is only logged; the exits below run either way, so a
                        // failed launch still ends this process.
                        ProcessBuilder pb = new ProcessBuilder(DesktopUtils.buildCommand(execLocation, "", new String[0]));
                        pb.start();
                    } catch (IOException f) {
                        Logger.getInstance().log("System", "Restarting failed (IO): " + f.getMessage());
                    } catch (Exception c) {
                        Logger.getInstance().log("System", "Restarting failed (General): " + c.getMessage());
                    }

                    Logger.getInstance().log("System", "Closing Framework.");
                    // Platform.exit ends the JavaFX toolkit, then System.exit(0) ends the JVM,
                    // including the AWT threads that the tray icon keeps alive.
                    Platform.exit();
                    Logger.getInstance().log("System", "Exit own process");
                    System.exit(0);
                }
            }
        });

        MenuItem exitItem = new MenuItem("Exit");

        exitItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Logger.getInstance().log("System", "Signalling all internal processes Touch Portal is closing.");
                // Exit only posts MaximizeEvent and then ExitEvent; the handler ends nothing
                // itself, so shutdown depends on ExitEvent subscribers.
                EventBusHolder.getBus().post(new MaximizeEvent());
                Logger.getInstance().log("System", "Closing Touch Portal gracefully");


                EventBusHolder.getBus().post(new ExitEvent());

            }
        });

        popup.add(openItem);
        // Restart is added only on Windows; the separator always sits directly above Exit.
        if(SystemTrayHelper.isWindows()){
            popup.add(restartItem);
        }
        popup.addSeparator();
        popup.add(exitItem);

        trayIcon.setPopupMenu(popup);

        trayIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a click reported with count exactly 2 posts RestoreStageEvent; single and
                // triple clicks do nothing.
                if (e.getClickCount() == 2) {
                    EventBusHolder.getBus().post(new RestoreStageEvent());
                }
            }
        });

        try {
            // If the tray rejects the icon the failure is only printed and the method returns
            // normally.
            tray.add(trayIcon);
        } catch (AWTException e) {
            System.out.println("TrayIcon could not be added.");
        }
    }

    /**
     * Copies the elements into the existing list rather than keeping the caller's list. Passing
     * the list from getValues empties it, because clear runs before the loop reads that same
     * object; a null argument throws after the list is already cleared.
     */
    public void setValues(ArrayList<Integer> values) {
        this.values.clear();
        for(Integer i: values){
            this.values.add(i);
        }
    }

    /**
     * Returns the live internal list, so a caller's changes show up in later calls.
     */
    public ArrayList<Integer> getValues() {
        return this.values;
    }
}
