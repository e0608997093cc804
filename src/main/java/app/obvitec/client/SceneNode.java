package app.obvitec.client;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scene nodes are part of the Obvitec Desktop.
 */
public final class SceneNode {

    private String resourceId;
    private String type;
    private String name;
    private String id;
    /**
     * Initialised here, so getNodes does not return null even when the json has no nodes key.
     */
    private ArrayList<SceneItem> nodes = new ArrayList<>();

    /**
     * Create a Obvitec Desktop Scene Node via a json object.
     *
     * @param json The json data.
     * @return The Obvitec Desktop Scene Node.
     */
    public static SceneNode fromJson(JSONObject json) {
        SceneNode sceneNode = new SceneNode();
        if (json.has("resourceId")) {
            sceneNode.resourceId = json.getString("resourceId");
        }
        if (json.has("_type")) {
            sceneNode.type = json.getString("_type");
        }
        if (json.has("name")) {
            sceneNode.name = json.getString("name");
        }
        if (json.has("id")) {
            sceneNode.id = json.getString("id");
        }
        // Children are parsed as SceneItem in array order. A node without this key keeps an empty
        // list.
        if (json.has("nodes")) {
            JSONArray sceneNodes = json.getJSONArray("nodes");
            for (int i = 0; i < sceneNodes.length(); i++) {
                JSONObject jsonObject = sceneNodes.getJSONObject(i);
                SceneItem node = SceneItem.fromJson(jsonObject);
                sceneNode.nodes.add(node);
            }
        }
        return sceneNode;
    }

    /**
     * Create a json reprensentation of this object.
     *
     * @return A JSONObject representing this object.
     */
    public final JSONObject toJson() {
        // Children are not written. org.json drops a key whose value is null, so unset fields are
        // absent from the output rather than null.
        JSONObject json = new JSONObject();
        json.put("resourceId", this.resourceId);
        json.put("_type", this.type);
        json.put("name", this.name);
        json.put("id", this.id);
        return json;
    }

    @Override
    public final String toString() {
        // This is null when the json had no name.
        return this.name;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getResourceId() {
        return this.resourceId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final ArrayList<SceneItem> getNodes() {
        // This is the live list, not a copy, so changes made by callers alter this node.
        return this.nodes;
    }

    /**
     * Get a scene node from a full resource json.
     *
     * @param input The input data from which to parse this object.
     * @return The scene node.
     */
    public static SceneNode fromFullResourceJson(String input) {
        // This reads upper-case keys, unlike fromJson, and reads no child nodes. Malformed input
        // makes the JSONObject constructor throw JSONException.
        JSONObject json = new JSONObject(input);
        SceneNode sceneNode = new SceneNode();
        if (json.has("FULL_RESOURCE_ID")) {
            sceneNode.resourceId = json.getString("FULL_RESOURCE_ID");
        }
        if (json.has("NAME")) {
            sceneNode.name = json.getString("NAME");
        }
        if (json.has("ID")) {
            sceneNode.id = json.getString("ID");
        }
        return sceneNode;
    }

    /**
     * Find a source in this node by name.
     *
     * @param name The source name.
     * @return A matching source or null if no match was found.
     */
    public final SceneItem findNodeByName(String name) {
        // Matching ignores case, and the first match in list order wins. A null argument matches
        // nothing. getName is called on each child checked, so a child with no name throws
        // NullPointerException before any later match is reached.
        for (SceneItem source : nodes) {
            if (source.getName().equalsIgnoreCase(name)) {
                return source;
            }
        }
        return null;
    }
}
