/*
 * Process-wide registry of pages keyed by each page's relative path, filled by scanning the pages
 * directory recursively for .tml files. Construction and reloadPages first create the default page
 * file when it is missing. Lookups accept exact keys, slash- and case-insensitive paths or bare
 * names, and the change methods save to disk as well as updating the map. Methods that read or
 * change the map are synchronized on the manager, directly or through the method they call.
 */
package app.core.options;

import app.core.connection.ConnectionManager;
import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;
import app.core.model.Page;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.state.EventBusHolder;
import app.views.events.PageChangedEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;

public final class PageManager {
	/**
	 * Created lazily in getInstance; the constructor loads every page, so the first call reads
	 * from disk.
	 */
	private static PageManager instance;

	private final LinkedHashMap<String, Page> pages = new LinkedHashMap<>();

	private PageManager() {
		reloadPages();
	}

	public static synchronized PageManager getInstance() {
		if (instance == null) {
			instance = new PageManager();
		}
		return instance;
	}

	public synchronized void reloadPages() {
		// Rebuilt from scratch: files deleted on disk vanish, and Page objects handed out earlier
		// are no longer the ones in the map.
		pages.clear();
		File root = new File(AppPaths.getPagesDir());
		File main = new File(root, AppPaths.defaultPageName);
		// createPage saves the file and maps it, and the scan then re-reads the same file and
		// replaces that entry under the same key.
		if (!main.exists()) {
			createPage(AppPaths.defaultPageName.replace(".tml", ""), main);
		}
		scan(root);
	}

	public void refresh() {
		reloadPages();
	}

	private void scan(File dir) {
		// listFiles returns null for unreadable folders, which are skipped. Unlike FolderTree,
		// dot-folders are scanned too.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file);
			} else if (file.getName().toLowerCase().endsWith(".tml")) {
				Page page = read(file);
				if (page != null) {
					pages.put(page.getPath(), page);
				}
			}
		}
	}

	private Page read(File file) {
		try {
			Page page = new Page();
			// With encoded false, the stored "path" is ignored and the key comes from the file's
			// real location. Any failure is logged and returns null, so one bad file doesn't stop
			// the scan.
			page.load(Files.readString(file.toPath(), StandardCharsets.UTF_8), false);
			page.setPath(relativePath(file));
			return page;
		} catch (Exception e) {
			Logger.getInstance().error("Pages", "Cannot read the page " + file.getAbsolutePath() + ": " + e.getMessage());
			return null;
		}
	}

	private static String relativePath(File file) {
		// Example: pages dir "/data/pages" and file "/data/pages/work/a.tml" give "/work/a.tml";
		// the file must sit under the pages directory.
		return file.getAbsolutePath().substring(new File(AppPaths.getPagesDir()).getAbsolutePath().length());
	}

	public synchronized Page getPage(String path) {
		if (path == null) {
			return null;
		}
		// Exact key first, then a linear fallback that compares paths with backslashes turned into
		// slashes, names, or names plus ".tml", all ignoring case. So "main" or "MAIN.tml" finds
		// "/main.tml", and the first match in insertion order wins when names repeat across
		// folders.
		Page page = pages.get(path);
		if (page != null) {
			return page;
		}
		String wanted = path.replace('\\', '/');
		for (Page candidate : pages.values()) {
			if (candidate.getPath().replace('\\', '/').equalsIgnoreCase(wanted) || candidate.getName().equalsIgnoreCase(wanted)
					|| (candidate.getName() + ".tml").equalsIgnoreCase(wanted)) {
				return candidate;
			}
		}
		return null;
	}

	public Page findPage(String path) {
		return getPage(path);
	}

	public synchronized boolean pageExists(String name) {
		for (Page page : pages.values()) {
			// Compares names only, ignoring folder and case.
			if (page.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public synchronized int getPageCount() {
		return pages.size();
	}

	public synchronized FolderTree getFolderTree() {
		return new FolderTree(new File(AppPaths.getPagesDir()), pages.values());
	}

	public synchronized void refreshPage(String path) {
		Page page = getPage(path);
		// Uses the found page's stored path, so a name lookup resolves to the real file. The entry
		// is re-added only if that file still exists and parses, so a deleted file drops the page.
		File file = new File(AppPaths.getPagesDir() + (page != null ? page.getPath() : path));
		if (page != null) {
			pages.remove(page.getPath());
		}
		Page fresh = file.exists() ? read(file) : null;
		if (fresh != null) {
			pages.put(fresh.getPath(), fresh);
		}
	}

	public synchronized boolean updatePage(Page page) {
		// Stored before the check and kept either way. If this page is set as the default go-to
		// target while another page already is, it is switched to none, saved, and false is
		// returned. The success path does not save.
		pages.put(page.getPath(), page);
		String defaultTarget = Messages.get("MainStage.page_navigation_default_to_go_to");
		if (page.getNavigationMode().equals(defaultTarget)) {
			for (Page other : pages.values()) {
				if (other != page && other.getNavigationMode().equals(defaultTarget)) {
					page.setNavigationTarget(Messages.get("MainStage.page_navigation_none"));
					page.save();
					return false;
				}
			}
		}
		return true;
	}

	public synchronized Page createPage(String name, File tmlFile) {
		Page page = new Page();
		// The file must be under the pages directory for relativePath. The page is saved at once,
		// so the file exists on return.
		page.setPath(relativePath(tmlFile));
		page.setLabel(name);
		page.save();
		pages.put(page.getPath(), page);
		return page;
	}

	public synchronized void movePage(String oldPath, String newPath) {
		File source = new File(AppPaths.getPagesDir() + oldPath);
		File target = new File(AppPaths.getPagesDir() + newPath);
		// An existing target stops the move with a warning and leaves the map and files unchanged.
		if (target.exists()) {
			Logger.getInstance().warn("Pages", "Cannot move " + oldPath + ": " + newPath + " already exists.");
			return;
		}
		// Falls back to reading the source file when the page isn't in the map; when neither gives
		// a page, nothing changes.
		Page page = pages.remove(oldPath);
		if (page == null) {
			page = read(source);
		}
		if (page == null) {
			return;
		}
		page.setPath(newPath);
		page.save();
		// The source is deleted only once the target file exists, so a failed save leaves the
		// original file in place.
		if (target.exists() && !source.delete()) {
			Logger.getInstance().warn("Pages", "Cannot remove the moved page " + source.getAbsolutePath());
		}
		pages.put(page.getPath(), page);
		// The default-page preference follows the move when it named the old path (ignoring case),
		// and the connection manager is told to move per-page options.
		if (Pref.getInstance().getDefaultPage().equalsIgnoreCase(oldPath)) {
			Pref.getInstance().setDefaultPage(page.getPath());
		}
		ConnectionManager.getInstance().movePageOptions(oldPath, page.getPath());
	}

	public synchronized boolean removeFolder(String folderPath) {
		File folder = new File(AppPaths.getPagesDir() + folderPath);
		String[] content = folder.list();
		// Refuses the root (blank path), missing or unreadable folders, non-empty folders and
		// failed deletes; only on success is the map reloaded.
		if (folderPath.isBlank() || content == null || content.length > 0 || !folder.delete()) {
			return false;
		}
		reloadPages();
		return true;
	}

	public synchronized String generateNewPath(Page page) {
		String folder = page.getFolder();
		String name = page.getName();
		int counter = 1;
		// Appends 1, 2, ... to the name until neither a page of that name in any folder nor the
		// file exists. For example, "main" in "/work" becomes "/work/main1.tml", and a page named
		// "main1" tries "main11" first.
		while (pageExists(name + counter) || new File(AppPaths.getPagesDir() + folder + File.separator + name + counter + ".tml").exists()) {
			counter++;
		}
		page.setPath(folder + File.separator + name + counter + ".tml");
		return page.getPath();
	}

	public synchronized void addPage(Page page, String folder) {
		// An existing file is never overwritten: a clash gets a numbered name before saving.
		page.moveToFolder(folder);
		if (new File(AppPaths.getPagesDir() + page.getPath()).exists()) {
			generateNewPath(page);
		}
		page.save();
		pages.put(page.getPath(), page);
	}

	public void addPageCopy(Page page, String folder) {
		addPage(page, folder);
	}

	public synchronized void replacePage(Page page, String folder) {
		// Overwrites instead of renaming. getPage's fallback can match by name alone, in which
		// case that other page's entry is removed.
		page.moveToFolder(folder);
		Page existing = getPage(page.getPath());
		if (existing != null) {
			pages.remove(existing.getPath());
		}
		page.save();
		pages.put(page.getPath(), page);
	}

	public void pinPage(String path) {
		setPinned(path, true);
	}

	public void unpinPage(String path) {
		setPinned(path, false);
	}

	private synchronized void setPinned(String path, boolean pinned) {
		// Unknown paths are ignored; a found page is saved at once so the pinned flag reaches
		// disk.
		Page page = getPage(path);
		if (page != null) {
			page.setPinned(pinned);
			page.save();
		}
	}

	public void notifyPagesChanged() {
		EventBusHolder.getBus().post(new PageChangedEvent(1));
	}

	public void onEditorOpened() {
		Logger.getInstance().debug("Pages", "Button editor opened.");
	}
}
