package app.integrations.obvitec.client.actions;

import app.obvitec.client.SceneCollection;

import org.json.JSONObject;

public final class SlobsSceneCollectionChanged extends SlobsSceneChanged {

	public SceneCollection getCollection() {
		Object collection = getProperty("kCollection");
		return SceneCollection.fromJson(collection instanceof JSONObject ? (JSONObject) collection : new JSONObject());
	}
}
