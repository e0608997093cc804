/*
 * Rewrites references inside pages, actions and JSON trees when states, flows, pages or external
 * files change. Each update picks a rule: plain text replacement, a flow id swap under kFlowId, or
 * a path swap that ignores case. rewrite turns the target into JSON, walks every value applying
 * the rule, and loads the result back. Strings that hold JSON objects or arrays are parsed and
 * walked too, and are put back only if something inside changed.
 */
package app.state;

import app.core.actions.Action;
import app.core.fileassoc.FileType;
import app.core.model.Page;
import app.settings.tree.PageRename;
import app.tree.Flow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PageReferenceUpdater {
	private final String path;
	private final FileType type;

	public PageReferenceUpdater(String path, FileType type) {
		this.path = path;
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public FileType getType() {
		return type;
	}

	public static void updateExternalFiles(Page page, Map<String, String> files) {
		replaceText(page, files);
	}

	public static void updateExternalFiles(Flow flow, Map<String, String> files) {
		// File renames on a flow are handed to the flow one entry at a time rather than walked as
		// JSON.
		for (Map.Entry<String, String> file : files.entrySet()) {
			flow.replaceMiscFile(file.getKey(), file.getValue());
		}
	}

	public static void updateStateReferences(Page page, List<PageRename> renames) {
		replaceText(page, statePairs(renames));
	}

	public static void updateStateReferences(Object content, List<PageRename> renames) {
		rewrite(content, textRule(statePairs(renames)));
	}

	public static void updateFlowReferences(Page page, Map<Integer, Integer> ids) {
		rewrite(page, flowRule(ids));
	}

	public static void updateFlowReferences(Object content, Map<Integer, Integer> ids) {
		rewrite(content, flowRule(ids));
	}

	public static void updatePageReferences(Page page, Map<String, String> paths) {
		rewrite(page, pageRule(paths));
	}

	public static void updatePageReferences(Object content, Map<String, String> paths) {
		rewrite(content, pageRule(paths));
	}

	/** Replaces every occurrence of the map's keys inside the page's text values, in one pass. */
	public static void replaceText(Page page, Map<String, String> pairs) {
		rewrite(page, textRule(pairs));
	}

	private interface Rule {
		Object apply(String key, Object value);
	}

	private static Map<String, String> statePairs(List<PageRename> renames) {
		// Old ids and old keys go into one map, so both kinds of reference are replaced in the
		// same pass. A later rename with the same old value overwrites the earlier one.
		HashMap<String, String> pairs = new HashMap<>();
		for (PageRename rename : renames) {
			pairs.put(rename.getOldId(), rename.getNewId());
			pairs.put(rename.getOldKey(), rename.getNewKey());
		}
		return pairs;
	}

	private static Rule textRule(Map<String, String> pairs) {
		// Only string leaves change; numbers, booleans and nulls pass through.
		return (key, value) -> value instanceof String ? replaceAll((String) value, pairs) : value;
	}

	private static Rule flowRule(Map<Integer, Integer> ids) {
		// Only a number under a key named kFlowId changes, and only when the map holds that id.
		// With {3: 9}, a kFlowId of 3 becomes 9, while a 3 under any other key stays.
		return (key, value) -> "kFlowId".equals(key) && value instanceof Number && ids.containsKey(((Number) value).intValue())
				? ids.get(((Number) value).intValue()) : value;
	}

	private static Rule pageRule(Map<String, String> paths) {
		// Keys are normalised to forward slashes and lower case and values are compared the same
		// way, so "Pages\Main.tp" matches a stored "pages/main.tp". The replacement value is
		// inserted as given.
		HashMap<String, String> normalized = new HashMap<>();
		for (Map.Entry<String, String> entry : paths.entrySet()) {
			normalized.put(entry.getKey().replace('\\', '/').toLowerCase(), entry.getValue());
		}
		return (key, value) -> value instanceof String && normalized.containsKey(((String) value).replace('\\', '/').toLowerCase())
				? normalized.get(((String) value).replace('\\', '/').toLowerCase()) : value;
	}

	private static void rewrite(Page page, Rule rule) {
		// The page is changed only through its encoded JSON, so the rule reaches exactly the
		// fields that encoding includes.
		JSONObject json = new JSONObject(page.encode());
		walk(json, "", rule);
		page.load(json.toString(), false);
	}

	private static void rewrite(Object content, Rule rule) {
		// Dispatches on the runtime type. Pages and actions are round-tripped through JSON and
		// collections are handled item by item. Anything else is walked in place, which changes
		// only the contents of a JSONObject or JSONArray.
		if (content instanceof Page) {
			rewrite((Page) content, rule);
		} else if (content instanceof Collection) {
			for (Object item : (Collection<?>) content) {
				rewrite(item, rule);
			}
		} else if (content instanceof Action) {
			JSONObject json = ((Action) content).toJson();
			walk(json, "", rule);
			((Action) content).fromJson(json.toString());
		} else {
			walk(content, "", rule);
		}
	}

	private static Object walk(Object node, String key, Rule rule) {
		if (node instanceof JSONObject) {
			JSONObject object = (JSONObject) node;
			// A copy of the key set is iterated so that put can update the object while it is
			// being walked.
			for (String name : new ArrayList<>(object.keySet())) {
				object.put(name, walk(object.get(name), name, rule));
			}
			return object;
		}
		if (node instanceof JSONArray) {
			JSONArray array = (JSONArray) node;
			for (int i = 0; i < array.length(); i++) {
				// Array elements keep the key of the enclosing field, so the kFlowId rule also
				// reaches each number in a kFlowId array.
				array.put(i, walk(array.get(i), key, rule));
			}
			return array;
		}
		if (node instanceof String) {
			// A string that parses as JSON is walked as a tree and never passed to the rule whole,
			// so text replacement works inside embedded JSON.
			Object nested = parseJson((String) node);
			if (nested != null) {
				String before = nested.toString();
				String after = walk(nested, key, rule).toString();
				// Returning the original string when nothing changed keeps its exact formatting,
				// which toString would otherwise rebuild without whitespace and possibly in a
				// different key order.
				return before.equals(after) ? node : after;
			}
		}
		return rule.apply(key, node);
	}

	private static Object parseJson(String text) {
		// Only text starting with { or [ after trimming is tried; a parse error means plain text,
		// and null is returned.
		String trimmed = text.trim();
		try {
			if (trimmed.startsWith("{")) {
				return new JSONObject(trimmed);
			}
			if (trimmed.startsWith("[")) {
				return new JSONArray(trimmed);
			}
		} catch (JSONException e) {
			return null;
		}
		return null;
	}

	/**
	 * Scans left to right, takes the longest key that starts at each position, and resumes after
	 * it, so replaced text is never scanned again. With keys "a" and "ab", "abc" becomes the value
	 * for "ab" followed by c. Null and empty keys are skipped, since an empty key would match
	 * without advancing.
	 */
	private static String replaceAll(String text, Map<String, String> pairs) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			String match = null;
			for (String from : pairs.keySet()) {
				if (from != null && !from.isEmpty() && text.startsWith(from, i) && (match == null || from.length() > match.length())) {
					match = from;
				}
			}
			if (match == null) {
				out.append(text.charAt(i++));
			} else {
				out.append(pairs.get(match));
				i += match.length();
			}
		}
		return out.toString();
	}
}
