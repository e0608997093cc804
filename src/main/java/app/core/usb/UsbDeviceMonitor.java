/*
 * A background thread polls adb every ten seconds for attached Android devices and, for each one
 * in the ready "device" state, asks adb to reverse-map the device's TCP port to the same port on
 * this machine. run reloads the port from preferences at the start of each pass. listDevices turns
 * the "adb devices" output into serial/state pairs, and reverseTcpPort uses the port field for
 * each ready serial. Devices in other states are only logged, and the polling loop has no exit.
 */
package app.core.usb;

import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.state.SystemTrayHelper;
import app.state.DesktopUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import javafx.util.Pair;

public final class UsbDeviceMonitor extends Thread {
    /**
     * Holds 13145 until the first pass, then whatever run last read from preferences;
     * reverseTcpPort reads it, so a changed preference applies from the next pass on.
     */
    private int port;

    public UsbDeviceMonitor() {
        new ArrayList<>();
        this.port = 13145;
    }

    @Override
    public final void run() {
        while (true) {
            // Refreshed before any reverse call in this pass, so every device in one pass is
            // mapped to the same port.
            this.port = Pref.getInstance().getPort();
            final ArrayList<Pair<String, String>> listDevices = listDevices();
            if (listDevices.size() > 0) {
                final Iterator<Pair<String, String>> iterator = listDevices.iterator();
                while (iterator.hasNext()) {
                    final Pair entry = iterator.next();
                    // Dispatches on adb's state column, lowercased; "device" is mapped,
                    // "unauthorized" gets a hint, and any other state is logged as unknown.
                    switch (((String)entry.getValue()).toLowerCase()) {
                        default: {
                            Logger.getInstance().info("USB Connection", "An Unknown error occured: " + (String)entry.getValue());
                            break;
                        }
                        case "device": {
                            reverseTcpPort((String)entry.getKey());
                            break;
                        }
                        case "unauthorized": {
                            Logger.getInstance().info("USB Connection", "An Unauthorized device is connected. Enable USB Debugging on your device to make this an authorized device. Only authorized devices can be used for communication.");
                            break;
                        }
                    }
                }
            }
            // Each pass re-requests the mapping for every ready device, so a device that
            // reconnects is mapped again within one cycle.
            DesktopUtils.sleep(10000L);
        }
    }

    /**
     * Runs "adb devices" in the user's home directory and keeps only stdout lines containing a
     * tab, so a line such as "emulator-5554\tdevice" becomes the pair ("emulator-5554", "device").
     * On IOException it returns the pairs parsed so far, possibly none.
     */
    private static ArrayList<Pair<String, String>> listDevices() {
        final ArrayList<Pair<String, String>> list = new ArrayList<>();
        final ProcessBuilder processBuilder = new ProcessBuilder(new String[0]);
        if (SystemTrayHelper.isWindows()) {
            processBuilder.command(new String[]{"cmd.exe", "/c", "adb.exe", "devices"});
        }
        processBuilder.directory(new File(System.getProperty("user.home")));
        while (true) {
            try {
                final Process start = processBuilder.start();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(start.getInputStream()));
                while (true) {
                    final String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    final String[] split = line.split("\\t");
                    if (split.length > 1) {
                        list.add(new Pair<>(split[0], split[1]));
                    }
                }
                bufferedReader.close();
                // Stderr is read only after stdout reaches end of stream; its lines are logged and
                // do not change the returned list.
                bufferedReader = new BufferedReader(new InputStreamReader(start.getErrorStream()));
                while (true) {
                    final String line2 = bufferedReader.readLine();
                    if (line2 == null) {
                        break;
                    }
                    Logger.getInstance().error("USB Connection", "ADB List Devices (error): " + line2);
                }
                bufferedReader.close();
                return list;
            }
            catch (IOException ex) {
                Logger.getInstance().error("USB Connection", "ADB Devices: " + ex.getMessage());
                return list;
            }
        }
    }

    // Maps the device's TCP port to the same local port via "adb reverse"; false if adb reported anything unexpected.
    private boolean reverseTcpPort(final String str) {
        final ProcessBuilder processBuilder = new ProcessBuilder(new String[0]);
        if (SystemTrayHelper.isWindows()) {
            processBuilder.command(new String[]{"cmd.exe", "/c", "adb.exe", "-s", str, "reverse", "tcp:" + this.port, "tcp:" + this.port});
        }
        processBuilder.directory(new File(System.getProperty("user.home")));
        while (true) {
            boolean b2 = true;
            boolean b3;
            try {
                final Process start = processBuilder.start();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(start.getInputStream()));
                while (true) {
                    final String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Success needs every stdout line to equal the port as text; with port 13145
                    // only "13145" passes, and empty output also leaves the flag true.
                    if (!line.equals(this.port + "")) {
                        b2 = false;
                    }
                }
                bufferedReader.close();
                bufferedReader = new BufferedReader(new InputStreamReader(start.getErrorStream()));
                while (true) {
                    final String line2 = bufferedReader.readLine();
                    if (line2 == null) {
                        break;
                    }
                    // Any stderr line, even a blank one, clears the flag, but only non-blank lines
                    // are logged.
                    if (!line2.isBlank()) {
                        Logger.getInstance().error("USB Connection", "Test (error): " + line2);
                    }
                    b2 = false;
                }
                bufferedReader.close();
                b3 = b2;
            }
            catch (IOException ex) {
                // Failing to start the process or read its streams reports false.
                b3 = false;
            }
            return b3;
        }
    }
}
