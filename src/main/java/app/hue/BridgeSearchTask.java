/*
 * Finds candidate bridges and hands the chosen address to the connecting window, which then starts
 * pairing. It queries a discovery URL taken from settings, but a non-blank hueBridgeOverride
 * setting skips the results and connects straight to that address. Otherwise the reply's JSON
 * array is turned into a list of internal IP addresses and shown in a choice dialog on the FX
 * thread. Picking one sets the window's bridgeIp and starts pairing, while cancelling closes the
 * window. An empty or non-array reply shows a not-found status and closes the window.
 */
package app.hue;

import app.core.dialogs.ChoiceDialogBox;
import app.core.logging.Logger;
import app.frames.Messages;
import app.state.AppSettings;
import app.state.DesktopUtils;
import app.state.HttpClientUtil;

import java.util.ArrayList;
import java.util.Optional;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.json.JSONArray;
import org.json.JSONObject;

final class BridgeSearchTask extends Task<Void> {
   private ConnectingStage stage;

   BridgeSearchTask(ConnectingStage stage) {
      this.stage = stage;
   }

   private Void searchBridges() {
      this.stage.setStatus(Messages.getString("PhilipsHue.searching_for_bridges"));
      Logger.getInstance().info("Philips Hue", "Searching for philip hue bridges...");
      // The discovery request runs even when an override is set, so the search results are logged
      // in both cases.
      String response = HttpClientUtil.request(AppSettings.getInstance().getString("hue_discovery_url", "https://discovery.meethue.com"), "", "", null);
      Logger.getInstance().info("Philips Hue", "Search results: " + response);
      String hueBridgeIpOverride = AppSettings.getInstance().getString("hueBridgeOverride", "");
      // isBlank, unlike isEmpty, also treats a value of only spaces as no override.
      if (!hueBridgeIpOverride.isBlank()) {
         this.stage.bridgeIp = hueBridgeIpOverride;
         Logger.getInstance().info("Philips Hue", "Forcing connection to bridge on ip " + hueBridgeIpOverride);
         this.stage.startConnecting();
         return null;
      } else {
         try {
            Thread.sleep(2000L);
         } catch (InterruptedException ignored) {
         }

         this.stage.setStatus(Messages.getString("PhilipsHue.parse_bridges_information"));
         JSONArray jsonResponse;
         // Any reply that does not start with '[' is treated as an empty array and takes the
         // not-found branch below.
         if ((jsonResponse = new JSONArray(response.startsWith("[") ? response : "[]")).length() > 0) {
            ArrayList<String> foundIPs = new ArrayList();

            for (int i = 0; i < jsonResponse.length(); ++i) {
               JSONObject jsonObj;
               if ((jsonObj = jsonResponse.getJSONObject(i)) != null) {
                  // Each entry must have an internalipaddress string, or getString throws and the
                  // search ends without a dialog.
                  foundIPs.add(jsonResponse.getJSONObject(i).getString("internalipaddress"));
               }
            }

            if (foundIPs.size() == 0) {
               ConnectingStage.printNoBridgesHelp();
               foundIPs.add("No Philips Hue Bridges found...");
            }

            // The dialog is built and shown on the FX application thread, and this task returns at
            // once. From then on the user's choice drives the next step from that thread.
            Platform.runLater(() -> {
               ChoiceDialogBox choiceDialog = new ChoiceDialogBox("Select a Hue Bridge:", "Ip of Hue Bridge:", foundIPs);
               Optional result = choiceDialog.showAndWait();
               if (result.isPresent()) {
                  this.stage.bridgeIp = (String) result.get();
                  this.stage.startConnecting();
               } else {
                  Logger.getInstance().info("Philips Hue", "Not selected a Bridge. Connection process canceled.");
                  this.stage.dismiss();
               }

            });
            return null;
         } else {
            ConnectingStage.printNoBridgesHelp();
            this.stage.setStatus(Messages.getString("PhilipsHue.msg_no_bridges_found"));
            DesktopUtils.sleep(2000L);
            this.stage.dismiss();
            return null;
         }
      }
   }

   protected final Void call() {
      return this.searchBridges();
   }
}
