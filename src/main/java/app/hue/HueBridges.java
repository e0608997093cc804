/*
 * A static registry of linked bridges and the HTTP endpoints used to talk to them, kept in
 * preferences. Bridges are stored as one string of entries joined by '|'; each entry comes from
 * HueBridge.toString and is parsed back with HueBridge.fromString. loadBridges rebuilds the shared
 * list from that string plus a separate single ip/key pair, then fetches lights, groups and scenes
 * for each bridge over HTTP. Callers that change the list must call saveBridges before the next
 * loadBridges, because loading clears the list first.
 */
package app.hue;

import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.state.HttpClientUtil;
import app.state.ImageLoader;
import app.state.TextFlag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.image.Image;

import org.json.JSONObject;

public final class HueBridges {
   /**
    * This shared public list is changed both here and by the pair task on its worker thread.
    */
   public static ArrayList<HueBridge> bridges = new ArrayList();
   public static Image hueIcon;
   /**
    * A copy of the enabled preference, read once when the class loads. markSaved and removeBridge
    * set it and the preference together, while isEnabled and isReady read the preference directly.
    */
   private static AtomicBoolean hueEnabled = new AtomicBoolean(Pref.getInstance().isHueEnabled());

   private static String bridgeBaseUrl(HueBridge bridge) {
      String baseUrl = "http://" + bridge.getIp() + "/";
      return baseUrl;
   }

   /**
    * This is the endpoint the pairing POST uses to create a user, and it needs only the ip.
    */
   public static final String apiUrl(HueBridge bridge) {
      return bridgeBaseUrl(bridge) + "api";
   }

   private static String apiUserUrl(HueBridge bridge) {
      return bridgeBaseUrl(bridge) + "api/" + bridge.getApiKey() + "/";
   }

   public static void initialize() {
      // loadBridges makes three HTTP requests per bridge, so this call waits on the network before
      // the icon is loaded.
      loadBridges();
      hueIcon = ImageLoader.getInstance().load("cat_hue.png", 16, 16);
   }

   public static void loadBridges() {
      // Clearing first drops any bridge that was added but not yet saved.
      bridges.clear();
      String allBridges = Pref.getInstance().getHueBridges();
      // split takes a regex, so the bar is escaped. An entry is kept only when fromString returns
      // non-null for it.
      String[] allB = allBridges.split("\\|");
      String[] entries = allB;
      int count = allB.length;

      HueBridge bridge;
      for (int i = 0; i < count; ++i) {
         String b = entries[i];
         if ((bridge = HueBridge.fromString(b)) != null) {
            bridges.add(bridge);
         }
      }

      // Adds a single ip/key pair kept under separate preference keys, but only when both are
      // non-blank and no listed bridge already has that ip.
      String hueIp = Pref.getInstance().getHueIp();
      String hueApiKey = Pref.getInstance().getHueApiKey();
      if (!hueIp.trim().isEmpty() && !hueApiKey.trim().isEmpty()) {
         HueBridge newBridge = new HueBridge();
         newBridge.setIp(hueIp);
         newBridge.setApiKey(hueApiKey);
         addBridge(newBridge);
      }

      Iterator iterator = bridges.iterator();

      // Each empty, 'error' or array reply from a load method is logged and leaves that collection
      // unfilled for this bridge.
      while (iterator.hasNext()) {
         bridge = (HueBridge) iterator.next();
         loadLights(bridge);
         loadGroups(bridge);
         loadScenes(bridge);
         String infoString = "Loaded (" + bridge.getLights().size() + ") lights\nLoaded (" + bridge.getRooms().size() + ") rooms\nLoaded (" + bridge.getZones().size() + ") zones\nLoaded (" + bridge.getScenes().size() + ") scenes";
         Logger.getInstance().info("Philips Hue", TextFlag.indentLines(infoString, 0, 44));
         // Lights, rooms and zones are sorted with HueItem.compareTo, by lower-cased name; scenes
         // keep the bridge's order.
         Collections.sort(bridge.getLights());
         Collections.sort(bridge.getRooms());
         Collections.sort(bridge.getZones());
      }

      if (bridges.size() > 0) {
         markSaved();
      }

   }

   public static void saveBridges() {
      String bridgeString = "";

      String hueIp;
      // The loop's update step puts a bar before each entry, giving '|a|b'. The check below then
      // strips the leading bar. With no bridges the string stays empty and is saved as empty.
      for (Iterator iterator = bridges.iterator(); iterator.hasNext(); bridgeString = bridgeString + "|" + hueIp) {
         HueBridge bridge = (HueBridge) iterator.next();
         hueIp = bridge.toString();
      }

      if (!bridgeString.trim().isEmpty()) {
         bridgeString = bridgeString.substring(1);
      }

      Pref.getInstance().setHueBridges(bridgeString);
   }

   /**
    * Appends the bridge and returns true when no listed bridge has the same ip, ignoring case. On
    * a duplicate it returns false and leaves the list unchanged, so the existing entry's API key
    * is kept.
    */
   public static boolean addBridge(HueBridge bridge) {
      Iterator iterator = bridges.iterator();

      HueBridge bridge2;
      do {
         if (!iterator.hasNext()) {
            bridges.add(bridge);
            return true;
         }

         bridge2 = (HueBridge) iterator.next();
      } while (!bridge2.getIp().equalsIgnoreCase(bridge.getIp()));

      return false;
   }

   /**
    * A linear search by ip that ignores case and returns null when there is no match.
    */
   public static HueBridge findBridge(String ip) {
      Iterator iterator = bridges.iterator();

      HueBridge bridge;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         bridge = (HueBridge) iterator.next();
      } while (!bridge.getIp().equalsIgnoreCase(ip));

      return bridge;
   }

   /**
    * Only the first match is removed. An empty list then turns Hue off in both the cached flag and
    * preferences, and the list is saved whether or not anything was removed.
    */
   public static void removeBridge(String ip) {
      int index = -1;

      for (int i = 0; i < bridges.size(); ++i) {
         if (bridges.get(i).getIp().equalsIgnoreCase(ip)) {
            index = i;
            break;
         }
      }

      if (index != -1) {
         bridges.remove(index);
      }
      if (bridges.isEmpty()) {
         hueEnabled.set(false);
         Pref.getInstance().setHueEnabled(false);
      }
      saveBridges();
   }

   private static String lightsUrl(HueBridge bridge) {
      return apiUserUrl(bridge) + "lights";
   }

   private static String groupsUrl(HueBridge bridge) {
      return apiUserUrl(bridge) + "groups";
   }

   private static String scenesUrl(HueBridge bridge) {
      return apiUserUrl(bridge) + "scenes";
   }

   public static final String lightStateUrl(HueBridge bridge, String lightId) {
      return lightsUrl(bridge) + "/" + lightId + "/state";
   }

   public static final String groupActionUrl(HueBridge bridge, String hueId) {
      return groupsUrl(bridge) + "/" + hueId + "/action";
   }

   /**
    * Returns null when no bridge is loaded.
    */
   public static HueBridge firstBridge() {
      return bridges.size() > 0 ? bridges.get(0) : null;
   }

   private static void loadLights(HueBridge bridge) {
      if (bridge == null) {
         return;
      }

      String lights = HttpClientUtil.get(lightsUrl(bridge));
      // An empty reply, the literal 'error', or a body starting with '[' (an array instead of the
      // keyed object expected here) stops loading lights for this bridge.
      if (lights.trim().isEmpty()) {
         Logger.getInstance().info("Philips Hue", "The Philips Hue bridge (" + bridge.getIp() + ") does not have any lights");
         return;
      }

      if (lights.equalsIgnoreCase("error") || lights.trim().startsWith("[")) {
         Logger.getInstance().error("Philips Hue", "The Philips Hue bridge (" + bridge.getIp() + ") cannot be parsed due to an error: " + lights);
         return;
      }

      JSONObject jsonLights = new JSONObject(lights);
      Iterator it = jsonLights.keys();

      while (it.hasNext()) {
         String key = (String) it.next();
         // Only object-valued keys become lights. The key is the id later used in lightStateUrl,
         // and code 1 is the light code in HueItem.typeLabel.
         if (jsonLights.get(key) instanceof JSONObject) {
            String name = ((JSONObject) jsonLights.get(key)).optString("name", "Unknown name");
            String typeString = ((JSONObject) jsonLights.get(key)).optString("type", "Unknown Type");
            bridge.addLight(new HueItem(key, name, typeString, 1));
         }
      }

   }

   private static void loadGroups(HueBridge bridge) {
      if (bridge == null) {
         Logger.getInstance().error("Philips Hue", "The selected bridge does not appear to exist anymore. Cannot load groups (Zones and Rooms).");
         return;
      }

      String groups = HttpClientUtil.get(groupsUrl(bridge));
      if (groups.trim().isEmpty()) {
         Logger.getInstance().info("Philips Hue", "The Philips Hue bridge (" + bridge.getIp() + ") does not have any groups");
         return;
      }

      if (groups.equalsIgnoreCase("error") || groups.trim().startsWith("[")) {
         Logger.getInstance().error("Philips Hue", "The Philips Hue bridge (" + bridge.getIp() + ") cannot be parsed due to an error: " + groups);
         return;
      }

      JSONObject jsonGroups = new JSONObject(groups);
      Iterator keys = jsonGroups.keys();

      while (keys.hasNext()) {
         String key = (String) keys.next();
         if (jsonGroups.get(key) instanceof JSONObject) {
            String name = ((JSONObject) jsonGroups.get(key)).optString("name", "Unknown name");
            String typeString = ((JSONObject) jsonGroups.get(key)).optString("type", "Unknown Type");
            // Groups whose type is neither Room nor Zone, ignoring case, are skipped. Rooms get
            // code 2 and zones get code 3.
            if (typeString.equalsIgnoreCase("Room")) {
               bridge.addRoom(new HueItem(key, name, typeString, 2));
            }

            if (typeString.equalsIgnoreCase("Zone")) {
               bridge.addZone(new HueItem(key, name, typeString, 3));
            }
         }
      }

   }

   private static void loadScenes(HueBridge bridge) {
      if (bridge == null) {
         Logger.getInstance().error("Philips Hue", "The selected bridge does not appear to exist anymore. Cannot load groups (Zones and Rooms).");
         return;
      }

      String scenes = HttpClientUtil.get(scenesUrl(bridge));
      if (scenes.trim().isEmpty()) {
         Logger.getInstance().info("Philips Hue", "The Philips Hue bridge (" + bridge.getIp() + ") does not have any scenes");
         return;
      }

      if (scenes.equalsIgnoreCase("error") || scenes.trim().startsWith("[")) {
         Logger.getInstance().error("Philips Hue", "The Philips Hue bridge (" + bridge.getIp() + ") cannot be parsed due to an error: " + scenes);
         return;
      }

      JSONObject jsonScenes = new JSONObject(scenes);
      System.out.println(jsonScenes.toString());
      Iterator keys = jsonScenes.keys();

      while (keys.hasNext()) {
         String key = (String) keys.next();
         if (jsonScenes.get(key) instanceof JSONObject) {
            // The scene's key in the reply is passed along as its id.
            bridge.addScene(HueScene.fromJson((JSONObject) jsonScenes.get(key), key));
         }
      }

   }

   public static boolean isEnabled() {
      return Pref.getInstance().isHueEnabled();
   }

   // Turns the Hue preference on once, the first time bridges are present.
   private static void markSaved() {
      // The flag is set before the preference, so once it is true later calls skip the preference
      // write.
      if (!hueEnabled.get()) {
         hueEnabled.set(true);
         Pref.getInstance().setHueEnabled(true);
      }

   }

   public static boolean isReady() {
      // True when the preference is on; otherwise true only when at least one bridge is loaded.
      return Pref.getInstance().isHueEnabled() ? true : bridges.size() > 0;
   }
}
