/*
 * Holds one category of actions, made of sub-categories plus primary, secondary and mode item
 * lists, and turns it into a JavaFX tree branch for the action panel. buildTree is called on a top
 * category and recurses into sub-categories. Each one attaches its own item to the parent only
 * when something inside passed the visibility flag, filter and mode checks. Matching favourites
 * are copied into a separate favourites branch along the way. Icons come from an explicit file
 * path, a named image or the default plug-in image, and expansion state is restored from Pref.
 */
package app.core.actions;

import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.state.ImageLoader;
import app.state.TextFlag;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import javafx.scene.Node;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.skin.VirtualFlow;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

public final class Category {
	private int order;
	private int priority;
	private String name;
	private String iconName;
	private String iconPath;
	private boolean expanded;
	private ArrayList<Category> subCategories;
	private ArrayList<ActionInfo> primaryItems;
	private ArrayList<ActionInfo> secondaryItems;
	private ArrayList<ActionInfo> modeItems;
	
	public final void setOrder(int value)
	{
			order=value;
		}
	
	public final void setPriority(int value)
	{
			priority=value;
		}
	
	public final void setName(String value)
	{
			name=value;
		}
	
	public final void addPrimaryItem(
			ActionInfo actioninfo
			)
	{
			primaryItems.add(actioninfo);
		}
	
	public final void addSecondaryItem(
			ActionInfo actioninfo
			)
	{
			secondaryItems.add(actioninfo);
		}
	
	public final void addModeItem(ActionInfo actioninfo)
	{
			modeItems.add(actioninfo);
		}
	
	public final void addSubCategory(Category category)
	{
			subCategories.add(category);
		}
	
	public final boolean isExpanded()
	{
			return expanded;
		}
	
	public final void setExpanded(boolean value)
	{
			expanded=true;
		}
	
	public Category()
	{
		super();
		// A priority of exactly -1 is what makes buildTree pass true as the fourth ActionInfo
		// argument; the default of 99 passes false.
		order=-1;
		priority=99;
		name="Unknown Category";
		iconName="";
		iconPath="";
		expanded=false;
			subCategories = new ArrayList<Category>();
		primaryItems = new ArrayList<ActionInfo>();
			secondaryItems = new ArrayList<ActionInfo>();
			modeItems = new ArrayList<ActionInfo>();
		}
	
	/**
	 * Resolves the icon through ImageLoader by name, using cat_plugin.png when iconName is null or
	 * blank. If loading throws, it logs two warnings and retries the default image, and a failure
	 * of that retry propagates to the caller.
	 */
	private final ImageView loadIcon()
	{
		ImageView imageview;
		try{
			if((iconName != null)
				&& !iconName.isBlank())
			{
				imageview=new ImageView(ImageLoader.getInstance().getImage(iconName));
				return imageview;
			}
			imageview=new ImageView(ImageLoader.getInstance().getImage("cat_plugin.png"));
			return imageview;
		}
		catch(Exception ex)
		{
			Logger.getInstance().warn(
					"System",
					"Could not load plug-in icon, seems set incorrect. Error: "+ex.getMessage()
					);
			Logger.getInstance().warn(
					"System",
					"Could not load plug-in icon, seems set incorrect. Trying to force load default icon instead."
					);
			imageview=new ImageView(ImageLoader.getInstance().getImage("cat_plugin.png"));}
		return imageview;
		}
	

	/**
	 * Returns the tree item for this category, or null when a TextFlag hides it. The first flag
	 * whose text equals the name, ignoring case, decides visibility; with no match the category
	 * shows. filter must not be null because it is lower-cased, and a blank filter keeps every
	 * item that supports the mode.
	 */
	public final TreeItem<ActionInfo> buildTree(
			TreeView<ActionInfo> treeview,
			TreeItem<ActionInfo> treeitem,
			String filter,
			int mode,
			 ArrayList<TextFlag> arraylist,
			TreeItem<ActionInfo> favoritesItem
		)
	{
		boolean 
		visible=true;
			Iterator<TextFlag> iterator;
			TextFlag textflag;
			ImageView imageview;
			TreeItem categoryItem;
			int nameMatch;
			Iterator subIterator;
			ActionInfo secondaryInfo;
			Iterator itemIterator;
			ActionInfo actioninfo;
			Iterator secondaryIterator;
			ActionInfo modeInfo;
			iterator=arraylist.iterator();
			do {
			if(!iterator.hasNext())
			{
					visible=true;
					break;
				}
			if((textflag=iterator.next()).getText().equalsIgnoreCase(name))
				{
					visible=textflag.isFlag();
					break;
				}
		} while(true);
		if(!visible)
			return null;
		// A path to an existing .png file is loaded directly at 24 by 24. A missing file or any
		// other extension falls back to loadIcon.
		if((iconPath != null) && (!iconPath.isBlank()))
		{
			File file;
			if((file=new File(iconPath)).exists())
			{
				if(iconPath.trim().toLowerCase().endsWith(".png"))
					imageview = new ImageView(ImageLoader.getInstance().loadImage(file,24,24,Color.WHITE));
				else
					imageview=loadIcon();
			}
			else
				imageview=loadIcon();
		}
		else
			imageview=loadIcon();
		categoryItem=new TreeItem();
		categoryItem.setValue(new ActionInfo(
				name,
				order,
				imageview,
				(priority==-1?true:false)
				));
		// when the category name matches the filter, all of its items are shown
		nameMatch=0;
		if(name.toLowerCase().contains(filter.toLowerCase()))
			nameMatch=1;
		// A sub-category attaches itself to categoryItem only when it is non-empty. A sub-branch
		// where nothing matches therefore adds no child here and does not keep this category
		// visible.
		if((subCategories != null) &&
				(subCategories.size() > 0))
		{
			subIterator=subCategories.iterator();
			do {
				if(!subIterator.hasNext())
						break;
				((Category)subIterator.next()).buildTree(
						treeview,
						categoryItem,
						filter,
						mode,
						arraylist,
						favoritesItem
						);
					} while(true);
			}
		// mode 6 lists only the mode items, every other mode the primary and secondary items
if((mode != 6 ) &&
				(primaryItems.size() > 0))
		{
			itemIterator=primaryItems.iterator();
			do {
				if(!itemIterator.hasNext())
					break;
				actioninfo=(ActionInfo)itemIterator.next();
					// Example: the filter "cop" keeps an item named "Copy Path" in any category,
					// and keeps every item of a category named "Copy Tools". In both cases
					// supportsMode(mode) must also hold.
					if(((nameMatch!=0) || filter.isBlank() ||
							actioninfo.getName().toLowerCase().contains(
									filter.toLowerCase())) &&
						actioninfo.supportsMode(mode))
				categoryItem.getChildren().add(new TreeItem(actioninfo));
					// Favourites are copied whatever the filter is. They need only a favourite
					// name in Pref and support for the mode, so the favourites branch can show
					// items the search hides here.
					if((favoritesItem!=null) &&
						Pref.getInstance().isFavorite(actioninfo.getName()) &&
						actioninfo.supportsMode(mode))
				favoritesItem.getChildren().add(new TreeItem(actioninfo));
					} while(true);
			}
if((mode != 6) &&
				(secondaryItems.size() > 0))
		{
			secondaryIterator=secondaryItems.iterator();
			do {if(!secondaryIterator.hasNext())
					break;
				secondaryInfo=(ActionInfo)secondaryIterator.next();
					if(((nameMatch!=0) || filter.isBlank() ||
							secondaryInfo.getName().toLowerCase().contains(
									filter.toLowerCase())) &&
						secondaryInfo.supportsMode(mode))
				categoryItem.getChildren().add(new TreeItem(secondaryInfo));
					if((favoritesItem!=null) &&
						Pref.getInstance().isFavorite(secondaryInfo.getName()) &&
						secondaryInfo.supportsMode(mode))
				favoritesItem.getChildren().add(new TreeItem(secondaryInfo));
					} while(true);
			}
			if((mode == 6 ) &&
				(modeItems.size() > 0))
		{
			itemIterator=modeItems.iterator();
			while(itemIterator.hasNext())
			{
				modeInfo=(ActionInfo)itemIterator.next();
					if(((nameMatch!=0) || filter.isBlank() ||
							modeInfo.getName().toLowerCase().contains(
									filter.toLowerCase()
											)) &&
						modeInfo.supportsMode(mode))
				categoryItem.getChildren().add(new TreeItem(modeInfo));
					if((favoritesItem!=null) &&
						Pref.getInstance().isFavorite(modeInfo.getName()) &&
						modeInfo.supportsMode(mode))
				favoritesItem.getChildren().add(new TreeItem(modeInfo));
					}
			}
		// Only a category with at least one child is attached to the parent and given its stored
		// expansion state for this mode. An empty one is still returned and still gets the
		// listener, but never appears in the tree.
		if(categoryItem.getChildren().size() > 0)
			{
			treeitem.getChildren().add(categoryItem);
					categoryItem.setExpanded(Pref.getInstance().isCategoryExpanded(mode,name));
				}
		// Each call builds a fresh TreeItem, so this listener is registered once per item, not
		// stacked on a reused one.
		categoryItem.expandedProperty().addListener(new CategoryExpansionListener(
				this,
				categoryItem,
				treeview
				));
		return categoryItem;
		}
	
	/**
	 * Finds the tree item of the first row on screen by locating the TreeView's VirtualFlow
	 * through its virtual-flow style class. It returns null when no flow is found or no cell is
	 * visible.
	 */
	TreeItem<ActionInfo> getFirstVisibleTreeItem(
			TreeView<ActionInfo> treeview
			)
	{
		Set<Node> set;
		VirtualFlow virtualflow;
		Iterator<Node> iterator;
		Node node;
		TreeCell treecell;
		virtualflow=null;
		if((set=treeview.lookupAll(".virtual-flow")).size() > 0)
		{
			iterator=set.iterator();
			do {
				if(!iterator.hasNext())
					break;
				if((node=iterator.next()) instanceof VirtualFlow)
				{
					virtualflow=(VirtualFlow)node;
						break;
					}
			} while(true);
		}
		if(virtualflow!=null)
		{
			if((treecell=(TreeCell)virtualflow.getFirstVisibleCell()) != null
					)
				return treecell.getTreeItem();
		}
		return null;
	}
	
	public final void setIconName(String value)
	{
			iconName=value;
		}
	
	public final void setIconPath(String value)
	{
			iconPath=value;
		}
	
	/**
	 * Sorts only the primary list, in ActionInfo's natural order; secondary and mode items keep
	 * the order they were added in.
	 */
	public final void sortPrimaryItems()
	{
		Collections.sort(primaryItems);
		}
	}
