/*
 * Sends one HTTP PUT to a paired Hue bridge to switch a light, room or zone on or off with
 * brightness and colour, or to recall a scene. Parameters hold the bridge IP (kB), the target type
 * (kT: 1 light, 2 room, 3 zone, 4 scene), the hue id (kH), power (kO), brightness percent (kBri)
 * and RGB colour (kC). createRowPane builds the editor whose controls write these parameters;
 * changing bridge or type clears the chosen item and reloads the item list from that bridge's
 * cached lists.
 */
package app.hue;

import app.core.actions.Action;
import app.core.dialogs2.SettingRow;
import app.core.dialogs2.ValueListener;
import app.core.logging.Logger;
import app.core.model.ActionContext;
import app.core.model.ComboItem;
import app.frames.Messages;
import app.state.HttpClientUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

public final class HueLightAction extends Action {
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	public static final String actionType = "HUE_LIGHT_ACTION";
	private static final ArrayList<ComboItem> typeOptions = new ArrayList<>();
	private static final ArrayList<ComboItem> powerOptions = new ArrayList<>();
	private ComboBox<ComboItem> itemCombo;

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
		// Type ids 1 to 3 match the light, room and zone lists picked in entriesOf; 4 stands for
		// scenes.
		for (int type = 1; type <= 3; type++) {
			typeOptions.add(new ComboItem(type, HueItem.typeLabel(type)));
		}
		typeOptions.add(new ComboItem(4, Messages.getString("HueLightAction.scene")));
		powerOptions.add(new ComboItem(1, Messages.getString("HueLightAction.on")));
		powerOptions.add(new ComboItem(0, Messages.getString("HueLightAction.off")));
	}

	public HueLightAction() {
		HueBridge first = HueBridges.firstBridge();
		setAttribute("kActionType", actionType);
		setAttribute("kName", Messages.getString("ActionCat.philips_hue"));
		setAttribute("kColorIndex", Integer.valueOf(5));
		setAttribute("kIsEvent", Boolean.FALSE);
		setAttribute("link_ref", "philips_hue");
		setDefaultParameter("kB", first != null ? first.getIp() : "");
		setDefaultParameter("kT", Integer.valueOf(1));
		setDefaultParameter("kH", "");
		setDefaultParameter("kO", Integer.valueOf(1));
		setDefaultParameter("kBri", Integer.valueOf(100));
		setDefaultParameter("kC", Integer.valueOf(0xFFFFFF));
	}

	@Override
	public final void execute(ActionContext context) {
		HueBridge bridge = HueBridges.findBridge(String.valueOf(getParameter("kB")));
		String hueId = String.valueOf(getParameter("kH"));
		if (bridge == null || hueId.isEmpty()) {
			Logger.getInstance().error("Philips Hue", "No paired bridge or no light, room, zone or scene selected, skipping action");
			return;
		}
		JSONObject state = new JSONObject();
		String url;
		// A scene is recalled through its group's action URL with the body {"scene": id}; if the
		// scene is missing from the cached list or has no group, group "0" is used.
		if (number("kT") == 4) {
			HueScene scene = bridge.getScenes().stream().filter(s -> s.getId().equals(hueId)).findFirst().orElse(null);
			state.put("scene", hueId);
			url = HueBridges.groupActionUrl(bridge, scene == null || scene.getGroup().isEmpty() ? "0" : scene.getGroup());
		} else {
			// Off sends only {"on": false}; brightness and colour are added only when switching
			// on.
			boolean on = number("kO") == 1;
			state.put("on", on);
			if (on) {
				Color color = new Color(number("kC"));
				float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
				// The percentage maps onto 1..254: 100 gives 254, 50 gives 127, and 0 gives 0,
				// which is raised to 1.
				state.put("bri", Math.max(1, Math.round(number("kBri") * 254 / 100f)));
				// Hue spans 0..65535 and saturation 0..254, taken from the colour's HSB form; e.g.
				// 0x00FF00 gives hue 21845 and saturation 254. The colour's own brightness is
				// ignored, because kBri sets it.
				state.put("hue", Math.round(hsb[0] * 65535));
				state.put("sat", Math.round(hsb[1] * 254));
			}
			url = number("kT") == 1 ? HueBridges.lightStateUrl(bridge, hueId) : HueBridges.groupActionUrl(bridge, hueId);
		}
		HttpClientUtil.sendPut(url, null, "application/json", state.toString(), null, null, null, null, null, null, context);
	}

	private int number(String key) {
		Object value = getParameter(key);
		// Parameters may be stored as numbers or as text; text is parsed, and non-numeric text
		// throws NumberFormatException.
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
	}

	/** The lights, rooms, zones or scenes of the bridge, as [hue id, name] pairs. */
	private static ArrayList<String[]> entriesOf(String ip, int type) {
		// An unknown IP gives an empty list, and any type other than 1, 2 or 4 reads the zones.
		ArrayList<String[]> entries = new ArrayList<>();
		HueBridge bridge = HueBridges.findBridge(ip);
		if (bridge != null && type == 4) {
			bridge.getScenes().forEach(scene -> entries.add(new String[] {scene.getId(), scene.getName()}));
		} else if (bridge != null) {
			List<HueItem> found = type == 1 ? bridge.getLights() : type == 2 ? bridge.getRooms() : bridge.getZones();
			found.forEach(item -> entries.add(new String[] {item.hueId, item.name}));
		}
		return entries;
	}

	/**
	 * Combo ids are positions in the entriesOf list, not hue ids; the selection listener maps a
	 * position back through a fresh entriesOf call, so both calls must see the lists in the same
	 * order.
	 */
	private static ArrayList<ComboItem> itemsOf(String ip, int type) {
		ArrayList<ComboItem> items = new ArrayList<>();
		ArrayList<String[]> entries = entriesOf(ip, type);
		for (int i = 0; i < entries.size(); i++) {
			items.add(new ComboItem(i, entries.get(i)[1]));
		}
		return items;
	}

	/**
	 * Looks up kH among the current entries and returns its position and name, or null when the id
	 * is no longer in the bridge's cached lists; getSummary then shows the raw id.
	 */
	private ComboItem selectedItem() {
		String hueId = String.valueOf(getParameter("kH"));
		ArrayList<String[]> entries = entriesOf(String.valueOf(getParameter("kB")), number("kT"));
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i)[0].equals(hueId)) {
				return new ComboItem(i, entries.get(i)[1]);
			}
		}
		return null;
	}

	/**
	 * Changing the bridge or the type makes the chosen item meaningless, so kH is cleared and the
	 * item combo is reloaded; itemCombo exists only after createRowPane, whose listeners are the
	 * only callers.
	 */
	private void selectFrom(String key, Object value) {
		setParameter(key, value);
		setParameter("kH", "");
		itemCombo.setValue(null);
		itemCombo.getItems().setAll(itemsOf(String.valueOf(getParameter("kB")), number("kT")));
	}

	@Override
	public final String getSummary() {
		ComboItem item = selectedItem();
		// The summary gives the type label and item name, then for non-scenes the power label,
		// plus a brightness such as "75%" when on.
		String target = ComboItem.find(number("kT"), typeOptions).getLabel() + " " + (item != null ? item.getLabel() : getParameter("kH"));
		return number("kT") == 4 ? target : target + " " + ComboItem.find(number("kO"), powerOptions).getLabel() + (number("kO") == 1 ? " " + number("kBri") + "%" : "");
	}

	@Override
	public final Pane createRowPane(int paddingLeft, int paddingTop, int paddingBottom, int paddingRight, int slotSize) {
		SettingRow row = new SettingRow(this);
		ArrayList<String> ips = new ArrayList<>();
		for (HueBridge bridge : HueBridges.bridges) {
			ips.add(bridge.getIp());
		}
		row.addPrimaryLabel(1, Messages.getString("HueLightAction.label_switch"));
		row.addComboBox(2, String.valueOf(getParameter("kB")), ips, value -> selectFrom("kB", value));
		row.addComboBox(2, ComboItem.find(number("kT"), typeOptions), typeOptions, value -> selectFrom("kT", Integer.valueOf(((ComboItem) value).getId())));
		itemCombo = row.addComboBox(2, selectedItem(), itemsOf(String.valueOf(getParameter("kB")), number("kT")),
				value -> setParameter("kH", value != null ? entriesOf(String.valueOf(getParameter("kB")), number("kT")).get(((ComboItem) value).getId())[0] : ""));
		row.addComboBox(2, ComboItem.find(number("kO"), powerOptions), powerOptions, value -> setParameter("kO", Integer.valueOf(((ComboItem) value).getId())));
		row.addPrimaryLabel(2, Messages.getString("HueLightAction.label_brightness"));
		row.addSlider(2, number("kBri"), 0, 100, 1, (ValueListener) value -> setParameter("kBri", value));
		// The mask keeps only the RGB bits of the picker's value, so stored colours carry no
		// alpha.
		row.addColorPicker(3, number("kC"), (ValueListener) value -> setParameter("kC", Integer.valueOf((Integer) value & 0xFFFFFF)));
		return row;
	}
}
