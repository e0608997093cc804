/*
 * Judges its own state id against the name of the collection stored in kCollection, keeping the
 * parent's negation. A missing or non-JSON kCollection is parsed as an empty JSON object.
 */
package app.integrations.obvitec.client.actions;

import app.core.binding.Binding;
import app.core.connection.ClientConnection;
import app.core.model.ActionContext;
import app.core.model.Page;
import app.core.state.StateEvent;
import app.obvitec.client.SceneCollection;

import org.json.JSONObject;

public final class SlobsSceneCollectionChanged extends SlobsSceneChanged {

	public SceneCollection getCollection() {
		Object collection = getProperty("kCollection");
		return SceneCollection.fromJson(collection instanceof JSONObject ? (JSONObject) collection : new JSONObject());
	}

	@Override
	public int evaluate(Binding binding, Page page, int x, int y, ActionContext context, ClientConnection connection) {
		return StateEvent.judge(binding, "STATE_ID_ON_SLOBS_SCENE_COLLECTION_CHANGED", getCollection().getName(), isActive());
	}
}
