package app.core.pages;

import app.base.MainStage;
import app.core.dialogs2.AppPaths;
import app.core.actions.events.controls.ControlsUpdatedEvent;
import app.core.model.ButtonConfig;
import app.core.logging.Logger;
import app.core.notifications.NotificationAction;
import app.core.notifications.NotificationBuilder;
import app.core.notifications.NotificationCenter;
import app.core.pages.setup.PremadeUpdateDialog;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.state.AppSettings;
import app.state.Downloader;
import app.state.EventBusHolder;
import app.state.FileUtils2;
import app.state.HttpClientUtil;
import app.state.Notification;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.scene.control.TreeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the premade button and slider groups read from JSON resource files. Tracks
 * their versions against the minimums the server requires.
 */
public class PremadeControls
{
	public static final String DEFAULT_UPDATE_URL = "https://www.controls-host.example/pmc/";

	private static final String DEFAULT_ICONS_URL = "https://www.controls-host.example/images/pmc/";

	/**
	 * Makes a concurrent call to load return at once instead of running a second load.
	 */
	private AtomicBoolean loading = new AtomicBoolean(false);
	private static PremadeControls instance;

	// Loaded control groups
	private ArrayList<PageNode> controls = new ArrayList<>();

	/**
	 * -1 until a file is read. 0 when the file is missing or unreadable. Otherwise the file's
	 * "version", default 1.
	 */
	private int buttonsVersion = -1;
	
	private int slidersVersion = -1;
	
	/**
	 * -1 until setRequiredVersions runs. While either minimum is -1, isUpdateNeeded is false.
	 */
	private int minButtonsVersion = -1;
	
	private int minSlidersVersion = -1;
	
	private PageNode emptyButtonControl;
	
	private PageNode buttonControls;
	
	private PageNode sliderControls;
	
	
	// Private constructor to prevent direct instantiation
	private PremadeControls()
	{
		// Register with the event bus
		EventBusHolder.getBus().register(this);
	}

	// Singleton instance method
	public static PremadeControls getInstance()
	{
		// load runs only for callers that saw no instance. Later callers get the instance without
		// reloading.
		if (instance == null)
		{
			synchronized (PremadeControls.class)
			{
				if (instance == null)
				{
					instance = new PremadeControls();
				}
			}

			if (instance != null)
			{
				instance.load();
			}
		}

		return instance;
	}

	/**
	 * Load controls from files
	 */
	@SuppressWarnings("unused")
	public final void load()
	{
		// A call made while another load is running skips loading instead of waiting.
		if (this.loading.compareAndSet(false, true))
		{
			 if (Pref.getInstance().usePremadeControlGroups())
			 {
			 	// The parsed pages
			 	this.emptyButtonControl = createEmptyButton();
			 	
			 	this.buttonControls = loadButtons();
			 	
			 	// Add an empty button at the front of the first button group
			 	if (this.buttonControls != null && this.buttonControls.childCount() > 0)
			 	{
			 		// Puts a second empty button at index 0 of the first group, in addition to the
			 		// separate emptyButtonControl.
			 		this.buttonControls.getFirstChild(0).addChildAtFront(createEmptyButton(), 0);
			 	}
			 	
			 	this.sliderControls = loadSliders();
			 }
			 else
			 {
				 this.controls.clear();
				 
				 this.controls.add(createEmptyButton());
					this.controls.add(loadButtons());
					this.controls.add(loadSliders());
			 }

		 	 // Clears the flag so load can be called again.
		 	 this.loading.set(false);
		}
	}
	
	/**
	 * Builds a fresh node on every call, so no two callers share one.
	 */
	private static PageNode createEmptyButton()
	{
		PageNode button = new PageNode();
		
		// This is not an expandable option
		button.setExpanded2(false);
		
		button.setTitle(Messages.getString("PremadeControls.label_empty_styled_button"));
		
		ButtonConfig cfg = new ButtonConfig();
		cfg.setTitle("Title");
		
		button.setJson(cfg.toJson(false, false));
		button.addChild(cfg.build(false, false));
		
		return button;
	}

	// Method to load premade controls from a JSON file
	private PageNode loadPremadeFile(String filename)
	{
		// Stays null when the file is missing, unreadable or not valid JSON. Each case is logged
		// as a warning.
		PageNode wrapNode = null;
		
		File premadeFile = AppPaths.getResourceFile(filename);

		if (premadeFile.exists())
		{
			try
			{
				// Read the file content into a string
				String jsonContent = FileUtils2.readTextFile(premadeFile.getAbsolutePath(), Charset.forName("UTF-8"));

				try
				{
					// Parse the JSON content
					JSONObject jsonObject = new JSONObject(jsonContent);
					int version = jsonObject.optInt("version", 1);
					
					// Any file name other than the buttons file counts as sliders.
					if (filename.contains("premade_buttons.json"))
					{
						this.buttonsVersion = version;
					}
					else
					{
						this.slidersVersion = version;
					}
					
					// Show notification if any of the required versions is higher than current ones
					if (isUpdateNeeded())
					{
						showUpdateNotification(this.minButtonsVersion);
					}
					
					// Parse the JSON object into PageNode
					wrapNode = parseControl(jsonObject);
				}
				catch (Exception e)
				{
					Logger.getInstance().warn("Premade Controls", "Premade controls JSON file seems corrupted: " + filename);
				}
			}
			catch (IOException e)
			{
				Logger.getInstance().warn("Premade Controls", "Could not parse the premade controls");
			}
		}
		else
		{
			Logger.getInstance().warn("Premade Controls", "Could not load file: " + filename);
		}

		return wrapNode;
	}

	private PageNode loadButtons()
	{
		PageNode wrapNode = loadPremadeFile("premade_buttons.json");
		
		if (wrapNode == null)
		{
			// A missing buttons file counts as version 0, so any positive required version asks
			// for an update.
			this.buttonsVersion = 0;
			
			if (isUpdateNeeded())
			{
				showUpdateNotification(this.minButtonsVersion);
			}
		}
		
		return wrapNode;
	}

	private PageNode loadSliders()
	{
		PageNode wrapNode = loadPremadeFile("premade_sliders.json");

		if (wrapNode == null)
		{
			this.slidersVersion = 0;
			
			if (isUpdateNeeded())
			{
				showUpdateNotification(this.minSlidersVersion);
			}
		}

		return wrapNode;
	}

	// Method to get a localized string based on language preference
	private static String getLocalizedString(JSONObject control, String key)
	{
		// A key such as "name_fr" overrides "name" when the language is French. With neither key
		// the result is "".
		String nameValue = control.optString(key, "");
		
		// Get component name
		Locale myLocale = Locale.forLanguageTag(Pref.getInstance().getLanguageTag());
		String myLanguage = myLocale.getLanguage().toLowerCase();
		
		// Component name
		String compNameKey = key + "_" + myLanguage;

		if (control.has(compNameKey))
		{
			nameValue = control.getString(compNameKey);
		}
		
		return nameValue;
	}
	
	// Checks whether the given file lies within the icon directory
	private static boolean isInsideIconDirectory(File file)
	{
		// Compares canonical paths, so a name with ".." or a link resolving outside the icon
		// directory gives false. An IOException also gives false.
		try
		{
			File base = new File(AppPaths.getIconDirectory()).getCanonicalFile();
			return file.getCanonicalFile().toPath().startsWith(base.toPath());
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	// Method to parse JSONObject into PageNode
	private static PageNode parseControl(JSONObject control) 
	{
		// An object with "list" and "name" becomes an expandable group. One with only "name"
		// becomes a leaf. Anything else gives an empty node.
		PageNode node = new PageNode();
		
		// It's a wrap group, iterate the contents
		if (control.has("list") && control.has("name"))
		{
			// This is an expandable option
			node.setExpanded2(true);
			
			// Set the title
			node.setTitle(getLocalizedString(control, "name"));
			
			// Set the icon name
			String iconName = control.optString("icon", "");

			// Set the icon for the root node
			node.setIconName(iconName);
			
	        // Check if the icon exists in the icon directory
	        if (iconName.isBlank() == false)
	        {
	        	File iconFile = new File(AppPaths.getIconDirectory() + File.separator + iconName);
	        	
	            // Downloads only missing icons whose path stays inside the icon directory. The
	            // download runs on its own thread so parsing does not wait.
	            if (iconFile.exists() == false && isInsideIconDirectory(iconFile))
	            {
	                // Start a thread to download the icon
	                Thread downloadThread = new Thread(() -> 
	                {
	                	File dir = new File(AppPaths.getIconDirectory());
	                	dir.mkdirs();

	                	// The "premadeIconsUrl" setting replaces the default base. The icon name
	                	// is appended as-is.
	                	String url = AppSettings.getInstance().getString("premadeIconsUrl", DEFAULT_ICONS_URL) + iconName;
	                	
	                    boolean success = Downloader.downloadFile(url, iconFile);
	                    
	                    if (success)
	                    {
	                        // Fire an event notifying that the icon has been downloaded
	                        EventBusHolder.getBus().post(new ControlsUpdatedEvent());
	                    }
	                });

	                downloadThread.start();
	            }
	        }

			JSONArray listArray = control.getJSONArray("list");

			// Iterate the entries of the list
			for (int i = 0; i < listArray.length(); i++)
			{
				// Null entries are skipped. A non-object entry makes getJSONObject throw, which
				// fails the whole file in loadPremadeFile.
				if (listArray.isNull(i) || listArray.getJSONObject(i) == null)
				{
					continue;
				}

				JSONObject innerControl = listArray.getJSONObject(i);
				
				// A nested "list" recurses. Without a "name" key it yields an empty node.
				if (innerControl.has("list"))
				{
					// Recursively parse the inner control
					PageNode innerNode = parseControl(innerControl);
					
					// Add the inner node as a child
					node.addChild(innerNode);
				}
				else
				{
					PageNode innerNode = new PageNode(); 
					
					// This is not an expandable option
					innerNode.setExpanded2(false);

					innerNode.setTitle(getLocalizedString(innerControl, "name"));
					
					// Set the descriptive message
					if (innerControl.has("messages"))
					{
						JSONObject messagesObj = innerControl.getJSONObject("messages");
						if (messagesObj.has("done"))
						{
							innerNode.setDescription(getLocalizedString(messagesObj, "done"));
						}
					}
					
					// Set the JSON object
					JSONObject templateObject = innerControl.optJSONObject("template");
					if (templateObject != null)
					{
						innerNode.setJson(templateObject);
					}
					
					if (innerControl.has("replacements"))
					{
						JSONArray replacementsObj = innerControl.getJSONArray("replacements");
						
						for (int r=0; r < replacementsObj.length(); r++)
						{
							// Each replacement is parsed on its own, so a bad one is logged and
							// skipped without losing the rest.
							try
							{
								JSONObject replacement = replacementsObj.getJSONObject(r);
								
								// A replacement without "code" gets the marker "$error$".
								String code = replacement.optString("code", "$error$");
								String type = replacement.optString("type", "");
								
								String title = getLocalizedString(replacement, "title");
								
								String description = getLocalizedString(replacement, "description");
								
								PageOption option = new PageOption(code, type, title, description);
								
								// Check if there's a value key
								if (replacement.has("value"))
								{
									option.setValue(replacement.optString("value"));
								}
								
								// Check if it contains a data key
								if (replacement.has("data"))
								{
									option.setData(replacement.optString("data"));
								}
								
								// Check if it has download link
								if (replacement.has("external_link"))
								{
									option.setExternalLink(replacement.optString("external_link"));
								}
								
								innerNode.addOption(option);
							}
							catch (Exception e)
							{
								Logger.getInstance().warn("Premade Controls", "Could not parse the replacement parts of premade button. " + e.getMessage());
							}
						}
					}

					// Set the icon for the inner node
					String innerIconName = innerControl.optString("icon", "");
					
					// Set the icon name
					innerNode.setIconName(innerIconName);
					
			        // Check if the icon exists in the icon directory
			        if (innerIconName.isBlank() == false)
			        {
			        	File iconFile = new File(AppPaths.getIconDirectory() + File.separator + innerIconName);
			        	
			            if (iconFile.exists() == false && isInsideIconDirectory(iconFile))
			            {
			                // Start a thread to download the icon
			                Thread downloadThread = new Thread(() -> 
			                {
			                	File dir = new File(AppPaths.getIconDirectory());
			                	dir.mkdirs();

			                	String url = AppSettings.getInstance().getString("premadeIconsUrl", DEFAULT_ICONS_URL) + innerIconName;
			                	
			                    boolean success = Downloader.downloadFile(url, iconFile);
			                    if (success)
			                    {
			                        // Fire an event notifying that the icon has been downloaded
			                        EventBusHolder.getBus().post(new ControlsUpdatedEvent());
			                    }
			                });

			                downloadThread.start();
			            }
			        }
			        
					node.addChild(innerNode);
				}
			}
		}
		else if (control.has("name"))
		{
			// Title key
			String title = getLocalizedString(control, "name");
			
			// This is not an expandable option
			node.setExpanded2(false);
			
			// Set the title
			node.setTitle(title);
			
			// Set the descriptive message
			if (control.has("messages"))
			{
				JSONObject messagesObj = control.getJSONObject("messages");
				
				if (messagesObj.has("done"))
				{
					node.setDescription(getLocalizedString(messagesObj, "done"));
				}
			}
			
			// Set the JSON object
			JSONObject templateObject = control.optJSONObject("template");
			if (templateObject != null)
			{
				node.setJson(templateObject);
			}
		}

		return node;
	}

	private static void showUpdateNotification(int minVersion)
	{
		// 0 is the value used when a file could not be loaded, so no notice is shown for it.
		if (minVersion == 0)
		{
			return; // Don't show a notification for the fallback version
		}
		
		Date now = new Date();

		Notification note = new Notification();
		// getDay is the weekday, 0 for Sunday. On a Tuesday with version 3 the id is
		// "PREMADE_CONTROLS_AVAILABLE_23", so the id changes daily.
		note.setId("PREMADE_CONTROLS_AVAILABLE_" + now.getDay() + "" + minVersion);
		note.setTitle(Messages.getString("PremadeControls.title_available") + " (v" + minVersion + ")");
		note.setMessage(Messages.getString("PremadeControls.body_available"));
		note.setDateCreated(now);
		note.setLevel(0);
		note.setRead(false);
		note.setPinnedToTop(false);
		
		// Action button to update
		note.addAction(new NotificationBuilder().setId("1")
			.setLabel(Messages.getString("General.update")).setWidth(70).build());
		
		// Add it to the list of notification
		NotificationCenter.getInstance().addNotification(note);
	}

	/**
	 * Notifies at once if the loaded versions are already behind the new minimums.
	 */
	public final void setRequiredVersions(int minBtnVer, int minSliderVer)
	{
		this.minButtonsVersion = minBtnVer;
		
		this.minSlidersVersion = minSliderVer;
		
		if (this.isUpdateNeeded())
		{
			showUpdateNotification(this.minButtonsVersion);
		}
	}
	
	public final void checkForUpdate()
	{
		String url = AppSettings.getInstance().getString("premadeControlsUrl", DEFAULT_UPDATE_URL) + "versions.php";
		
		try
		{
			// Expects JSON with integer "buttons" and "sliders". A missing key or a non-JSON reply
			// is only logged.
			JSONObject versions = new JSONObject(HttpClientUtil.get(url));
			
			setRequiredVersions(versions.getInt("buttons"), versions.getInt("sliders"));
		}
		catch (JSONException e)
		{
			Logger.getInstance().warn("Premade Controls", "No premade controls versions from " + url);
		}
	}
	
	@Subscribe
	public void onNotificationAction(NotificationAction action)
	{
		// Any action on this notification opens the update dialog. Platform.runLater moves the UI
		// work onto the FX thread.
		if (action.getNotificationId().startsWith("PREMADE_CONTROLS_AVAILABLE_"))
		{
			Platform.runLater(() ->
			{
				PremadeUpdateDialog dialog = new PremadeUpdateDialog(2);
				dialog.initOwner(MainStage.instance);
				dialog.show();
			});
		}
	}
	
	private boolean isUpdateNeeded()
	{
		// Example: buttons at version 3 with a minimum of 4 gives true. Equal or higher versions
		// give false.
		if (this.minButtonsVersion == -1 || this.minSlidersVersion == -1)
		{
			return false;
		}
		
		// Show notification if any of the required versions is higher than current ones
		if (this.buttonsVersion < this.minButtonsVersion)
		{
			return true;
		}
		if (this.slidersVersion < this.minSlidersVersion)
		{
			return true;
		}
		
		return false;
	}

	public final int getButtonsVersion()
	{
		return this.buttonsVersion;
	}

	public final int getSlidersVersion()
	{
		return this.slidersVersion;
	}

	/**
	 * Returns an empty list when the requested group is not loaded or the type is not handled.
	 */
	public final ArrayList<TreeItem<PageNode>> getTreeItems(ControlType ctrlType, String phrase)
	{
		// Read from the in-memory variables
		ArrayList<TreeItem<PageNode>> items = new ArrayList<>();
		
		switch (ctrlType)
		{
			case EMPTY_BUTTON:
			{
				if (this.emptyButtonControl != null)
				{
					items.addAll(this.emptyButtonControl.buildTreeItems(phrase));
				}
				break;
			}
			case BUTTONS:
			{
				if (this.buttonControls != null)
				{
					items.addAll(this.buttonControls.buildTreeItems(phrase));
				}
				break;
			}
			case SLIDERS:
			{
				if (this.sliderControls != null)
				{
					items.addAll(this.sliderControls.buildTreeItems(phrase));
				}
				break;
			}
			default:
			{
				break;
			}
		}
		
		
		return items;
	}
	
	
	/**
	 * Searches only the loaded button groups, not the empty button or the sliders.
	 */
	public final boolean hasButtonControl(int controlId)
	{
		if (this.buttonControls == null)
		{
			return false;
		}
		
		if (this.buttonControls.containsId(controlId))
		{
			return true;
		}
		
		return false;
	}
	
	
	public final PageNode getButtonControl(int controlId)
	{
		// Searches the empty button, then buttons, then sliders. The first match wins, and null
		// means none has the id.
		PageNode control = this.emptyButtonControl == null ? null : this.emptyButtonControl.findById(controlId);
		
		if (control == null && this.buttonControls != null)
		{
			control = this.buttonControls.findById(controlId);
		}
		
		if (control == null && this.sliderControls != null)
		{
			control = this.sliderControls.findById(controlId);
		}
		
		return control;
	}

	

}
