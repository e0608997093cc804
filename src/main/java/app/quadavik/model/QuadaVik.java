package app.quadavik.model;

import app.state.FileUtils2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Represents a Touch Portal action parsed from a "/** TP Action" comment block.
 */
public final class QuadaVik implements Comparable {
	private String title       = "Touch Portal Action";
	/**
	 * Default that getType falls back to when no type was parsed.
	 */
	private String name        = "action";
	private String image;
	private String category    = "Unknown";
	private String description;
	private String descriptionFile;
	private ArrayList<Param> params = new ArrayList<>();
	private ArrayList<String> notes = new ArrayList<>();
	private String guide;
	private ArrayList<String> requires = new ArrayList<>();
	private String linkTag = "";
	private ArrayList<Faq> faqs = new ArrayList<>();
	private ArrayList<String> types = new ArrayList<>();
	
	// sort position within a category
	private int orderNr = 1;
	
	private String appVersion = "1.0";
	
	/**
	 * A category's position in this list is its sort rank, so "run" comes first and "hue" comes
	 * last. Names are stored in lower case to match the lower-cased category set by parse.
	 */
	private static ArrayList<String> categoryOrder = new ArrayList<>();
	
	static {
		categoryOrder.add("run");
		categoryOrder.add("nav");
		categoryOrder.add("input");
		categoryOrder.add("keyboard");
		categoryOrder.add("mouse");
		categoryOrder.add("utility");
		categoryOrder.add("tpfunction");
		categoryOrder.add("clipboard");
		categoryOrder.add("systemapp");
		categoryOrder.add("logic");
		categoryOrder.add("value");
		categoryOrder.add("values");
		categoryOrder.add("state_values");
		categoryOrder.add("state_button");
		categoryOrder.add("state_text");
		categoryOrder.add("state_number");
		categoryOrder.add("file");
		categoryOrder.add("fileio");
		categoryOrder.add("http");
		
		categoryOrder.add("visuals");
		categoryOrder.add("media");
		categoryOrder.add("obs");
		categoryOrder.add("twitch");
		categoryOrder.add("slobs");
		categoryOrder.add("sldesktop");
		categoryOrder.add("streamlabsdesktop");
		categoryOrder.add("xsplit");
		categoryOrder.add("selive");
		categoryOrder.add("ps");
		categoryOrder.add("photoshop");
		categoryOrder.add("lr");
		categoryOrder.add("lightroom");
		categoryOrder.add("hue");
	}

	public static QuadaVik parse(File file) {
		try {
			String content = FileUtils2.read(file.getAbsolutePath(), StandardCharsets.UTF_8);
			
			// Exit early if not a TouchPortal Action
			if(!content.contains("/** TP Action")) {
				return null;
			}

			QuadaVik quadaVik = new QuadaVik();
			boolean isParsing = false;
			for(String line : FileUtils.readLines(file, StandardCharsets.UTF_8)) {
				if(!isParsing) {
					if(line.contains("/** TP Action")) {
						isParsing = true;
					}
				} else {
					if(line.contains("*/")) {
						break;
					} else if(line.contains("* @title ")) {
						quadaVik.title = line.replace("* @title ", "").trim();
					} else if(line.contains("* @type")) {
						String value = line.replace("* @type ", "").trim();
						// The checks are independent, so a value of "action, event" adds both
						// "action" and "event".
						if(value.toLowerCase().contains("action")) {
							quadaVik.types.add("action");
						}
						if(value.toLowerCase().contains("event")) {
							quadaVik.types.add("event");
						}
						if(value.toLowerCase().contains("connector")) {
							quadaVik.types.add("connector");
						}
					} else if(line.contains("* @category")) {
						quadaVik.category = line.replace("* @category ", "").trim().toLowerCase();
					} else if(line.contains("* @link_tag")) {
						quadaVik.linkTag = line.replace("* @link_tag ", "").trim().toLowerCase();
					} else if(line.contains("* @image")) {
						quadaVik.image = line.replace("* @image ", "").trim().toLowerCase();
					} else if(line.contains("* @descriptionfile")) {
						quadaVik.descriptionFile = line.replace("* @descriptionfile ", "").trim();
					} else if(line.contains("* @description")) {
						quadaVik.description = line.replace("* @description ", "").trim();
					} else if(line.contains("* @ordernr")) {
						quadaVik.orderNr = Integer.parseInt( line.replace("* @ordernr ", "").trim() );
					} else if(line.contains("* @appversion")) {
						quadaVik.appVersion = line.replace("* @appversion ", "").trim();
					} else if(line.contains("* @param")) {
						Param param = Param.parse( line );
						quadaVik.params.add(param);
					} else if(line.contains("* @note")) {
						String note = line.replace("* @note ", "").trim();
						quadaVik.notes.add(note);
					} else if(line.contains("* @require")) {
						String require = line.replace("* @require ", "").trim();
						quadaVik.requires.add(require);
					} else if(line.contains("* @guide")) {
						quadaVik.guide = line.replace("* @guide ", "").trim();
					} else if(line.contains("* @faq")) {
						String sFaq = line.replace("* @faq ", "").trim();
						Faq faq = new Faq(sFaq);
						quadaVik.faqs.add(faq);
					}
				}
			}

			return quadaVik;
		} catch (Exception exc) {
			System.err.println("Something went wrong: "+exc.getMessage());
		}
		return null;
	}


	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the first collected type, or name ("action" by default) if no type was parsed.
	 */
	public final String getType() {
		for(String type : types) {
			return type;
		}
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getImage() {
		return image;
	}

	/**
	 * Unlike parse, these setters store the value unchanged without trimming or lower-casing it.
	 */
	public final void setImage(String image) {
		this.image = image;
	}

	public final String getCategory() {
		return category;
	}

	public final void setCategory(String category) {
		this.category = category;
	}

	public final String getDescription() {
		return description;
	}
	
	public final void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Like the other list getters, this hands out the live list, not a copy.
	 */
	public final ArrayList<Param> getParams() {
		return params;
	}

	public final void setParams(ArrayList<Param> params) {
		this.params = params;
	}
	
	public final ArrayList<String> getNotes() {
		return notes;
	}
	public final void setNotes(ArrayList<String> notes) {
		this.notes = notes;
	}

	public final String getGuide() {
		return guide;
	}
	public final void setGuide(String guide) {
		this.guide = guide;
	}

	public final ArrayList<String> getRequires() {
		return requires;
	}
	public final void setRequires(ArrayList<String> requires) {
		this.requires = requires;
	}

	public final String getLinkTag() {
		return linkTag;
	}
	public final void setLinkTag(String linkTag) {
		this.linkTag = linkTag;
	}

	public final ArrayList<Faq> getFaqs() {
		return faqs;
	}

	public final ArrayList<String> getTypes() {
		return types;
	}
	public final void setTypes(ArrayList<String> types) {
		this.types = types;
	}

	public final int getOrderNr() {
		return orderNr;
	}
	public final void setOrderNr(int orderNr) {
		this.orderNr = orderNr;
	}

	public final String getAppVersion() {
		return appVersion;
	}

	public final void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public final String getDescriptionFile() {
		return descriptionFile;
	}
	public final void setDescriptionFile(String descriptionFile) {
		this.descriptionFile = descriptionFile;
	}
	
	/**
	 * Removes only the first matching entry, and does nothing if the type is absent.
	 */
	public final void removeType(String type) {
		types.remove(type);
	}

	/**
	 * The argument must be a QuadaVik, or the cast throws. Categories are matched by exact equals,
	 * so a category given in capitals through setCategory ranks as unknown.
	 */
	@Override
	public final int compareTo(Object o) {
		QuadaVik quadaVik = (QuadaVik) o;
		
		int index1 = QuadaVik.categoryOrder.indexOf( this.category );
		int index2 = QuadaVik.categoryOrder.indexOf( quadaVik.category );
		
		// Unknown categories sort after known ones. Two records with unknown categories compare
		// equal, so their order number and title are never consulted.
		if(index1 == -1 && index2 == -1) return 0;
		if(index1 == -1) return 1;
		if(index2 == -1) return -1;
		
		// For example, "run" (index 0) sorts before "obs" (index 21); only records in the same
		// category go on to the order number comparison.
		int sortCategory = Integer.compare(index1, index2);
		if(sortCategory != 0) return sortCategory;
		
		int sortOrderNr = Integer.compare(this.orderNr, quadaVik.orderNr);
		if(sortOrderNr != 0) return sortOrderNr;
		
		int sortType = this.getType().compareTo( quadaVik.getType() );
		if(sortType != 0) return sortType;
		
		return this.title.compareTo( quadaVik.title );
	}

}
