/*
 * Holds one scene item parsed from JSON: its ids, name, node type and visibility, of which only
 * visibility can be changed after parsing; SceneNode.fromJson builds one for each entry of its
 * nodes array.
 */
package app.obvitec.client;

import org.json.JSONObject;

/**
 * A source is a part of the Obvitec Desktop.
 */
public final class SceneItem {

    private String id;
    private String resourceId;
    private String name;
    private boolean visible;
    private String sceneItemId;
    private String sceneNodeType;

    /**
     * Create a Obvitec Desktop Source via a json object.
     *
     * @param json The json data.
     * @return The Obvitec Desktop Source.
     */
    public static SceneItem fromJson(JSONObject json) {
        SceneItem sceneItem = new SceneItem();
        // Each key is read only if present, so a missing key leaves its field null, or false for
        // visible.
        if (json.has("resourceId")) {
            sceneItem.resourceId = json.getString("resourceId");
        }
        if (json.has("_type")) {
            // The values of _type and sourceId are not kept, but org.json's getString still throws
            // JSONException if either key is present and its value is not a string.
            json.getString("_type");
        }
        if (json.has("name")) {
            sceneItem.name = json.getString("name");
        }
        if (json.has("id")) {
            sceneItem.id = json.getString("id");
        }
        if (json.has("sourceId")) {
            json.getString("sourceId");
        }
        if (json.has("sceneItemId")) {
            sceneItem.sceneItemId = json.getString("sceneItemId");
        }
        if (json.has("sceneNodeType")) {
            sceneItem.sceneNodeType = json.getString("sceneNodeType");
        }
        if (json.has("visible")) {
            sceneItem.visible = json.getBoolean("visible");
        }
        return sceneItem;
    }

    public final String getSceneItemId() {
        return sceneItemId;
    }

    public final String getSceneNodeType() {
        return sceneNodeType;
    }

    public final String getId() {
        return this.id;
    }

    public final String getResourceId() {
        return this.resourceId;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Changes only this in-memory copy; nothing here sends the change to the desktop.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
