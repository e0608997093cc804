/*
 * A named bridge item identified by its bridge id, with helpers that map the type codes 1, 2 and 3
 * (light, room, zone) to localized labels and back. parseType compares labels ignoring case and
 * falls back to 1 for any unmatched text, so typeLabel(parseType(x)) gives the light label for
 * unknown input. Items sort by lower-cased name.
 */
package app.hue;

import app.frames.Messages;
import app.state.DesktopUtils;

public final class HueItem implements Comparable {
   public String hueId;
   public String name;

   public HueItem(String hueId, String name, String type, int type2) {
      this.hueId = hueId;
      this.name = name;
   }

   public HueItem() {
   }

   public HueItem(String id, String hueId, String name, String type, int type2) {
      this.hueId = hueId;
      this.name = name;
   }

   /**
    * Any code other than 1, 2 or 3 gives an empty string.
    */
   public static String typeLabel(int type) {
      switch (type) {
         case 1:
            return Messages.getString("Option.Hue_type_light");
         case 2:
            return Messages.getString("Option.Hue_type_room");
         case 3:
            return Messages.getString("Option.Hue_type_zone");
         default:
            return "";
      }
   }

   public static int parseType(String label) {
      if (label.equalsIgnoreCase(Messages.getString("Option.Hue_type_light"))) {
         return 1;
      } else if (label.equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) {
         return 2;
      } else {
         return label.equalsIgnoreCase(Messages.getString("Option.Hue_type_zone")) ? 3 : 1;
      }
   }

   @Override
   public final int compareTo(Object object) {
      // Returns 0 when either name is empty by DesktopUtils.isEmpty. Collections.sort is stable,
      // so such items keep their relative order.
      return DesktopUtils.isEmpty(this.name) ? 0 : (!DesktopUtils.isEmpty(((HueItem) object).name) ? this.name.toLowerCase().compareTo(((HueItem) object).name.toLowerCase()) : 0);
   }
}
