/*
 * Owns the single client connection to the streaming app and caches the scene collections, scenes
 * and audio sources reported back. Creating the singleton registers it and the client on the
 * shared event bus and starts the client thread. Every ConnectedEvent then sends the event
 * subscriptions and the initial queries. The collection, scene and audio queries use the fixed ids
 * 1 to 3, while every other request takes the next counter id, starting at 100. The setters
 * replace the cached lists wholesale, and the readers build their results under the same object
 * lock.
 */
package app.obvitec.client;

import app.core.utilities.Pref;
import app.obvitec.client.events.ConnectedEvent;
import app.state.AppSettings;
import app.state.EventBusHolder;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ObsSourceRegistry {
	public static final int SCENE_COLLECTIONS_REQUEST_ID = 1;
	public static final int SCENES_REQUEST_ID = 2;
	public static final int AUDIO_SOURCES_REQUEST_ID = 3;

	/**
	 * Each pair is {resource, event}. onConnected sends the second element as the method and the
	 * first as the resource.
	 */
	private static final String[][] EVENTS = {
		{"ScenesService", "sceneSwitched"}, {"ScenesService", "sceneAdded"}, {"ScenesService", "sceneRemoved"},
		{"ScenesService", "itemAdded"}, {"ScenesService", "itemRemoved"}, {"ScenesService", "itemUpdated"},
		{"SceneCollectionsService", "collectionUpdated"}, {"SceneCollectionsService", "collectionAdded"},
		{"SceneCollectionsService", "collectionRemoved"}, {"SceneCollectionsService", "collectionSwitched"},
		{"StreamingService", "recordingStatusChange"}, {"StreamingService", "streamingStatusChange"}};

	private static ObsSourceRegistry instance;

	final AtomicBoolean scenesLoaded = new AtomicBoolean(false);
	private final ObvitecClient client = new ObvitecClient();
	/**
	 * Starts at 100, so counter ids stay clear of the fixed ids 1 to 3.
	 */
	private final AtomicInteger nextId = new AtomicInteger(100);
	private List<SceneCollection> sceneCollections = new ArrayList<>();
	private List<SceneNode> scenes = new ArrayList<>();
	private List<AudioSource> audioSources = new ArrayList<>();

	/**
	 * Both objects are registered on the bus before the thread starts. The thread is a daemon, so
	 * it does not keep the JVM running on its own.
	 */
	private ObsSourceRegistry() {
		EventBusHolder.getBus().register(this);
		EventBusHolder.getBus().register(client);
		client.setDaemon(true);
		client.start();
	}

	/**
	 * The first call also starts the client thread, so calling this only to read names still opens
	 * the connection.
	 */
	public static synchronized ObsSourceRegistry getInstance() {
		if (instance == null) {
			instance = new ObsSourceRegistry();
		}
		return instance;
	}

	/** Scenes were once loaded from the streaming app, or its address is in the settings: the client starts at launch. */
	public static boolean isSetUp() {
		// Any one of the three conditions is enough. A missing setting reads as "" and counts as
		// blank.
		return Pref.getInstance().isObvitecScenesLoaded() || !AppSettings.getInstance().getString("obvitec_host", "").isBlank()
				|| !AppSettings.getInstance().getString("obvitec_port", "").isBlank();
	}

	@Subscribe
	public void onConnected(ConnectedEvent event) {
		// Send order on each connection: the 12 subscriptions (ids 100 to 111 on the first
		// connect), getModel (112), the collections query (id 1), activeScene (113), then the
		// scenes (id 2) and audio sources (id 3) queries.
		for (String[] subscription : EVENTS) {
			client.send(new SlobsRequest(nextId.getAndIncrement(), subscription[1], subscription[0]));
		}
		client.send(new SlobsRequest(nextId.getAndIncrement(), "getModel", "StreamingService"));
		refreshSceneCollections();
		onSceneCollectionSwitched();
	}

	public void refreshSceneCollections() {
		// Always uses id 1, so the query is sent with the same id however often it is repeated.
		client.send(new SlobsRequest(SCENE_COLLECTIONS_REQUEST_ID, "collections", "SceneCollectionsService"));
	}

	public void onSceneCollectionSwitched() {
		client.send(new SlobsRequest(nextId.getAndIncrement(), "activeScene", "ScenesService"));
		// Asks for the active scene first, then reloads the scene and audio lists under their
		// fixed ids.
		refreshScenes();
	}

	public void refreshScenes() {
		client.send(new SlobsRequest(SCENES_REQUEST_ID, "getScenes", "ScenesService"));
		client.send(new SlobsRequest(AUDIO_SOURCES_REQUEST_ID, "getSourcesForCurrentScene", "AudioService"));
	}

	public synchronized void updateItemVisibility(String itemId, boolean visible) {
		// find takes the same lock again, which works because Java monitors are reentrant. An
		// unknown id is ignored.
		SceneItem item = find(itemId);
		if (item != null) {
			item.setVisible(visible);
		}
	}

	/**
	 * Keeps the list it is given rather than a copy, so later changes the caller makes to that
	 * list show up here.
	 */
	public synchronized void setSceneCollections(ArrayList<SceneCollection> sceneCollections) {
		this.sceneCollections = sceneCollections;
	}

	public synchronized void setScenes(ArrayList<SceneNode> scenes) {
		this.scenes = scenes;
	}

	public synchronized void setAudioSources(ArrayList<AudioSource> audioSources) {
		this.audioSources = audioSources;
	}

	/**
	 * Each call builds a new list of names in cached order, so the caller gets a snapshot.
	 */
	public synchronized List<String> getSceneCollectionNames() {
		List<String> names = new ArrayList<>();
		sceneCollections.forEach(collection -> names.add(collection.getName()));
		return names;
	}

	public synchronized List<String> getSceneNames() {
		List<String> names = new ArrayList<>();
		scenes.forEach(scene -> names.add(scene.getName()));
		return names;
	}

	public synchronized SceneItem find(String id) {
		for (SceneNode scene : scenes) {
			for (SceneItem item : scene.getNodes()) {
				// Either the item's id or its scene item id may match, and case is ignored. The
				// first match in scene order wins, and a null id throws.
				if (id.equalsIgnoreCase(item.getId()) || id.equalsIgnoreCase(item.getSceneItemId())) {
					return item;
				}
			}
		}
		return null;
	}
}
