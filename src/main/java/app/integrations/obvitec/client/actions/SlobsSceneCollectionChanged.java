/*
 * Scene collection variant of the scene event. It is judged on its own state id and compares the
 * name of a stored collection object instead of a scene name. It reuses the parent's "is / is not"
 * row, filled with the registry's collection names, and stores the picked name as a small JSON
 * object.
 */
package app.integrations.obvitec.client.actions;

import app.core.binding.Binding;
import app.core.connection.ClientConnection;
import app.core.model.ActionContext;
import app.core.model.Page;
import app.core.state.StateEvent;
import app.frames.Messages;
import app.obvitec.client.ObsSourceRegistry;
import app.obvitec.client.SceneCollection;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

public final class SlobsSceneCollectionChanged extends SlobsSceneChanged {

	public SlobsSceneCollectionChanged() {
		// The parent constructor runs first and sets the color, the event flag and its own name.
		// This line then replaces that name.
		setProperty("kName", Messages.get("Events.streamlabs_scene_collection_changes"));
	}

	public SceneCollection getCollection() {
		Object collection = getProperty("kCollection");
		// A missing or non-JSONObject property is read as an empty JSONObject, so fromJson always
		// receives an object.
		return SceneCollection.fromJson(collection instanceof JSONObject ? (JSONObject) collection : new JSONObject());
	}

	@Override
	public int evaluate(Binding binding, Page page, int x, int y, ActionContext context, ClientConnection connection) {
		// Only the state id and the compared value (the collection's name) differ from the
		// parent's evaluate.
		return StateEvent.judge(binding, "STATE_ID_ON_SLOBS_SCENE_COLLECTION_CHANGED", getCollection().getName(), isActive());
	}

	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		// The listener stores {"name": value}, which is the form getCollection parses back.
		return buildPane(Messages.get("Events.streamlabs_scene_collection_label"), getCollection().getName(),
				ObsSourceRegistry.getInstance().getSceneCollectionNames(), value -> setProperty("kCollection", new JSONObject().put("name", value)));
	}
}
