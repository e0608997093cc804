/*
 * Runs on a worker thread to register this application as a user on the bridge whose address the
 * connecting window holds, and reports progress through that window. It posts a device-type
 * request to the bridge API every two seconds until a reply carries a success entry, and the
 * returned username becomes the API key. On success the bridge is added to the shared registry,
 * saved and reloaded, a linked event is posted, and the window closes. With no address it logs,
 * shows an alert and closes the window instead.
 */
package app.hue;

import app.core.dialogs.AlertHelper;
import app.core.logging.Logger;
import app.frames.Messages;
import app.hue.events.HueLinkedEvent;
import app.state.EventBusHolder;
import app.state.DesktopUtils;
import app.state.HttpClientUtil;

import javafx.concurrent.Task;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The window passed in must already have bridgeIp set, because pairing reads it at once; the
 * search task sets it before it calls startConnecting.
 */
final class BridgePairTask extends Task<Void> {
   private ConnectingStage stage;

   BridgePairTask(ConnectingStage stage) {
      this.stage = stage;
   }

   private Void pairWithBridge() {
      if (!this.stage.bridgeIp.isEmpty()) {
         HueBridge bridge = new HueBridge();
         bridge.setIp(this.stage.bridgeIp);
         this.stage.setStatus("Connecting to Bridge: " + this.stage.bridgeIp);
         // The two-second pause keeps the connecting message on screen before it is replaced by
         // the button prompt.
         DesktopUtils.sleep(2000L);
         this.stage.setStatus(Messages.getString("PhilipsHue.press_the_hue_bridge_button") + " - Bridge ip address(" + this.stage.bridgeIp + ")");

         // Keep asking the bridge for a new user until its link button has been pressed.
         while (true) {
            JSONObject newUser;
            (newUser = new JSONObject()).put("devicetype", "Control_Deck");
            String response = HttpClientUtil.post(HueBridges.apiUrl(bridge), newUser.toString());
            // A reply that does not start with '[' is swapped for an array holding one empty
            // object, so the success check fails and the loop retries instead of throwing while
            // parsing.
            JSONArray jsonResponse = new JSONArray(response.startsWith("[") ? response : "[{}]");
            JSONObject jsonObj = jsonResponse.getJSONObject(0);
            if (jsonObj.has("success")) {
               bridge.setApiKey(jsonObj.getJSONObject("success").getString("username"));
               // Add, save, then reload in this order: loadBridges clears the list and rebuilds it
               // from preferences, so only the save keeps the new bridge; addBridge adds nothing
               // if a bridge with the same ip is already listed.
               HueBridges.addBridge(bridge);
               HueBridges.saveBridges();
               HueBridges.loadBridges();
               EventBusHolder.getBus().post(new HueLinkedEvent());
               Logger.getInstance().info("Philips Hue", "Succesfully connected bridge at ip " + this.stage.bridgeIp);
               this.stage.setStatus(Messages.getString("PhilipsHue.connected_to_bridge"));

               try {
                  Thread.sleep(2000L);
               } catch (InterruptedException ex) {
                  InterruptedException e = ex;
                  e.printStackTrace();
               }

               this.stage.dismiss();
               return null;
            }

            // An interrupt during the wait between attempts ends pairing without closing the
            // window.
            try {
               Thread.sleep(2000L);
            } catch (InterruptedException ex) {
               InterruptedException e = ex;
               return null;
            }
         }
      } else {
         Logger.getInstance().error("Philips Hue", "No valid ip address found, could not connect.");
         AlertHelper.show(Messages.getString("PhilipsHue.could_not_connect"));
         this.stage.dismiss();
         return null;
      }
   }

   protected final Void call() {
      return this.pairWithBridge();
   }
}
