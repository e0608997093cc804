/*
 * Defines a workflow step that sends an HTTP DELETE request built from a URL, an authorization
 * header, a content type, a body and up to three custom name/value header pairs. Setters or
 * deserialize fill the fields. execute resolves variables in each field against the run's
 * ActionContext and hands the results to HttpClientUtil.delete in a fixed argument order. toJson
 * and deserialize round-trip the same keys, and createView builds a JavaFX summary that shows only
 * the headers that carry a value.
 */
package app.action.http;

import app.core.dialogs2.DynamicTextPanel;
import app.core.actions.Action;
import app.core.render.colors.ColorLookup;
import app.core.model.ActionContext;
import app.frames.Messages;
import app.state.ColorUtil;
import app.state.HttpClientUtil;
import app.state.StateManager;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

public final class HttpDeleteAction extends Action {

	
	
	
	
	/**
	 * The static block below fills this set with integer codes once, when the class loads; because
	 * it is a HashSet, the insertion order (0, 1, 5, 4) carries no meaning.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	

	/**
	 * url starts as an empty string while every other field starts null; createView checks the
	 * optional ones for null and empty before showing them.
	 */
	private String url = "";
	private String authHeader;
	private String contentType;
	private String data;

	/**
	 * Custom header names and values pair by number, desc1 with value1 and so on, and execute
	 * passes them to the client in those pairs.
	 */
	private String customHeaderDesc1;
	private String customHeaderDesc2;
	private String customHeaderDesc3;

	private String customHeaderValue1;
	private String customHeaderValue2;
	private String customHeaderValue3;

	public HttpDeleteAction() {
		set("link_ref", "http_delete");
	}


	@Override
	public final void execute(ActionContext context) {
		
		// Each field, header names included, goes through variable replacement with the same
		// context, so placeholders work in any of them.
		final String bakedURL = StateManager.replaceVariables(url, context);
		final String bakedAuthHeader = StateManager.replaceVariables(authHeader, context);
		final String bakedContentType = StateManager.replaceVariables(contentType, context);
		final String bakedData = StateManager.replaceVariables(data, context);

		final String customHeaderDescBaked1 = StateManager.replaceVariables(customHeaderDesc1, context);
		final String customHeaderValueBaked1 = StateManager.replaceVariables(customHeaderValue1, context);

		final String customHeaderDescBaked2 = StateManager.replaceVariables(customHeaderDesc2, context);
		final String customHeaderValueBaked2 = StateManager.replaceVariables(this.customHeaderValue2, context);

		final String customHeaderDescBaked3 = StateManager.replaceVariables(customHeaderDesc3, context);
		final String customHeaderValueBaked3 = StateManager.replaceVariables(customHeaderValue3, context);
	
		// The arguments are positional: URL, auth, content type and body, then name and value for
		// headers 1, 2 and 3. Swapping any pair here sends a value under the wrong header name. No
		// context is passed to the client call, unlike the GET action.
		HttpClientUtil.delete(bakedURL, bakedAuthHeader, bakedContentType, bakedData,
				
				customHeaderDescBaked1
				, customHeaderValueBaked1
				, customHeaderDescBaked2
				, customHeaderValueBaked2
				, customHeaderDescBaked3, customHeaderValueBaked3
				);
	}

	@Override
	public final String getType() {
		return "HTTP_DELETE_ACTION";
	}

	public final void setUrl(final String url) {
		this.url = url;
	}

	public final void setAuthHeader(final String authHeader) {
		this.authHeader = authHeader;
	}

	public final void setContentType(final String contentType) {
		this.contentType = contentType;
	}

	public final void setData(final String data) {
		this.data = data;
	}

	public final void setCustomHeaderDesc1(final String customHeaderDesc1) {
		this.customHeaderDesc1 = customHeaderDesc1;
	}

	public final void setCustomHeaderDesc2(final String customHeaderDesc2) {
		this.customHeaderDesc2 = customHeaderDesc2;
	}

	public final void setCustomHeaderDesc3(final String customHeaderDesc3) {
		this.customHeaderDesc3 = customHeaderDesc3;
	}

	public final void setCustomHeaderValue1(final String customHeaderValue1) {
		this.customHeaderValue1 = customHeaderValue1;
	}

	public final void setCustomHeaderValue2(final String customHeaderValue2) {
		this.customHeaderValue2 = customHeaderValue2;
	}

	public final void setCustomHeaderValue3(final String customHeaderValue3) {
		this.customHeaderValue3 = customHeaderValue3;
	}

	@Override
	public final String serialize() {
		return toJson().toString();
	}

	@Override
	public final JSONObject toJson() {

		final JSONObject jout = new JSONObject();
		// The URL is written under POST_URL, the same key deserialize reads back, so both sides
		// must change together or saved steps lose their URL. org.json drops a key whose value is
		// null, so unset fields are absent from the output.
		jout.put("KEY_TYPE", "HTTP_DELETE_ACTION");
		jout.put("kIEn", isEnabled());
		jout.put("POST_URL", url);
		jout.put("HEADER_AUTH", authHeader);
		jout.put("HEADER_CONTENT_TYPE", contentType);
		jout.put("DATA", data);

		jout.put("CUSTOM_HEADER_DESC_ONE", customHeaderDesc1);
		jout.put("CUSTOM_HEADER_DESC_TWO", customHeaderDesc2);
		jout.put("CUSTOM_HEADER_DESC_THREE", customHeaderDesc3);
		jout.put("CUSTOM_HEADER_VALUE_ONE", customHeaderValue1);
		jout.put("CUSTOM_HEADER_VALUE_TWO", customHeaderValue2);
		jout.put("CUSTOM_HEADER_VALUE_THREE", customHeaderValue3);

		return jout;
	}

	@Override
	public final void deserialize(String working) {
		
		// A field is overwritten only when its key is present, so a partial object leaves the rest
		// unchanged. For example, JSON holding only DATA keeps url at its current value, which is
		// the empty string for a new instance.
		final JSONObject object = new JSONObject(working);

		if (object.has("POST_URL")) {
			url = object.getString("POST_URL");
		}

		if (object.has("HEADER_AUTH")) {
			authHeader = object.getString("HEADER_AUTH");
		}

		if (object.has("HEADER_CONTENT_TYPE")) {
			contentType = object.getString("HEADER_CONTENT_TYPE");
		}

		if (object.has("DATA")) {
			this.data = object.getString("DATA");
		}

		if (object.has("CUSTOM_HEADER_DESC_ONE")) {
			this.customHeaderDesc1 = object.getString("CUSTOM_HEADER_DESC_ONE");
		}
	
		if (object.has("CUSTOM_HEADER_DESC_TWO")) {
			this.customHeaderDesc2 = object.getString("CUSTOM_HEADER_DESC_TWO");
		}
		
		if (object.has("CUSTOM_HEADER_DESC_THREE")) {
			this.customHeaderDesc3 = object.getString("CUSTOM_HEADER_DESC_THREE");
		}

		if (object.has("CUSTOM_HEADER_VALUE_ONE")) {
			this.customHeaderValue1 = object.getString("CUSTOM_HEADER_VALUE_ONE");
		}
	
		if (object.has("CUSTOM_HEADER_VALUE_TWO")) {
			this.customHeaderValue2 = object.getString("CUSTOM_HEADER_VALUE_TWO");
		}
		
		if (object.has("CUSTOM_HEADER_VALUE_THREE")) {
			this.customHeaderValue3 = object.getString("CUSTOM_HEADER_VALUE_THREE");
		}
		

		// kIEn is applied only when present; optBoolean falls back to true when the stored value
		// cannot be read as a boolean, and an absent key leaves the enabled state untouched.
		if (object.has("kIEn")) {
			
			setEnabled(object.optBoolean("kIEn", true)); 
		}
	}

	@Override
	public final String getDescription() {
		// Produces "[HTTP Delete] " followed by the raw, unresolved url; for url "/items/7" the
		// result is "[HTTP Delete] /items/7".
		return new StringBuilder().append("[").append(getDisplayName()).append("]").append(" ")
				.append(getDetails()).toString();
	}

	@Override
	public final String getDisplayName() {
		
		return "HTTP Delete";
	}

	@Override
	public final String getDetails() {
		return url;
	}

	@Override
	public final Color getBackgroundColor() {
		return ColorLookup.background(3);
	}

	@Override
	public final Color getForegroundColor() {
		return ColorLookup.foreground(3);
	}

	@Override
	public final boolean isRunnable() {
		return true;
	}


	/**
	 * Builds one label/value row in a DynamicTextPanel and returns its box; every row in
	 * createView goes through here, so all rows share one layout.
	 */
	private static Node createRow(final String desc, final String value) {
		final DynamicTextPanel panel = new DynamicTextPanel();
		panel.addLabel(desc, 200);
		panel.addText(value);
		return panel.getBox();
	}
	
	
	@Override
	public final Pane createView(int width, int padding, int padding_left, int padding_right, int padding_bottom) {

		final String bgCol = ColorUtil.toHex(ColorLookup.background(3));
		final String fgCol = ColorUtil.toHex(ColorLookup.foreground(3));

		// The coloured name label sits on the left with a vertical stack of rows to its right; the
		// left-only background radius rounds just the outer corners.
		final HBox box = new HBox(0);


		final Label label = new Label(getDisplayName());
		label.setStyle(

				new StringBuilder()
				.append("-fx-background-color: ").append(bgCol)
				.append(";-fx-background-radius: 10 0 0 10;")
				.append("-fx-padding: 0 20 0 20;")
				.append("-fx-text-fill: #ffffff;")

				.toString()

				);

		final VBox contentPanel = new VBox();
		contentPanel.setPadding(new Insets(2,0,10,0));

		// The URL row is always added, even when url is empty; the auth and content-type rows
		// follow only when their values are non-empty.
		final Node urlNode = createRow(Messages.getString("HttpDeleteAction.Label_http_delete"), url);
		contentPanel.getChildren().add(urlNode);

		if ((authHeader != null) && (authHeader.isEmpty() == false)) {
			final Node authNode = createRow(Messages.getString("HTTP.authorization_header"), authHeader);
			contentPanel.getChildren().add(authNode);
		}

		if ((contentType != null) && (contentType.isEmpty() == false)) {
			final Node hdrNode = createRow(Messages.getString("HTTP.content_type_header"), contentType);
			contentPanel.getChildren().add(hdrNode);
		}
		
		// Custom header rows depend on the value alone, and the label is the name plus a colon, so
		// a header with a value but no name shows as "null:" through string concatenation.
		if ((customHeaderValue1 != null) && (customHeaderValue1.isEmpty() == false)) {
			final Node hdrNode = createRow(customHeaderDesc1 + ":", customHeaderValue1);
			contentPanel.getChildren().add(hdrNode);			
		}
		
		if ((customHeaderValue2 != null) && (customHeaderValue2.isEmpty() == false)) {
			final Node hdrNode = createRow(customHeaderDesc2 + ":", customHeaderValue2);
			contentPanel.getChildren().add(hdrNode);		
		}
		
		
		if ((customHeaderValue3 != null) && (customHeaderValue3.isEmpty() == false)) {
			
			final Node hdrNode = createRow(customHeaderDesc3 + ":", customHeaderValue3);
			contentPanel.getChildren().add(hdrNode);
		}
		
		
		box.getChildren().addAll(label, contentPanel);

		// Insets run top, right, bottom, left, so the label's top margin comes from padding and
		// its bottom margin from padding_left.
		HBox.setMargin(label, new Insets(padding,0,padding_left,0));

		return box;
	}






}
