/*
 * Holds one gallery entry, parsed from JSON by fromJson, together with the static builders for
 * gallery URLs. Fields missing from the JSON become 0 or empty strings, except size, which
 * defaults to 100000. page is never read from JSON; the caller sets it through setPage.
 */
package app.assets;

import app.state.AppSettings;

import org.json.JSONObject;

public final class AssetEntry {
	private int id;
	private int type;
	private String title;
	private String author;
	private String description;
	private String platforms;
	private String downloadUrl;
	private long size;
	private String imageSource;
	private String imageUrl;
	private String supportUrl;
	private int downloadCount;
	private int page;

	public static String getBaseUrl() {
		// The base address comes from the assetGalleryUrl setting, with a built-in fallback.
		return AppSettings.getInstance().getString("assetGalleryUrl", "https://www.vendor.example");
	}

	/**
	 * For example, type 2 and page 1 give the base followed by /assetsdb/assets.php?type=2&page=1.
	 */
	static String listUrl(int type, int page) {
		return getBaseUrl() + "/assetsdb/assets.php?type=" + type + "&page=" + page;
	}

	public static AssetEntry fromJson(JSONObject json) {
		AssetEntry entry = new AssetEntry();
		entry.id = json.optInt("id");
		entry.type = json.optInt("type");
		entry.title = json.optString("title");
		entry.author = json.optString("author");
		entry.description = json.optString("description");
		entry.platforms = json.optString("platforms");
		entry.downloadUrl = json.optString("downloadUrl");
		// 100000 is used when the JSON has no size.
		entry.size = json.optLong("size", 100000);
		entry.imageSource = json.optString("image");
		entry.imageUrl = json.optString("imageUrl");
		entry.supportUrl = json.optString("supportUrl");
		entry.downloadCount = json.optInt("downloadCount");
		return entry;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getDescription() {
		return description;
	}

	public String getPlatforms() {
		return platforms;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public long getSize() {
		return size;
	}

	public String getImageSource() {
		return imageSource;
	}

	public String getImageFileName() {
		// Returns the text after the last slash. With no slash, lastIndexOf gives -1 and the whole
		// string is returned; for example, img/a.png gives a.png.
		return imageSource.substring(imageSource.lastIndexOf('/') + 1);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getSupportUrl() {
		return supportUrl;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
