/*
 * Keeps every flow in memory, keyed by id in insertion order, next to a map from id to folder
 * path, and mirrors both to disk. The single instance loads the flows directory recursively on the
 * first getInstance; saveFlow, register, moveFlow and remove update the maps and the files
 * together. Folder paths use '/' separators with "" for the root, and directory turns them into
 * real directories.
 */
package app.tree;

import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/** All flow templates, each kept as {@code <id>.json} in a folder below the data folder's {@code flows} directory. */
public final class FlowRegistry {
	/**
	 * Created lazily by getInstance; the constructor reads the disk, so the first call pays for
	 * loading.
	 */
	private static FlowRegistry instance;

	private final LinkedHashMap<Integer, Flow> flows = new LinkedHashMap<>();
	/**
	 * Folder of each flow; a missing entry counts as the root through getFolder.
	 */
	private final HashMap<Integer, String> folders = new HashMap<>();

	private FlowRegistry() {
		load(root(), "");
	}

	public static synchronized FlowRegistry getInstance() {
		if (instance == null) {
			instance = new FlowRegistry();
		}
		return instance;
	}

	private static File root() {
		return new File(AppPaths.getSubDir("flows"));
	}

	private static File directory(String folder) {
		// Example: folder "a/b" maps to root/a/b with the platform separator, and "" to the root
		// itself.
		return folder.isEmpty() ? root() : new File(root(), folder.replace('/', File.separatorChar));
	}

	private void load(File directory, String folder) {
		// listFiles gives null for a missing or unreadable directory, which simply loads nothing.
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Paths are built with '/' on every platform; a file in flows/x/y gets folder
				// "x/y".
				load(file, folder.isEmpty() ? file.getName() : folder + "/" + file.getName());
			} else if (file.getName().endsWith(".json")) {
				try {
					Flow flow = Flow.fromJson(new JSONObject(Files.readString(file.toPath(), StandardCharsets.UTF_8)));
					// A later file with the same id replaces the earlier one in both maps.
					flows.put(flow.getId(), flow);
					folders.put(flow.getId(), folder);
				} catch (Exception e) {
					Logger.getInstance().error("Flows", "Cannot read the flow " + file.getAbsolutePath() + ": " + e.getMessage());
				}
			}
		}
	}

	private void write(Flow flow) {
		// The path comes from the recorded folder, so the folder entry must be set before writing.
		File file = new File(directory(getFolder(flow)), flow.getId() + ".json");
		file.getParentFile().mkdirs();
		try {
			Files.writeString(file.toPath(), flow.toJson().toString(2), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.getInstance().error("Flows", "Cannot save the flow " + flow.getName() + ": " + e.getMessage());
		}
	}

	/**
	 * Finds the file through the folder currently recorded, so it must run before that entry
	 * changes.
	 */
	private void deleteFile(Flow flow) {
		new File(directory(getFolder(flow)), flow.getId() + ".json").delete();
	}

	public synchronized Flow getFlow(int id) {
		return flows.get(id);
	}

	public Flow findFlow(int id) {
		return getFlow(id);
	}

	public Flow findById(int id) {
		return getFlow(id);
	}

	public synchronized boolean hasFlow(String name) {
		for (Flow flow : flows.values()) {
			if (flow.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public synchronized String getFolder(Flow flow) {
		return folders.getOrDefault(flow.getId(), "");
	}

	public synchronized ArrayList<Flow> getFlows(String folder) {
		ArrayList<Flow> list = new ArrayList<>();
		for (Flow flow : flows.values()) {
			if (getFolder(flow).equals(folder)) {
				list.add(flow);
			}
		}
		list.sort(Comparator.comparing(Flow::getName, String.CASE_INSENSITIVE_ORDER));
		return list;
	}

	/** Every folder path, the root ("") first, parents before their children. */
	public synchronized ArrayList<String> getFolders() {
		ArrayList<String> list = new ArrayList<>();
		collectFolders(root(), "", list);
		// A prefix sorts before its extensions, e.g. "" before "a" before "a/b", which yields the
		// documented order.
		list.sort(null);
		return list;
	}

	private static void collectFolders(File directory, String folder, ArrayList<String> list) {
		// The folder is added before its children, so the root "" is listed even when the
		// directory is missing.
		list.add(folder);
		File[] children = directory.listFiles(File::isDirectory);
		if (children != null) {
			for (File child : children) {
				collectFolders(child, folder.isEmpty() ? child.getName() : folder + "/" + child.getName(), list);
			}
		}
	}

	public synchronized void createFolder(String parent, String name) {
		directory(parent.isEmpty() ? name : parent + "/" + name).mkdirs();
	}

	/** Adds an imported flow to the root folder, renaming it when the name is taken; 2 when renamed, 1 otherwise. */
	public synchronized int register(Flow flow) {
		int result = 1;
		String name = flow.getName();
		// Example: with "Intro" and "Intro (2)" taken, the flow becomes "Intro (3)" and 2 is
		// returned; suffixes always build on the first name.
		for (int copy = 2; hasFlow(flow.getName()); copy++) {
			flow.setName(name + " (" + copy + ")");
			result = 2;
		}
		// An id collision gets a fresh id instead of overwriting the stored flow.
		if (flows.containsKey(flow.getId())) {
			flow.assignNewId();
		}
		saveFlow(flow, "");
		return result;
	}

	public synchronized void saveFlow(Flow flow, String folder) {
		// On a folder change the old file is removed before the maps change, because deleteFile
		// locates it through the old folder.
		if (folders.containsKey(flow.getId()) && !getFolder(flow).equals(folder)) {
			deleteFile(flow);
		}
		flows.put(flow.getId(), flow);
		folders.put(flow.getId(), folder);
		write(flow);
	}

	public synchronized void save() {
		for (Flow flow : flows.values()) {
			write(flow);
		}
	}

	public synchronized void moveFlow(Flow flow, String fromFolder, String toFolder) {
		// fromFolder is only compared; where the file really sits comes from the registry's own
		// folder map.
		if (!fromFolder.equals(toFolder)) {
			saveFlow(flow, toFolder);
		}
	}

	public synchronized void remove(Flow flow) {
		// The file goes first, since its path depends on the folder entry removed next.
		deleteFile(flow);
		flows.remove(flow.getId());
		folders.remove(flow.getId());
	}
}
