/*
 * Reads an exported zip archive of pages, flow templates, global states and external files, shows
 * its contents as a tree in which each item gets an import choice, and on confirmation writes the
 * chosen items into the running application. The constructor builds the window and starts a
 * background thread that reads version.json, then runs importV1 or importV2 to fill the
 * per-category lists and counters. It then builds the tree on the FX thread. The confirm handler
 * runs on another background thread and works in a fixed order. It computes page path changes and
 * flow id changes, registers states, extracts images, renames conflicting states and extracts
 * external files. Only then does it rewrite and save pages and flows, because the rewrite step
 * needs every mapping the earlier steps produce. Every pass reopens the same archive file and
 * walks its entries from the start.
 */
package app.settings.tree;

import app.core.dialogs.AlertHelper;
import app.core.dialogs.ConfirmAlert;
import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;
import app.core.model.DeepLinkEvent;
import app.core.model.Page;
import app.core.options.PageManager;
import app.frames.AppWindow;
import app.frames.Messages;
import app.state.EventBusHolder;
import app.state.Notification;
import app.state.PageReferenceUpdater;
import app.state.SystemTrayHelper;
import app.core.model.ComboItem;
import app.tree.Flow;
import app.tree.FlowRegistry;
import app.custom.state.GlobalStateRegistry;
import app.custom.state.model.GlobalState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Undecorated window. It holds the parsed archive contents between loading and confirmation, so
 * one instance serves exactly one archive.
 */
public final class PageImportDialog  extends AppWindow {
	
	/**
	 * Semi-transparent layer with a spinner and a label. It is visible while the archive loads and
	 * again while the confirmed import runs, and it blocks clicks on the dialog underneath.
	 */
	private StackPane overlay = null;
	/**
	 * Archive being imported. The version read, importV1/importV2, extractImages and
	 * extractExternalFiles each open a fresh ZipInputStream on it, because a zip stream can only
	 * be read forward once.
	 */
	private File file;
	private TreeView<PageListItem> treeView;
	/**
	 * Passed to the tree view as CSS looked-up colors together with darkColor, so the
	 * ImportTreeView stylesheet rules can refer to them by name.
	 */
	private String lightColor =  "#1a1a1a";

	private String darkColor  =  "#000000";
	/**
	 * Each list holds the PageListItems for one category as read from the archive. The tree shows
	 * these same objects, so the option a user picks in a row is read back from here by the
	 * confirm handler.
	 */
	private ArrayList<PageListItem> pages       = new ArrayList<>();
	private ArrayList<PageListItem> globalStates = new ArrayList<>();
	private ArrayList<PageListItem> flowTemplates = new ArrayList<>();
	private ArrayList<PageListItem> externalImages = new ArrayList<>();
	private ArrayList<PageListItem> externalAudio = new ArrayList<>();
	private ArrayList<PageListItem> externalTexts = new ArrayList<>();
	private ArrayList<PageListItem> externalScripts = new ArrayList<>();
	private ArrayList<PageListItem> miscFiles = new ArrayList<>();
	
	/**
	 * Per-category entry counts that decide whether the image, audio, text, script and misc
	 * folders appear in the tree. importV2 resets them to zero before counting; importV1 only
	 * increments them.
	 */
	private int imageCount = 0;
	private int audioCount = 0;
	private int textCount  = 0;
	private int scriptCount = 0;
	private int miscCount = 0;
	
	private boolean done = false;
	
	String sourceId = "unknown-id";

	/**
	 * Option lists whose ComboItem values match the checks in the confirm path: 0 adds the item
	 * (renamed when it clashes), 1 replaces the existing asset, and 2 skips it. importOptionsFull
	 * is the only list that offers value 1.
	 */
	public static ArrayList<ComboItem> importOptionsFull = new ArrayList<>();
	public static ArrayList<ComboItem> importOptionsNew  = new ArrayList<>();
	public static ArrayList<ComboItem> importOptionsRename  = new ArrayList<>();
	
	static {
		importOptionsFull.add(new ComboItem(0, Messages.getString("Import.options.add_as_new_renamed_asset")));
		importOptionsFull.add(new ComboItem(1, Messages.getString("Import.options.replace_existing_asset")));
		importOptionsFull.add(new ComboItem(2, Messages.getString("Import.options.do_not_import")));
		
		importOptionsNew.add(new ComboItem(0, Messages.getString("Import.options.add_as_new_asset")));
		importOptionsNew.add(new ComboItem(2, Messages.getString("Import.options.do_not_import")));

		importOptionsRename.add(new ComboItem(0, Messages.getString("Import.options.add_as_new_renamed_asset")));
		importOptionsRename.add(new ComboItem(2, Messages.getString("Import.options.do_not_import")));
	}
	
	private TreeItem<PageListItem> rootItem;
	
	/**
	 * Lookup table for the type passed to GlobalStateRegistry.updateState. registerGlobalStates
	 * finds the entry whose value equals the state's numeric type.
	 */
	private static ArrayList<ComboItem> valueTypes = new ArrayList<>();
	static {
		valueTypes.add(new ComboItem(-1, Messages.getString("Global.freeform")));
		valueTypes.add(new ComboItem(0, Messages.getString("Global.text")));
		valueTypes.add(new ComboItem(1, Messages.getString("Global.number")));
		valueTypes.add(new ComboItem(3, Messages.getString("Global.time")));
	}
	
	/**
	 * Builds the whole UI synchronously, then hands archive parsing to a background thread. The
	 * constructor returns while the overlay is still visible and the tree is still empty.
	 */
	public PageImportDialog(final File file, String sourceId) {
		
		this.sourceId = sourceId;
		this.file = file;
		this.initStyle(StageStyle.UNDECORATED);
		
		final StackPane fxmlRoot = new StackPane();
		Notification.applyStylesheets(fxmlRoot, this);
		
		fxmlRoot.getStylesheets().add("frames.css");
		fxmlRoot.getStyleClass().add("baseStage");
		fxmlRoot.setStyle("-fx-background-color: #2a2a2a;");
		
		final BorderPane border = new BorderPane();
		
		// Bottom Butons
		final HBox buttonsBox = new HBox();
		buttonsBox.setAlignment(Pos.BOTTOM_RIGHT);
		
		final Button cancelButton = new Button(Messages.getString("General_cancel"));
		// A very large preferred width, combined with ALWAYS horizontal growth on both buttons,
		// makes cancel and import share the bottom row evenly instead of sitting at their text
		// width.
		cancelButton.setPrefWidth(2500);
		cancelButton.setOnAction(event -> this.hide());
		cancelButton.getStyleClass().add("secundaryButton");
		
		// Confirm
		final Button confirmButton = new Button(Messages.getString("General.import"));
		confirmButton.setPrefWidth(2500);
		confirmButton.getStyleClass().add("primaryButton");
		// The import runs off the FX thread so the overlay spinner keeps animating. All tree and
		// registry work below runs on that worker thread, and only the closing dialog goes back
		// through Platform.runLater.
		confirmButton.setOnAction(event -> {
			Platform.runLater(() -> overlay.setVisible(true));

			// Later steps rely on results from earlier ones. Renames and image maps must exist
			// before convertPages and convertFlows do their text replacement, so the calls inside
			// this thread must keep their order.
			final Thread thread = new Thread(() -> {
				
				HashMap<String, String> newImages  = null;
				ArrayList<PageRename> renames      = null;
				// pageRefs maps each imported page's old path to the path it will have after
				// import. It is filled for every page before any page is saved, so links between
				// pages in the same archive can be rewritten. Pages with option 2 get no entry.
				HashMap<String, String> pageRefs   = new HashMap<>();
				HashMap<Integer, Integer> flowRefs = new HashMap<>();
				HashMap<String, String> externalRefs = null;
				
				// Convert Pages
				for (final PageListItem item : this.pages) {
					
					final Page page = (Page) item.getData();
					
					String oldUid  = page.getName();
					String oldPath = page.getPath();
					
					// Add As New Renamed Asset
					if (item.getOption() == 0)  {
						// A non-clashing page is stored under a path built from its name. For a
						// page named Intro, on a system whose separator is a slash, the path
						// becomes "/Intro.tml", and pageRefs maps the archive path to that value.
						if (item.isNew()) {
							String relPath = File.separator + oldUid + ".tml";
							page.setPath(relPath);
							item.setRaw(page.encode());
							pageRefs.put(oldPath, relPath);
						} else {
							
							// Generate a new path for the imported page
							final String newPath = PageManager.getInstance().generateNewPath(page);
							item.setRaw(page.encode());
							pageRefs.put(oldPath, newPath);
						}
					} else
						
						// Replace existing asset
						if (item.getOption() == 1) {
							
							// Replacement also rebuilds the path from the page name, the same way
							// a new page does, so the replaced page's path depends only on its
							// name.
							String relPath = File.separator + oldUid + ".tml";
							page.setPath(relPath);
							item.setRaw(page.encode());
							pageRefs.put(oldPath, relPath);
						}
				}
	
				// Flow ids must be remapped before convertPages, because pages and flows both have
				// their flow references rewritten from this map.
				flowRefs = this.mapFlowIds();

				// New states are added keeping their original key.
				registerNewStates();
				
				// States marked for replacement update the existing ones.
				registerGlobalStates();
				
				// Extract Images
				newImages = extractImages();
				
				// Conflicting states are added as renamed copies.
				renames = renameConflicts();
				
				// Extract External Files.
				externalRefs = this.extractExternalFiles();

				// Pages come before flows, and the returned page is the one offered for
				// navigation. It is null when the archive held no pages.
				final Page page = this.convertPages(externalRefs, renames, pageRefs, flowRefs, newImages);
				
				// Convert the flows
				this.convertFlows(externalRefs, renames, pageRefs, flowRefs, newImages);
				
				// The dialog is hidden first so the confirmation question appears on its own.
				// Navigation happens only when the user agrees and a page was imported.
				Platform.runLater(() -> {
					
					this.hide();
					
					final ConfirmAlert confirmDialog = new ConfirmAlert(Messages.getString("Page.Import.question_do_you_want_to_go_to_the_page"));
					final boolean confirm = confirmDialog.confirm();
					
					// Go to the imported page
					if (confirm && page != null) {
						// The event carries the imported page's stored path, which convertPages
						// set during the save.
						DeepLinkEvent message = new DeepLinkEvent(1001, page.getPath());
						EventBusHolder.getBus().post(message);
					}
				});
				
				// The reload runs on its own thread right after the question is queued. It does
				// not wait for the user's answer.
				final Thread postThread = new Thread(new PostImportReloadRunnable(this));
				postThread.start();
				
			});
			thread.start();
		});
		
		// Buttons
		buttonsBox.getChildren().add(cancelButton);
		buttonsBox.getChildren().add(confirmButton);
		
		HBox.setHgrow(cancelButton, Priority.ALWAYS);
		HBox.setHgrow(confirmButton, Priority.ALWAYS);
		
		HBox.setMargin(cancelButton, new Insets(0, 4, 8, 8));
		HBox.setMargin(confirmButton, new Insets(0, 8, 8, 4));
		
		confirmButton.setStyle("-fx-");
		
		// Add to bottom
		border.setBottom(buttonsBox);
		
		// Title Bar
		final BorderPane titleBar = Notification.createTitleBar(this, Messages.getString("General.import"));
		registerTitleBar(titleBar);
		border.setTop(titleBar);
		
		// Add to the center!
		final VBox centerPane = new VBox();
		
		final Label messageLabel = new Label(Messages.getString("Import.Pages.explain_message"));
		messageLabel.setWrapText(true);
		messageLabel.setStyle("-fx-text-fill: #ffffff; ");
		// Reserves a fixed height for the explanatory text so the tree below gets the remaining
		// space.
		Notification.setControlHeight(messageLabel, 50);
		centerPane.getChildren().add(messageLabel);
		VBox.setMargin(messageLabel, new Insets(20, 20, 20, 20));
		VBox.setVgrow(messageLabel, Priority.ALWAYS);
		
		final ObservableList<Node> children = centerPane.getChildren();
		final VBox treeViewPane = new VBox();
		
		// Tree View
		VBox.setVgrow(treeViewPane, Priority.SOMETIMES);

		if (this.rootItem != null) this.rootItem.getChildren().clear();

		// A fresh, hidden root. Its children are the category folders built after loading, and the
		// tree view is created with it the first time.
		this.rootItem = new TreeItem<>();
		
		if(this.treeView == null) {
			this.treeView = new TreeView<>(this.rootItem);
		}
		
		this.treeView.getStyleClass().add("ImportTreeView");
		// Defines the lightColor and darkColor variables inline so rules under the ImportTreeView
		// style class can use them.
		this.treeView.setStyle("lightColor: " + this.lightColor + "; darkColor: " + this.darkColor + ";");
		
		if(this.treeView == null) {
			this.treeView = new TreeView<>(this.rootItem);
		}
		
		// Set the style...
		this.treeView.setShowRoot(false);
		this.treeView.setPrefHeight(5000);
		// Each row is drawn by PageImportCell. It receives the dialog so a row can reach the
		// dialog's state.
		this.treeView.setCellFactory(tree -> new PageImportCell(this));
		
		treeViewPane.getChildren().add(this.treeView);
		children.add(treeViewPane);
		border.setCenter(centerPane);
		
		// Add to the main!
		fxmlRoot.getChildren().add(border);
		
		final Scene scene = new Scene(fxmlRoot, 1000, 600);
		scene.setFill(Color.valueOf("#2a2a2a"));
		this.setScene(scene);
		
		// Key presses anywhere in the scene are routed to the escape handler, which is given this
		// dialog.
		scene.setOnKeyPressed(new ImportDialogEscapeHandler(this));
		
		// Add overlay to center
		this.overlay = new StackPane();
		this.overlay.setStyle("-fx-background-color: #00000099;");
		// Binding to the root's size keeps the overlay covering the dialog when the window is
		// resized.
		this.overlay.prefWidthProperty().bind(fxmlRoot.widthProperty());
		this.overlay.prefHeightProperty().bind(fxmlRoot.heightProperty());
		fxmlRoot.getChildren().add(this.overlay);
		// The top margin leaves a 36-pixel band at the top of the window uncovered by the overlay.
		StackPane.setMargin(this.overlay, new Insets(36, 0, 0, 0));
		
		// Progress Indicator
		final ProgressIndicator indicator = new ProgressIndicator();
		this.overlay.getChildren().add(indicator);
		
		final Label processingLabel = new Label("Processing...");
		processingLabel.setPadding(new Insets(80, 0, 0, 0));
		processingLabel.setStyle("-fx-text-fill: white;");
		this.overlay.getChildren().add(processingLabel);
		// The overlay starts visible and is hidden only by the FX task queued at the end of the
		// loader thread.
		this.overlay.setVisible(true);

		// Load the file version
		final Thread thread = new Thread(() -> {
			
			// The version defaults to 1 when the archive has no version.json. A version.json
			// without a "version" key gives 2. Any value other than 2, for example 3, falls to the
			// default branch and loads as v1.
			int version = 1;
			int size;
			final byte[] buffer = new byte[1024];
			
			try {
				
				// This pass reads only the version entry. The actual content is read later by a
				// separate pass over the same file.
				final FileInputStream fis = new FileInputStream(this.file);
				final ZipInputStream zis = new ZipInputStream(fis);
				ZipEntry zipEntry = zis.getNextEntry();
				
				while (zipEntry != null) {
					
					String fileName = zipEntry.getName();
					
					// On macOS, backslashes in entry names become the platform separator. The
					// version test below is a substring match, so version.json is found in any
					// folder.
					if (SystemTrayHelper.isMac()) {
						fileName = fileName.replace("\\", File.separator);
					}
					
					// Version JSON file.
					if (fileName.contains("version.json")) {
						
						// The entry is gathered into memory in 1024-byte reads. read returns -1 at
						// the end of the current entry, which ends the loop.
						final ByteArrayOutputStream baos = new ByteArrayOutputStream();
						
						while ((size = zis.read(buffer)) > 0) {
							baos.write(buffer, 0, size);
						}
						
						final String json = baos.toString("UTF-8");
						
						if (json != null) {
							
							final JSONObject obj = new JSONObject(json);
							// Only the top-level "version" field is used; every other field in the
							// file is ignored.
							version = obj.optInt("version", 2);
						}
					}
					
					zis.closeEntry();
					zipEntry = zis.getNextEntry();
					// Each entry adds a 10 ms pause, so an archive of 500 entries spends about
					// five seconds sleeping in this pass alone.
					Thread.sleep(10);
				}
				
				zis.closeEntry();
				zis.close();
				fis.close();
				
			} catch (final IOException e) {
				// Errors are only logged. Execution continues to the switch with whatever version
				// was read so far, so a broken archive still goes through a content pass.
				Logger.getInstance().error("Pages", "Failed to import the page (1): " + e.getMessage());
			} catch (final InterruptedException e) {
				Logger.getInstance().error("Pages", "Failed to import the page (3): " + e.getMessage());
			} catch (final Exception e) {
				Logger.getInstance().error("Pages", "Failed to import the page (2): " + e.getMessage());
			}

			// Now import the data.
			switch (version) {
				// Only an exact 2 selects the v2 layout; every other value uses the v1 reader.
				case 2:
					Logger.getInstance().info("Pages", "Importing v2 Pages file.");
					this.importV2();
					break;
				default:
					Logger.getInstance().info("Pages", "Importing v1 Page file.");
					this.importV1();
					break;
			}
			
			// Runs on the FX thread after parsing, because tree items may only change there. The
			// dialog's lists are read here after the loader thread has finished writing them.
			Platform.runLater(new Runnable() {
				
				@Override
				public void run() {
					
					PageImportDialog.this.overlay.setVisible(false);
					PageImportDialog.this.rootItem.getChildren().clear();
					
					// Pages
					PageListItem pagesFolder = new PageListItem();
					// Folder rows use type 99 and carry their child count as data, which lets the
					// cell factory draw a heading instead of an importable item.
					pagesFolder.setType(99);
					pagesFolder.setLabel(Messages.getString("MainStage.title_pages"));
					// The Pages folder is added even when the archive held no pages, so the tree
					// always has at least this heading.
					pagesFolder.setData(PageImportDialog.this.pages.size());
					final TreeItem<PageListItem> pagesRoot = new TreeItem<>(pagesFolder);
					
					for (final PageListItem page : PageImportDialog.this.pages) {
						
						final TreeItem<PageListItem> item = new TreeItem<>(page);
						pagesRoot.getChildren().add(item);
					}
					
					pagesRoot.setExpanded(true);
					PageImportDialog.this.rootItem.getChildren().add(pagesRoot);
					
					// Flows (Templates)
					if (PageImportDialog.this.flowTemplates.size() > 0) {
						
						// Flow and state folders are shown only when their list is non-empty. The
						// file folders further down depend on the counters instead of the list
						// sizes.
						final PageListItem item = new PageListItem();
						item.setType(99);
						item.setLabel(Messages.getString("MainStage.title_flow_templates"));
						item.setData(PageImportDialog.this.flowTemplates.size());
						
						final TreeItem<PageListItem> itemFolder = new TreeItem<>(item);
						for (final PageListItem template : PageImportDialog.this.flowTemplates) {
							
							final TreeItem<PageListItem> templateItem = new TreeItem<>(template);
							itemFolder.getChildren().add(templateItem);
						}
						
						itemFolder.setExpanded(true);
						PageImportDialog.this.rootItem.getChildren().add(itemFolder);
					}
					
					// Global States
					if (PageImportDialog.this.globalStates.size() > 0) {
						
						final PageListItem item = new PageListItem();
						item.setType(99);
						item.setLabel(Messages.getString("MainStage.title_global_states"));
						item.setData(PageImportDialog.this.globalStates.size());
						
						final TreeItem<PageListItem> itemFolder = new TreeItem<>(item);
						for (final PageListItem state : PageImportDialog.this.globalStates) {
							
							final TreeItem<PageListItem> stateItem = new TreeItem<>(state);
							itemFolder.getChildren().add(stateItem);
						}
						
						itemFolder.setExpanded(true);
						PageImportDialog.this.rootItem.getChildren().add(itemFolder);
					}
					
					// External Images
					if (PageImportDialog.this.imageCount > 0) {
						
						// Images, audio, texts, scripts and misc files each build the same kind of
						// folder. The only differences are the label, the counter and the list.
						final PageListItem item = new PageListItem();
						item.setType(99);
						item.setLabel(Messages.getString("Import.external_images"));
						item.setData(PageImportDialog.this.imageCount);
						
						final TreeItem<PageListItem> itemFolder = new TreeItem<>(item);
						for (final PageListItem state : PageImportDialog.this.externalImages) {
							
							final TreeItem<PageListItem> stateItem = new TreeItem<>(state);
							itemFolder.getChildren().add(stateItem);
						}
						
						itemFolder.setExpanded(true);
						PageImportDialog.this.rootItem.getChildren().add(itemFolder);
					}
					
					// External Audio
					if (PageImportDialog.this.audioCount > 0) {
						
						final PageListItem item = new PageListItem();
						item.setType(99);
						item.setLabel(Messages.getString("Import.external_audio"));
						item.setData(PageImportDialog.this.audioCount);
						
						final TreeItem<PageListItem> itemFolder = new TreeItem<>(item);
						for (final PageListItem state : PageImportDialog.this.externalAudio) {
							
							final TreeItem<PageListItem> stateItem = new TreeItem<>(state);
							itemFolder.getChildren().add(stateItem);
						}
						
						itemFolder.setExpanded(true);
						PageImportDialog.this.rootItem.getChildren().add(itemFolder);
					}
					
					// External Texts
					if (PageImportDialog.this.textCount > 0) {
						
						final PageListItem item = new PageListItem();
						item.setType(99);
						item.setLabel(Messages.getString("Import.external_text_files"));
						item.setData(PageImportDialog.this.textCount);
						
						final TreeItem<PageListItem> itemFolder = new TreeItem<>(item);
						for (final PageListItem state : PageImportDialog.this.externalTexts) {
							
							final TreeItem<PageListItem> stateItem = new TreeItem<>(state);
							itemFolder.getChildren().add(stateItem);
						}
						
						itemFolder.setExpanded(true);
						PageImportDialog.this.rootItem.getChildren().add(itemFolder);
					}
					
					// External Scripts
					if (PageImportDialog.this.scriptCount > 0) {
						
						final PageListItem item = new PageListItem();
						item.setType(99);
						item.setLabel(Messages.getString("Import.external_scripts_files"));
						item.setData(PageImportDialog.this.scriptCount);
						
						final TreeItem<PageListItem> itemFolder = new TreeItem<>(item);
						for (final PageListItem state : PageImportDialog.this.externalScripts) {
							
							final TreeItem<PageListItem> stateItem = new TreeItem<>(state);
							itemFolder.getChildren().add(stateItem);
						}
						
						itemFolder.setExpanded(true);
						PageImportDialog.this.rootItem.getChildren().add(itemFolder);
					}
					
					// Ext Misc Files
					if (PageImportDialog.this.miscCount > 0) {
						
						final PageListItem item = new PageListItem();
						item.setType(99);
						item.setLabel("Misc. files");
						item.setData(PageImportDialog.this.miscCount);
						
						final TreeItem<PageListItem> itemFolder = new TreeItem<>(item);
						for (final PageListItem state : PageImportDialog.this.miscFiles) {
							
							final TreeItem<PageListItem> stateItem = new TreeItem<>(state);
							itemFolder.getChildren().add(stateItem);
						}
						
						itemFolder.setExpanded(true);
						PageImportDialog.this.rootItem.getChildren().add(itemFolder);
					}
					
					// Setting the root again makes the view pick up the newly built folder
					// structure.
					if (PageImportDialog.this.treeView != null) {
						PageImportDialog.this.treeView.setRoot(PageImportDialog.this.rootItem);
						PageImportDialog.this.rootItem.setExpanded(true);
					}
					
					// Archives that contain misc entries raise an extra alert once the tree is
					// shown.
					if (PageImportDialog.this.miscCount > 0) {
						AlertHelper.show(Messages.getString("Import.message_import_includes_non_tp_files"));
					}
				}
			});
		});
		thread.start();		
	}

	/**
	 * Reads the v2 layout. One data.json entry holds "pages" and "flows" as arrays of strings and
	 * "values" as an array of JSON objects. Every other entry is classified by its folder name and
	 * file extension. Files are only listed here and copied later by extractExternalFiles.
	 */
	private void importV2() {
		
		int size;
		final byte[] buffer = new byte[1024];
		// The counters restart at zero but the lists are only appended to, so the counters count
		// entries seen in this pass.
		this.audioCount = 0;
		this.imageCount = 0;
		this.scriptCount = 0;
		this.textCount  = 0;
		this.miscCount = 0;
		
		try {
			
			final FileInputStream fis = new FileInputStream(this.file);
			final ZipInputStream zis = new ZipInputStream(fis);
			
			//get the zipped file list entry
			ZipEntry zipEntry = zis.getNextEntry();
			
			while (zipEntry != null) {
				
				String fileName = zipEntry.getName();
				
				// On macOS the platform separator is replaced by a backslash, so the backslash
				// folder tests below match names written with forward slashes.
				if (SystemTrayHelper.isMac()) {
					fileName = fileName.replace(File.separator, "\\");
				}
				
				// First look for the pages and the flows...
				if (fileName.contains("data.json")) {
					
					// Like the version pass, the entry is gathered fully in memory before being
					// parsed as JSON.
					final ByteArrayOutputStream baos = new ByteArrayOutputStream();
					
					while ((size = zis.read(buffer)) > 0) {
						baos.write(buffer, 0, size);
					}
					
					final String json = baos.toString("UTF-8");
					
					if (json != null) {
						
						final JSONObject obj = new JSONObject(json);
						
						// Pages
						if (obj.has("pages")) {
							
							// Pages are stored as encoded strings. Blank array elements are
							// skipped and the rest become type 0 items.
							final JSONArray templatesArray = obj.getJSONArray("pages");
							
							if (templatesArray != null) {
								
								for (int i = 0; i < templatesArray.length(); i++) {
									
									final String raw  = templatesArray.getString(i);
									
									if (raw != null && !raw.isBlank()) {
										
										// Decode the page
										boolean encoded = true;
										final Page page = new Page();
										// The second argument tells Page.load that the string is
										// in encoded form, the same form convertPages passes
										// later.
										page.load(raw, encoded);
										
										final PageListItem item = new PageListItem();
										item.setType(0);
										item.setRaw(raw);
										item.setData(page);
										item.setLabel(page.getName());
										
										// Auto-rename if needed!!!
										if (PageManager.getInstance().pageExists(page.getName())) {
											// A name that already exists marks the item as not
											// new. The confirm path then renames or copies the
											// page instead of adding it plainly.
											item.setNew(false);
										}
										
										this.pages.add(item);
									}
								}
							}
						}
						
						// Flows
						if (obj.has("flows")) {
							
							final JSONArray templatesArray = obj.getJSONArray("flows");
							
							if (templatesArray != null) {
								
								for (int i = 0; i < templatesArray.length(); i++) {
									
									final String raw  = templatesArray.getString(i);
									
									if (raw != null && !raw.isBlank()) {
										
										// Decode the flow
										final Flow flow = Flow.fromJson(new JSONObject(raw));
										
										final PageListItem item = new PageListItem();
										item.setType(1);
										item.setRaw(raw);
										item.setData(flow);
										item.setLabel(flow.getName());
										
										// Auto-rename if needed!!!
										final Flow existing = FlowRegistry.getInstance().findById(flow.getId());
										if (existing != null) {
											item.setNew(false);
										}
										
										this.flowTemplates.add(item);
									}
								}
							}
						}
						
						// Global States
						if (obj.has("values")) {
							
							final JSONArray valuesArray = obj.getJSONArray("values");
							
							if (valuesArray != null) {
								
								for (int i = 0; i < valuesArray.length(); i++) {
									
									final JSONObject raw = valuesArray.getJSONObject(i);
									
									if (raw != null) {
										
										// Decode the state
										final GlobalState state = GlobalState.fromJson(raw.toString());
										
										// States are labelled by id but clash by key. That key
										// check is what renameConflicts later resolves with a
										// -copy suffix.
										final PageListItem item = new PageListItem();
										item.setType(2);
										item.setData(state);
										item.setLabel(state.getId());
										
										// Auto-rename if needed!!!
										if (GlobalStateRegistry.getInstance().containsKey(state.getKey())) {
											item.setNew(false);
										}
										
										this.globalStates.add(item);
									}
								}
							}
						}
					}
				} else {
					
					// Now look for the external files
					if (fileName.contains("externalImages\\")
							&& (fileName.toLowerCase().contains(".png") || fileName.toLowerCase().contains(".jpg") || fileName.toLowerCase().contains(".gif"))) {
						
						// The checks are substring tests, so an entry such as
						// externalImages\a.png.txt counts as an image. Entries that match no
						// branch are not listed at all.
						this.imageCount++;
						
						final PageListItem item = new PageListItem();
						item.setLabel(fileName);
						item.markAsFile();
						item.setType(10);
						this.externalImages.add(item);
						
					} else if (fileName.contains("externalAudio\\") && (fileName.toLowerCase().contains(".mp3") || fileName.toLowerCase().contains(".wav"))) {
						
						this.audioCount++;
						
						final PageListItem item = new PageListItem();
						item.setLabel(fileName);
						item.markAsFile();
						item.setType(11);
						this.externalAudio.add(item);
						
					} else if (fileName.contains("externalTexts\\") && (fileName.toLowerCase().contains(".txt") || fileName.toLowerCase().contains(".rtf"))) {
						
						this.textCount++;
						
						final PageListItem item = new PageListItem();
						item.setLabel(fileName);
						item.markAsFile();
						item.setType(12);
						this.externalTexts.add(item);
					} else if (fileName.contains("externalMisc\\")) {
						
						// The misc folder accepts any extension and is tested before scripts. Its
						// items use type 14, while scripts use 13.
						this.miscCount++;
						
						final PageListItem item = new PageListItem();
						item.setLabel(fileName);
						item.markAsFile();
						item.setType(14);
						this.miscFiles.add(item);						
					}else if (fileName.contains("externalScripts\\") && (fileName.toLowerCase().contains(".bat") || fileName.toLowerCase().contains(".ps1"))) {
						
						this.scriptCount++;
						
						final PageListItem item = new PageListItem();
						item.setLabel(fileName);
						item.markAsFile();
						item.setType(13);
						this.externalScripts.add(item);
					}
					
				}
				
				zis.closeEntry();
				zipEntry = zis.getNextEntry();
				// Same 10 ms per-entry pause as the version pass.
				Thread.sleep(10);
			}
			
			zis.closeEntry();
			zis.close();
			fis.close();
			
		} catch (final IOException e) {
			Logger.getInstance().error("Pages", "Failed to import the page (1): " + e.getMessage());
			return;
		} catch (final InterruptedException e) {
			// An interrupt stops parsing without a log line. Items already added stay in the lists
			// and still appear in the tree.
			return;
		} catch (final Exception e) {
			Logger.getInstance().error("Pages", "Failed to import the page (2): " + e.getMessage());
			return;
		}		
	}
	
	/**
	 * Reads the v1 layout. Global states come from states.json, flows from flows.json, and pages
	 * are separate .tml entries. All external files sit under a misc folder and are split by
	 * extension. Branch order decides the category, so any .tml file under misc is counted as a
	 * misc file, not a page.
	 */
	private void importV1() {

		int size;
		final byte[] buffer = new byte[1024];
		
		try {
			
			final FileInputStream fis = new FileInputStream(this.file);
			final ZipInputStream zis = new ZipInputStream(fis);
			
			//get the zipped file list entry
			ZipEntry zipEntry = zis.getNextEntry();
			
			while (zipEntry != null) {
				
				String fileName = zipEntry.getName();
				
				if (SystemTrayHelper.isMac()) {
					// Same macOS separator handling as importV2, so the "misc\\" tests match
					// forward-slash names too.
					fileName = fileName.replace(File.separator, "\\");
				}
				
				// Global states
				if (fileName.contains("states.json")) {
					
					// The states entry must be a JSON object with a "states" array. getJSONArray
					// throws when the key is missing, and the outer catch then logs the error and
					// stops the pass.
					final ByteArrayOutputStream baos = new ByteArrayOutputStream();
					
					while ((size = zis.read(buffer)) > 0) {
						baos.write(buffer, 0, size);
					}
					
					final String json = baos.toString("UTF-8");
					
					if (json != null) {
						
						final JSONObject obj = new JSONObject(json);
						final JSONArray statesArray = obj.getJSONArray("states");
						
						if (statesArray != null) {
							
							for (int i = 0; i < statesArray.length(); i++) {
								
								// Each element is the JSON text of one state. optString yields an
								// empty string for missing elements, so the blank check skips
								// them.
								final String raw  = statesArray.optString(i);
								
								if (raw != null && !raw.isBlank()) {
									
									// Decode the state
									final GlobalState state = GlobalState.fromJson(raw);
									
									final PageListItem item = new PageListItem();
									item.setType(2);
									item.setData(state);
									item.setLabel(state.getId());
									
									// Auto-rename if needed!!!
									if (GlobalStateRegistry.getInstance().containsKey(state.getKey())) {
										item.setNew(false);
									}
									
									this.globalStates.add(item);
								}
							}
						}
					}
				} else
					
					// Flows
					if (fileName.contains("flows.json")) {
						
						// Flows read the same way as in v2: each array element is the JSON text of
						// one flow, and a clash is decided by flow id.
						final ByteArrayOutputStream baos = new ByteArrayOutputStream();
						
						while ((size = zis.read(buffer)) > 0) {
							baos.write(buffer, 0, size);
						}
						
						final String json = baos.toString("UTF-8");
						
						if (json != null) {
							
							final JSONObject obj = new JSONObject(json);
							final JSONArray templatesArray = obj.getJSONArray("flows");
							
							if (templatesArray != null) {
								
								for (int i = 0; i < templatesArray.length(); i++) {
									
									final String raw  = templatesArray.getString(i);
									
									if (raw != null && !raw.isBlank()) {
										
										// Decode the flow
										final Flow flow = Flow.fromJson(new JSONObject(raw));
										
										final PageListItem item = new PageListItem();
										item.setType(1);
										item.setRaw(raw);
										item.setData(flow);
										item.setLabel(flow.getName());
										
										// Auto-rename if needed!!!
										final Flow existing = FlowRegistry.getInstance().findById(flow.getId());
										if (existing != null) {
											item.setNew(false);
										}
										
										this.flowTemplates.add(item);
									}
								}
							}
						}
					} else
						
						// Images
						if (fileName.contains("misc\\") && (fileName.toLowerCase().contains(".png") || fileName.toLowerCase().contains(".jpg") || fileName.toLowerCase().contains(".gif"))) {
							
							// Image, audio and text entries under misc each get their own folder,
							// checked in that order by extension substring.
							Logger.getInstance().info("Pages", "Import Page Processing - Image - " + fileName);
							
							this.imageCount++;
							
							final PageListItem item = new PageListItem();
							item.setLabel(fileName);
							item.markAsFile();
							item.setType(10);
							
							this.externalImages.add(item);
							
						} else if (fileName.contains("misc\\") && (fileName.toLowerCase().contains(".mp3") || fileName.toLowerCase().contains(".wav"))) {
							
							Logger.getInstance().info("Pages", "Import Page Processing - Audio - " + fileName);
							
							this.audioCount++;
							
							final PageListItem item = new PageListItem();
							item.setLabel(fileName);
							item.markAsFile();
							item.setType(11);
							
							this.externalAudio.add(item);
							
						} else if (fileName.contains("misc\\") && (fileName.toLowerCase().contains(".txt") || fileName.toLowerCase().contains(".rtf"))) {
							
							Logger.getInstance().info("Pages", "Import Page Processing - Text - " + fileName);
							
							this.textCount++;
							
							final PageListItem item = new PageListItem();
							item.setLabel(fileName);
							item.markAsFile();
							item.setType(12);
							
							this.externalTexts.add(item);
							
						} else

							// Other misc files
							if (fileName.contains("misc\\")) {
								
								// Any other misc entry counts as a misc file, which later triggers
								// the non-TP-files alert.
								Logger.getInstance().info("Pages", "Import Page Processing - Misc - " + fileName);
								
								this.miscCount++;
								
								final PageListItem item = new PageListItem();
								item.setLabel(fileName);
								item.markAsFile();
								item.setType(14);
								
								this.miscFiles.add(item);
								
							} else
								
							// Pages
							if (fileName.toLowerCase().contains(".tml")) {
								
								// Page entries are decoded exactly like v2 pages. The whole entry
								// is the encoded page string.
								Logger.getInstance().info("Pages", "Import Page Processing - Page - " + fileName);
								
								final ByteArrayOutputStream baos = new ByteArrayOutputStream();
								
								while ((size = zis.read(buffer)) > 0) {
									baos.write(buffer, 0, size);
								}
								
								final String raw = baos.toString("UTF-8");
								// The complete page text is written to the info log, both before
								// and after decoding.
								Logger.getInstance().info("Pages", "RAW PAGE FOUND 001: " + raw);
								
								if (raw != null && !raw.isBlank()) {
									
									// Decode the page
									boolean encoded = true;
									final Page page = new Page();
									page.load(raw, encoded);
									
									final PageListItem item = new PageListItem();
									item.setType(0);
									item.setRaw(raw);
									item.setData(page);
									item.setLabel(page.getName());
									
									Logger.getInstance().info("Pages", "RAW PAGE FOUND 002: " + page.encode());
									
									// Auto-rename if needed!!!
									if (PageManager.getInstance().pageExists(page.getName())) {
										item.setNew(false);
									}
									
									this.pages.add(item);
								}
							}
				
				zis.closeEntry();
				zipEntry = zis.getNextEntry();
				// The pause and entry advance run for every entry, including ones that matched no
				// branch.
				Thread.sleep(10);
			}
			
			zis.closeEntry();
			zis.close();
			fis.close();
			
		} catch (final IOException e) {
			Logger.getInstance().error("Pages", "Failed to import the page (1): " + e.getMessage());
			return;
		} catch (final InterruptedException e) {
			Logger.getInstance().error("Pages", "Failed to import the page (3): " + e.getMessage());
			return;
		} catch (final Exception e) {
			Logger.getInstance().error("Pages", "Failed to import the page (2): " + e.getMessage());
			return;
		}		
	}
	
	/**
	 * Copies every png, jpg or gif found under an img or icons folder into the application's
	 * images directory with a new name. It returns a map from each archive name without its folder
	 * prefix to that new name. convertPages and convertFlows apply the map as plain text
	 * replacement on raw page and flow strings.
	 */
	private HashMap<String, String> extractImages() {
		
		// Image
		final HashMap<String, String> newImageNames = new HashMap<>();
		
		// The counter rises for every entry, not only images, so the numbers in the new names can
		// skip. A png that is the third entry becomes import_<timestamp>_3.png.
		int c = 0;
		final ZonedDateTime now = ZonedDateTime.now();
		final DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss");
		// Every file written in one call shares the same second-level timestamp, so the counter
		// alone keeps names apart within a run.
		final String fileName = "import_" + now.format(fmt) + "_";
		
		final byte[] buffer = new byte[1024];
		
		try {
			
			final FileInputStream fis = new FileInputStream(this.file);
			final ZipInputStream zis = new ZipInputStream(fis);
			
			//get the zipped file list entry
			ZipEntry zipEntry = zis.getNextEntry();
			
			while (zipEntry != null) {
				
				c++;
				String fileNameEntry = zipEntry.getName();
				
				System.err.println("Importing: " + fileNameEntry);
				
				if (SystemTrayHelper.isMac()) {
					// Backslashes become the platform separator here, the opposite direction from
					// the list passes, so the tests below accept both slash styles.
					fileNameEntry = fileNameEntry.replace("\\", File.separator);
				}
				
				if ((fileNameEntry.contains("img\\") || fileNameEntry.contains("img/")) && (fileNameEntry.toLowerCase().contains(".png") || fileNameEntry.toLowerCase().contains(".jpg") || fileNameEntry.toLowerCase().contains(".gif"))) {
					
					// The extension is chosen by substring, with gif tested last. A name
					// containing both .jpg and .gif therefore ends up as .gif.
					String type = ".png";
					if (fileNameEntry.toLowerCase().contains(".jpg")) {
						type = ".jpg";
					}
					if (fileNameEntry.toLowerCase().contains(".gif")) {
						type = ".gif";
					}
					
					// Swap the images
					String relPath = "";
					// A BG_ marker anywhere in the entry name keeps a BG_ prefix on the new file.
					// For example, the third entry img/BG_sky.png is written as
					// BG_import_<timestamp>_3.png.
					if (fileNameEntry.contains("BG_")) {
						relPath = "BG_";
					}
					
					final String fullPath = AppPaths.getImagesPath() + File.separator + relPath + fileName + c + type;
					File newFile = new File(fullPath);
					// The file's bytes are the rest of the current entry. writeStream must run
					// before closeEntry, which skips any unread data.
					writeStream(zis, buffer, newFile);
					
					// Map the images paths
					newImageNames.put(zipEntry.getName().replace("img/", "").replace("img\\", ""), relPath + fileName + c + type);
				} else
					if ((fileNameEntry.contains("icons\\") || fileNameEntry.contains("icons/")) && (fileNameEntry.toLowerCase().contains(".png") || fileNameEntry.toLowerCase().contains(".jpg") || fileNameEntry.toLowerCase().contains(".gif"))) {
						
						// Icons follow the image rules but never get the BG_ prefix.
						String type = ".png";
						if (fileNameEntry.toLowerCase().contains(".jpg")) {
							type = ".jpg";
						}
						if (fileNameEntry.toLowerCase().contains(".gif")) {
							type = ".gif";
						}
						
						final String fullPath = AppPaths.getImagesPath() + File.separator + fileName + c + type;
						File newFile = new File(fullPath);
						writeStream(zis, buffer, newFile);
						
						// Map the images paths
						newImageNames.put(zipEntry.getName().replace("icons/", "").replace("icons\\", ""), fileName + c + type);
					}
				
				zis.closeEntry();
				zipEntry = zis.getNextEntry();
				Thread.sleep(10);
			}
			
			zis.closeEntry();
			zis.close();
			fis.close();
			// On failure the map built so far is returned, so images written before the error are
			// still renamed in pages and flows.
			return newImageNames;
			
		} catch (final IOException e) {
			Logger.getInstance().error("Pages", "Failed to import the page (1): " + e.getMessage());
		} catch (final InterruptedException e) {
		} catch (final Exception e) {
			Logger.getInstance().error("Pages", "Failed to import the page (2): " + e.getMessage());
		}
		
		return newImageNames;
	}
	
	/**
	 * Builds the old-to-new flow id map used to rewrite flow references. Only option-0 flows whose
	 * id already exists get a new id. New flows and option-1 flows keep their archive id and are
	 * not in the map.
	 */
	private HashMap<Integer, Integer> mapFlowIds() {
		
		final HashMap<Integer, Integer> flowIdRef = new HashMap<>();
		
		// Convert the flows
		for (final PageListItem item : this.flowTemplates) {
			
			final Flow flow = (Flow) item.getData();
			final int oldId = flow.getId();
			final String oldPath = flow.getName();
			
			if (item.getOption() == 0) {
				
				if (!item.isNew()) {
					
					// Assign a new id to the flow
					final int newId = flow.assignNewId();
					item.setRaw(flow.toJson().toString());
					flowIdRef.put(oldId, newId);
				}
			} else
				
				// Replace existing asset
				if (item.getOption() == 1) {
				}
		}
		
		return flowIdRef;
	}
	
	/**
	 * For each page, raw text replacement runs first: state renames, then image names. The page is
	 * reloaded from the result and its references are updated structurally. Finally it is saved
	 * according to its option. The first page in the list is returned for navigation.
	 */
	private Page convertPages(HashMap<String, String> externalRefs, ArrayList<PageRename> renames, HashMap<String, String> pageRefs, HashMap<Integer, Integer> flowRefs, HashMap<String, String> newImages) {
		
		// Now convert to the new format...
		Page firstPage = null;
		for (final PageListItem item : this.pages) {
			
			// raw is either the archive text or the re-encoded text written by the confirm
			// handler's page loop.
			String raw = item.getRaw();
			
			Logger.getInstance().info("Pages", "RAW 001: " + raw);
			
			// Update all the flow and global state references in the page with the
			// new settings from the import and the re-name offset
			for (PageRename rename : renames) {
				// The replacement is global on the whole encoded string, so every occurrence of an
				// old name changes, including inside unrelated text.
				raw = raw.replace(rename.getOldName(), rename.getNewName());
			}
			
			// Fix Images!
			for (final Map.Entry<String, String> img : newImages.entrySet()) {
				// Image keys are archive file names such as BG_sky.png. Each occurrence becomes
				// the name written by extractImages.
				raw = raw.replace(img.getKey(), img.getValue());
				Logger.getInstance().info("Pages", "Swapping old Image names: " + img.getKey() + " -> " + img.getValue());
			}
			
			final Page page = new Page();
			page.load(raw, true);
			
			// firstPage is taken before the option is checked, so it is the first listed page even
			// when that page's option is 2.
			if (firstPage == null) {
				firstPage = page;
			}
			
			// Change the references...
			PageReferenceUpdater.updateExternalFiles(page, externalRefs);
			PageReferenceUpdater.updateStateReferences(page, renames);
			PageReferenceUpdater.updateFlowReferences(page, flowRefs);
			PageReferenceUpdater.updatePageReferences(page, pageRefs);
			
			Logger.getInstance().info("Pages", "Converted to Page (after changing references): " + page.encode());
				
			// Add As New Renamed Asset
			if (item.getOption() == 0) {
					
				// Do not over-write the existing asset
				if (item.isNew()) {
					// A page that did not clash is added as is; a clashing page set to add goes
					// through addPageCopy.
					PageManager.getInstance().addPage(page, "");
				} else {
					PageManager.getInstance().addPageCopy(page, "");
				}
			} else
				
				// Replace existing asset
				if (item.getOption() == 1) {
					
					// Option 2 reaches neither save call, so the page is parsed and updated but
					// not stored.
					PageManager.getInstance().replacePage(page, "");
				}
		}
		
		return firstPage;
	}
	
	/**
	 * Does for flow templates what convertPages does for pages: text replacement of state and
	 * image names, then structural updates through PageReferenceUpdater. The flow itself goes to
	 * updateExternalFiles, while state, flow and page references are rewritten in its content.
	 */
	private void convertFlows(HashMap<String, String> externalRefs, ArrayList<PageRename> renames, HashMap<String, String> pageRefs, HashMap<Integer, Integer> flowRefs, HashMap<String, String> newImages) {
		
		// Convert the flows
		for (final PageListItem item : this.flowTemplates) {
			
			// For clashing option-0 flows, raw already carries the new id assigned in mapFlowIds.
			String raw = item.getRaw();
			
			// Update all the flow and global state references in the page with the
			// new settings from the import and the re-name offset
			for (PageRename rename : renames) {
				raw = raw.replace(rename.getOldName(), rename.getNewName());
			}
			
			// Fix Images!
			for (final Map.Entry<String, String> img : newImages.entrySet()) {
				raw = raw.replace(img.getKey(), img.getValue());
			}
			
			final Flow flow = Flow.fromJson(new JSONObject(raw));
			
			PageReferenceUpdater.updateExternalFiles(flow, externalRefs);
			PageReferenceUpdater.updateStateReferences(flow.getContent(), renames);
			PageReferenceUpdater.updateFlowReferences(flow.getContent(), flowRefs);
			PageReferenceUpdater.updatePageReferences(flow.getContent(), pageRefs);
			
			if (item.getOption() == 0) {
				
				if (item.isNew()) {
				}
			}
			
			// Every flow except option 2 is saved through the registry, both added and replacing
			// ones.
			if (item.getOption() != 2) {
				FlowRegistry.getInstance().saveFlow(flow, "");
			}
		}
	}
	
	/**
	 * Option-1 states overwrite the registry entry with the same key, taking the imported id,
	 * value and the type looked up in valueTypes.
	 */
	private void registerGlobalStates() {
		
		for (final PageListItem item : this.globalStates) {
			
			if (item.getOption() == 1) {
				
				final GlobalState state = (GlobalState) item.getData();
				GlobalStateRegistry.getInstance().updateState(state.getKey(), state.getId(), state.getValue(), ComboItem.findByValue(state.getType(), PageImportDialog.valueTypes));
			}
		}
	}
	
	/**
	 * Non-clashing states set to add are registered unchanged, keeping their archive key and id.
	 */
	private void registerNewStates() {
		
		for (final PageListItem item : this.globalStates) {
			
			if (item.getOption() == 0 && item.isNew()) {
				
				final GlobalState existingState = (GlobalState) item.getData();
				GlobalStateRegistry.getInstance().addState(existingState);
			}
		}
	}
	
	/**
	 * Each state set to add whose key already exists gets a fresh key and id and is registered.
	 * The returned list records old and new name, key and id so pages and flows can be rewritten.
	 */
	private ArrayList<PageRename> renameConflicts() {
		
		final ArrayList<PageRename> renames = new ArrayList<>();
		
		for (final PageListItem item : this.globalStates) {
			
			if (item.getOption() == 0 && !item.isNew()) {
				
				final GlobalState state = (GlobalState) item.getData();
				
				final String oldName = state.getName();
				final String oldId = state.getId();
				final String oldKey = state.getKey();
				
				// Suffixes are tried from 1 upward. If score and score-copy1 are both taken, the
				// loop stops at score-copy2 with c equal to 2.
				String newKey = state.getKey();
				int c = 0;
				boolean exists = GlobalStateRegistry.getInstance().containsKey(newKey);
				while (exists) {
					newKey = state.getKey() + "-copy" + ++c;
					exists = GlobalStateRegistry.getInstance().containsKey(newKey);
				}
				
				// State and its ID
				final String newId = state.getId() + "-copy" + c;
				// The id uses the same counter as the key, so in that example the id gains -copy2.
				// If the key were free at this point, c stays 0 and the id gains -copy0.
				state.setId(newId);

				state.setKey(newKey);
				
				// The renamed state is added now. Later clashes in the same import then see its
				// key as taken and pick the next suffix.
				GlobalStateRegistry.getInstance().addState(state);
				
				final PageRename rename = new PageRename();
				// The new name is read back from the state after the id and key changes; the name
				// itself is not set here.
				rename.setNames(oldName, state.getName());
				rename.setKeys(oldKey, newKey);
				rename.setIds(oldId, newId);
				
				renames.add(rename);
			}
		}
		
		return renames;
	}
	
	/**
	 * Copies external files into the application's external files directory. It handles the v2
	 * folders (images, audio, texts, scripts) and the v1 misc folder. The returned map goes to
	 * PageReferenceUpdater.updateExternalFiles for pages and flows. Keys are the raw archive entry
	 * names and values are the full destination paths, except for other misc files, which are
	 * keyed by their short name.
	 */
	private HashMap<String, String> extractExternalFiles() {
		
		final HashMap<String, String> newImageNames = new HashMap<>();
		
		// The same every-entry counter and per-run timestamp as extractImages. The third entry, an
		// mp3, becomes import_<timestamp>_3.mp3.
		int c = 0;
		final ZonedDateTime now = ZonedDateTime.now();
		final DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss");
		final String fileName = "import_" + now.format(fmt) + "_";
		
		final byte[] buffer = new byte[1024];
		
		try {
			
			final FileInputStream fis = new FileInputStream(this.file);
			final ZipInputStream zis = new ZipInputStream(fis);
			
			//get the zipped file list entry
			ZipEntry zipEntry = zis.getNextEntry();
			
			while (zipEntry != null) {
				
				c++;
				String fileNameEntry = zipEntry.getName();
				
				if (SystemTrayHelper.isMac()) {
					// Converted to backslashes as in the list passes, so the folder tests written
					// with backslashes also match forward-slash names on macOS.
					fileNameEntry = fileNameEntry.replace(File.separator, "\\");
				}
				
				if (fileNameEntry.contains("externalImages\\") && (fileNameEntry.toLowerCase().contains(".png") || fileNameEntry.toLowerCase().contains(".jpg") || fileNameEntry.toLowerCase().contains(".gif"))) {
					
					String type = ".png";
					if (fileNameEntry.toLowerCase().contains(".jpg")) {
						type = ".jpg";
					}
					if (fileNameEntry.toLowerCase().contains(".gif")) {
						type = ".gif";
					}
					
					// Swap the images
					final String fullPath = AppPaths.getExternalFilesPath() + File.separator + fileName + c + type;
					// Unlike extractImages, the map value is the full destination path, not just
					// the file name.
					File newFile = new File(fullPath);
					writeStream(zis, buffer, newFile);
					
					// Map the images paths
					newImageNames.put(zipEntry.getName(), fullPath);					
					
				} else if (fileNameEntry.contains("externalAudio\\") && (fileNameEntry.toLowerCase().contains(".mp3") || fileNameEntry.toLowerCase().contains(".wav"))) {
					
					String type = ".mp3";
					if (fileNameEntry.toLowerCase().contains(".wav")) {
						type = ".wav";
					}
					
					// Swap the audio
					final String fullPath = AppPaths.getExternalFilesPath() + File.separator + fileName + c + type;
					File newFile = new File(fullPath);
					writeStream(zis, buffer, newFile);
					
					// Map the files paths
					newImageNames.put(zipEntry.getName(), fullPath);	
					
				} else if (fileNameEntry.contains("externalTexts\\") && (fileNameEntry.toLowerCase().contains(".txt") || fileNameEntry.toLowerCase().contains(".rtf"))) {
					
					String type = ".txt";
					if (fileNameEntry.toLowerCase().contains(".rtf")) {
						type = ".rtf";
					}
					
					// Swap the texts
					final String fullPath = AppPaths.getExternalFilesPath() + File.separator + fileName + c + type;
					File newFile = new File(fullPath);
					writeStream(zis, buffer, newFile);
					
					// Map the files paths
					newImageNames.put(zipEntry.getName(), fullPath);	
					
				} else if (fileNameEntry.contains("externalScripts\\") && (fileNameEntry.toLowerCase().contains(".bat") || fileNameEntry.toLowerCase().contains(".ps1"))) {
					
					String type = ".bat";
					if (fileNameEntry.toLowerCase().contains(".ps1")) {
						type = ".ps1";
					}
					
					// Swap the scripts
					final String fullPath = AppPaths.getExternalFilesPath() + File.separator + fileName + c + type;
					File newFile = new File(fullPath);
					writeStream(zis, buffer, newFile);
					
					// Map the files paths
					newImageNames.put(zipEntry.getName(), fullPath);	
					
				} else if (fileNameEntry.contains("misc\\") && (fileNameEntry.toLowerCase().contains(".png") || fileNameEntry.toLowerCase().contains(".jpg") || fileNameEntry.toLowerCase().contains(".gif"))) {
					
					String type = ".png";
					if (fileNameEntry.toLowerCase().contains(".jpg")) {
						type = ".jpg";
					}
					if (fileNameEntry.toLowerCase().contains(".gif")) {
						type = ".gif";
					}
					
					// Swap the images
					final String fullPath = AppPaths.getExternalFilesPath() + File.separator + fileName + c + type;
					File newFile = new File(fullPath);
					writeStream(zis, buffer, newFile);
					
					// Map the files paths
					newImageNames.put(zipEntry.getName(), fullPath);	
					
				} else if (fileNameEntry.contains("misc\\") && (fileNameEntry.toLowerCase().contains(".mp3") || fileNameEntry.toLowerCase().contains(".wav"))) {
					
					String type = ".mp3";
					if (fileNameEntry.toLowerCase().contains(".wav")) {
						type = ".wav";
					}
					
					// Swap the audio
					final String fullPath = AppPaths.getExternalFilesPath() + File.separator + fileName + c + type;
					File newFile = new File(fullPath);
					writeStream(zis, buffer, newFile);
					
					// Map the files paths
					newImageNames.put(zipEntry.getName(), fullPath);	
					
				} else if (fileNameEntry.contains("misc\\") && (fileNameEntry.toLowerCase().contains(".txt") || fileNameEntry.toLowerCase().contains(".rtf"))) {
					
					String type = ".txt";
					if (fileNameEntry.toLowerCase().contains(".rtf")) {
						type = ".rtf";
					}
					
					// Swap the texts
					final String fullPath = AppPaths.getExternalFilesPath() + File.separator + fileName + c + type;
					File newFile = new File(fullPath);
					writeStream(zis, buffer, newFile);
					
					// Map the files paths
					newImageNames.put(zipEntry.getName(), fullPath);	
					
				} else if (fileNameEntry.contains("misc\\")) {
					
					// Other misc files keep their original short name rather than a timestamped
					// one. An existing file with that name in the external files directory is
					// overwritten.
					File originalFile  = new File(zipEntry.getName());
					String shortName = originalFile.getName();
					
					// Keep the original file name
					final String fullPath = AppPaths.getExternalFilesPath() + File.separator + shortName;
					File newFile = new File(fullPath);
					writeStream(zis, buffer, newFile);
					
					// Map the files paths
					newImageNames.put(shortName, fullPath);	
					
				} 
				
				zis.closeEntry();
				zipEntry = zis.getNextEntry();
				Thread.sleep(10);
			}
			
			zis.closeEntry();
			zis.close();
			fis.close();
			// A partial map is returned on error, covering the files written before the failure.
			return newImageNames;
			
		} catch (final IOException e) {
			Logger.getInstance().error("Pages", "Failed to import the page (1): " + e.getMessage());
		} catch (final InterruptedException e) {
		} catch (final Exception e) {
			Logger.getInstance().error("Pages", "Failed to import the page (2): " + e.getMessage());
		}
		
		return newImageNames;
	}
	
	// Helper to write to a stream
	private static void writeStream(ZipInputStream zis, final byte[] buffer, File file) {
		
		// Copies the rest of the current zip entry into the given file, creating or truncating it.
		// I/O errors are printed and swallowed, so callers go on to record the mapping even when
		// the write failed.
		try {
			
			final FileOutputStream fos = new FileOutputStream(file);
			
			int len;
			// read stops at the end of the current entry, so only that entry's bytes are copied.
			// The buffer is shared with the caller and reused on each read.
			while ((len = zis.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			
			fos.close();
			
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		
	}
}
