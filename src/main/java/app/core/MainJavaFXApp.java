/*
 * Application entry point: main reads the command-line flags and queued files, then launch hands
 * control to start on the JavaFX thread. start sets up logging and checks for a running copy by
 * binding the configured port, exiting if one is found. On Windows it then force-stops a services
 * process. It resolves the shared static basePath and appPath and starts the plugin service that
 * fits the platform before showing the AppFrame. startServers separately opens the connection
 * servers and, on Windows, the USB services.
 */
package app.core;

import app.core.fileassoc.FileAssociation;
import app.core.logging.LogLevel;
import app.core.logging.Logger;
import app.core.usb.TouchServer;
import app.core.usb.UsbDeviceMonitor;
import app.core.usb.connection.MultipleConnectionServer;
import app.core.connection.UsbDeviceManager;
import app.core.utilities.Pref;
import app.core.version.Version;
import app.frames.AppFrame;
import app.apple.actions.PluginServer;
import app.platform.windows.PluginImporterService;
import app.state.AppSettings;
import app.state.DesktopUtils;
import app.state.SystemTrayHelper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.UnknownHostException;
import java.time.ZonedDateTime;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class MainJavaFXApp extends Application {
    public static String version = "4.0.3.0.0";
    /**
     * Parsed once from version; a build number other than zero turns on the extended error info
     * logging in start.
     */
    public static Version versionInfo = Version.parse(version);
    public static int connectionTimeout = 400000;

    /**
     * Set only when the first argument is exactly "-m" (case-sensitive), then handed to the
     * AppFrame constructor.
     */
    private static boolean startMinimized = false;
    public static boolean featureFlag = false;

    public static String secretToken = "TTTpSe005";

    public static String basePath = "";
    public static String appPath = "";

    private TouchServer server;
    private MultipleConnectionServer multipleServer;
    private UsbDeviceManager usbManager;

    private UsbDeviceMonitor deviceServer;
    private AppFrame mainStage;

    public static long startTime;

    /**
     * Runs before JavaFX starts, so the flags here change Logger settings before start runs.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            if(args[0].equals("-m")) {
                startMinimized = true;
                Logger.getInstance().log("Initializing TP", "Startup Parameters: Start up minimized");
            }

            // The loop also visits index 0, so "-m" goes on to FileAssociation.addAssociation like
            // any other argument that is not a logging flag. The flag checks are case-insensitive.
            for(int n = 0; n < args.length; n++) {
                // checking and setting log level options
                Logger.getInstance().log("Initializing TP", "Startup Parameters: " + args[n]);
                if (args[n].equalsIgnoreCase("-logPlugin")) {
                    Logger.getInstance().setPluginLogging(true);
                    Logger.getInstance().log("Initializing TP", "Startup Parameters: Turning on plugin logging");
                } else if (args[n].equalsIgnoreCase("-noLog")) {
                    Logger.getInstance().overrideLogLevel(LogLevel.LOG_LEVEL_NONE);
                    Logger.getInstance().log("Initializing TP", "Startup Parameters: Turning off logging");
                } else {
                    // Must be a filename to import
                    if(! FileAssociation.getInstance().addAssociation(args[n])) {
                        Logger.getInstance().log("Initializing TP", "Startup Parameters: Unknown parameter: " + args[n]);
                    } else {
                        Logger.getInstance().log("Initializing TP", "Startup Parameters: File to import: " + args[n]);
                    }
                }
            }
        } else {
            Logger.getInstance().log("Initializing TP", "Startup Parameters: None found");
        }
        // Application.launch builds an instance of this class and calls start on the JavaFX
        // application thread.
        launch(args);
    }

    @Override
    public void start(Stage mainStage) {
        System.currentTimeMillis();
        // On macOS, plugin logging categories and the ALL level are switched on before the log is
        // reset and the start banner is written.
        if (SystemTrayHelper.isMac()) {
            Logger.getInstance().setLogging("Plugin System", true);
            Logger.getInstance().setLogging("Plugin Importer", true);
            Logger.getInstance().setLogging("Plugin Instance", true);
            Logger.getInstance().setLogLevel(LogLevel.LOG_LEVEL_ALL);
        }

        Logger.getInstance().reset();

        Logger.getInstance().log("Initializing TP", "*** TOUCH PORTAL START EVENT ***");
        ZonedDateTime today = ZonedDateTime.now();
        Logger.getInstance().log("Initializing TP", "Date: " + today.getYear() + " " + today.getMonth() + " " + today.getDayOfMonth());
        Logger.getInstance().log("Initializing TP", "Version: " + version);

        String windowsVersion = "";
        if (SystemTrayHelper.isWindows()) {
            windowsVersion = SystemTrayHelper.getWindowsVersion();
            Logger.getInstance().log("Initializing TP", "OS: " + windowsVersion);
        } else {
            Logger.getInstance().log("Initializing TP", "OS: " + System.getProperty("os.name"));
        }

        Logger.getInstance().log("Initializing TP", "Logging initialized...");
        // When another copy is detected, both the JavaFX toolkit and the JVM are shut down, so
        // nothing below runs.
        if (isAlreadyRunning()) {
            Logger.getInstance().log("Initializing TP", "Already running, closing...");
            Platform.exit();
            System.exit(0);
            return;
        }

        final String overrideDataFolder = AppSettings.getInstance().getString("overrideDataFolder", "");
        // A blank or missing setting leaves the preference's own overrideDataFolder untouched;
        // only a non-blank value is copied across.
        if (overrideDataFolder != null && !overrideDataFolder.isBlank()) {
            Pref.getInstance().putString("overrideDataFolder", overrideDataFolder);
        }

        if (SystemTrayHelper.isWindows()) {
            // taskkill /F /IM force-ends every process with that image name. waitFor blocks this
            // JavaFX thread until it exits, and any failure is only logged.
            ProcessBuilder pb = new ProcessBuilder("taskkill", "/F", "/IM", "touchportalservices.exe");
            try {
                Process process = pb.start();
                process.waitFor();
            } catch (IOException e) {
                Logger.getInstance().logError("Services", "Could not force the services to stop: " + e.getMessage());
            } catch (InterruptedException e) {
                Logger.getInstance().logError("Services", "Could not wait for services closing: " + e.getMessage());
            } catch (Exception e) {
                Logger.getInstance().logError("Services", "Closing services failed: " + e.getMessage());
            }
        }

        // basePath must be resolved before appPath, which appends "app" and a separator; a base of
        // "D:\tools\" gives "D:\tools\app\".
        basePath = resolveBasePath();
        appPath = basePath + "app" + File.separator;
        Logger.getInstance().log("Initializing TP", "Base: " + basePath);
        if(versionInfo.getBuild() != 0) {
            Logger.getInstance().log("Initializing TP", "Path jar: " + appPath);
            Logger.getInstance().log("Initializing TP", "Extended Error info: ON");
        } else {
            Logger.getInstance().log("Initializing TP", "Extended Error info: OFF");
        }

        // Windows starts PluginImporterService and macOS starts PluginServer; on other systems
        // neither plugin service is started.
        if(SystemTrayHelper.isWindows()) {
            PluginImporterService pluginImporterService = new PluginImporterService();
            pluginImporterService.start();
        } else if(SystemTrayHelper.isMac()) {
            PluginServer pluginServer = new PluginServer();
            pluginServer.start();
        }

        // The result is discarded, so the call only makes sure the FileAssociation instance exists
        // before the frame is built.
        FileAssociation.getInstance();

        this.mainStage = new AppFrame(this, startMinimized);
        // JavaFX requires modality to be set before a stage is first shown, so initModality must
        // stay ahead of show.
        this.mainStage.initModality(Modality.APPLICATION_MODAL);
        this.mainStage.show();
    }

    /**
     * Each step runs only while home is still blank. home starts empty, so the saved preference is
     * always tried first and returned as is. Any later candidate whose path contains "system32" in
     * any case is rejected.
     */
    private static String resolveBasePath() {
        // Locations checked in order:
        // Saved preference
        // Current working directory (can be system32)
        // Parent of the java home
        // Location of the app
        // Otherwise return a default
        String home = "";
        if (home.isBlank()) {
            home = Pref.getInstance().getBasePath();
            if (!home.isBlank()) {
                return home;
            }
        }
        if (home.isBlank()) {
            // new File("") resolves to the process working directory when made absolute.
            File homeFile = new File("");
            String absolute = homeFile.getAbsolutePath();
            if (!absolute.toLowerCase().contains("system32")) {
                home = absolute + File.separator;
            }
        }
        if (home.isBlank()) {
            String absolute = System.getProperty("java.home");
            // With java.home at "D:\app\jre" the candidate becomes "D:\app\" plus the separator.
            absolute = new File(absolute).getParent();
            if (!absolute.toLowerCase().contains("system32")) {
                home = absolute + File.separator;
            }
        }
        if (home.isBlank()) {
            try {
                // Uses the directory or jar the class was loaded from. Any exception here is
                // swallowed, so resolution falls through to the default.
                URL url = MainJavaFXApp.class.getProtectionDomain().getCodeSource().getLocation();
                File file = new File(url.getPath());
                // jar
                String newHome = file.getCanonicalPath() + File.separator;
                if (!newHome.toLowerCase().contains("system32")) {
                    home = newHome;
                }
            } catch (Exception ex) {}
        }

        // Only a discovered path is saved with setBasePath, which lets the first branch return it
        // directly on the next start; the fixed default is returned without being saved.
        if (home.isBlank()) {
            return "C:\\Program Files (x86)\\Touch Portal\\";
        } else {
            Pref.getInstance().setBasePath(home);
            return home;
        }
    }

    /**
     * Tests for a running copy by binding a ServerSocket to the configured port on the local IP
     * with a backlog of 50. If the bind succeeds the port was free, so the socket is closed at
     * once and false is returned.
     */
    private static boolean isAlreadyRunning() {
        try{
            int portNumber = Pref.getInstance().getPort();
            Logger.getInstance().log("Initializing TP", "Using port " + portNumber);
            String localIpAddress = DesktopUtils.getNetwork().getLocalIp();
            Logger.getInstance().log("Initializing TP", "Server Ip Address " + localIpAddress);
            ServerSocket socket;

            socket  = new ServerSocket(portNumber, 50, InetAddress.getByName(localIpAddress));
            socket.setSoTimeout(0);

            socket.close();
        }
        catch(java.net.UnknownHostException e){
            Logger.getInstance().logError("System", "Touch Portal Instance - Possible TP already running? :  | " + e.getLocalizedMessage());
            DesktopUtils.restoreExistingInstance();

            return false;
        }
        catch(java.io.IOException e){
            // A "Permission denied" message counts as running, so startup exits without restoring
            // another window. Any other IOException, such as the port already being bound,
            // restores the existing instance before returning true.
            if(e.getMessage().contains("Permission denied")) {
                Logger.getInstance().logError("System", "Touch Portal Could not start. You are probably using a wrong port or you computer is blocking access to retrieving local ip address.");
                return true;
            }

            Logger.getInstance().logError("System", "Touch Portal Already running, restoring current running Touch Portal instance... " + e.getMessage());
            Logger.getInstance().logError("System", "Return Value: " + e.getMessage());

            DesktopUtils.restoreExistingInstance();
            return true;
        }
        catch(Exception e){
            Logger.getInstance().logError("System", "Touch Portal Instance - start failed : " + e.getMessage());
            return true;
        }

        return false;
    }

    /**
     * Each server is created and started in turn; failures are logged per step so later steps
     * still run. The one exception is an IOException from TouchServer, which restores the existing
     * instance and returns before the other servers are tried.
     */
    public final void startServers() {
        try {
            server = new TouchServer();
            server.start();
        } catch (java.net.UnknownHostException e) {
            Logger.getInstance().logError("Connection", "Server - creating socket error (Unknown host): 0" + " | " + e.getLocalizedMessage());
        } catch (IOException e) {
            Logger.getInstance().logError("System", "Touch Portal Already running, restoring current running Touch Portal instance... ");
            DesktopUtils.restoreExistingInstance();
            return;
        }

        try {
            multipleServer = new MultipleConnectionServer();
            multipleServer.start();
        } catch (Exception e) {
            Logger.getInstance().logError("MultipleConnection", "Could not set up server for accepting multiple connecting devices. " + e.getMessage());
        }

        // USB device monitoring and the USB device manager are started only on Windows, each in
        // its own try so one failing does not block the other.
        if (SystemTrayHelper.isWindows()) {
            try {
                deviceServer = new UsbDeviceMonitor();
                deviceServer.start();
            } catch (Exception e) {
                Logger.getInstance().logError("MultipleConnection", "Could not set up server for accepting multiple connecting devices. " + e.getMessage());
            }

            try {
                usbManager = new UsbDeviceManager();
                usbManager.start();
            } catch (Exception e) {
                Logger.getInstance().logError("MultipleConnection", "Could not set up usb device manager services. " + e.getMessage());
            }
        }
    }
}
