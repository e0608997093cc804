/*
 * Defines a workflow step that issues an HTTP GET against a URL with optional authorization and
 * content-type headers. execute resolves variables in those three fields against the ActionContext
 * and passes them, together with the context itself, to HttpClientUtil.get. toJson and deserialize
 * round-trip the fields under fixed keys. getDetails builds a multi-line text summary, and
 * createView builds the matching JavaFX panel.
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

public final class HttpGetAction extends Action {

	/**
	 * The static block fills this set once, at class load, with the same four codes as the DELETE
	 * action; insertion order carries no meaning in a HashSet.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	private String url = "";
	private String authHeader;
	private String contentType;
	private String data;

	public HttpGetAction() {
		set("link_ref", "http_get");
	}

	@Override
	public final void execute(ActionContext context) {
		
		// url, authHeader and contentType are resolved with the context, and the context is then
		// passed on to HttpClientUtil.get as well.
		final String bakedURL = StateManager.replaceVariables(url, context);
		final String bakedHeader = StateManager.replaceVariables(authHeader, context);
		final String bakedContentType = StateManager.replaceVariables(contentType, context);		

		HttpClientUtil.get(bakedURL, bakedHeader, bakedContentType, context);
	}

	@Override
	public final String getType() {
		return "HTTP_GET_ACTION";
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(final String url) {
		this.url = url;
	}

	public final String getAuthHeader() {
		return authHeader;
	}

	public final void setAuthHeader(final String authHeader) {
		this.authHeader = authHeader;
	}

	public final String getContentType() {
		return contentType;
	}

	public final void setContentType(final String contentType) {
		this.contentType = contentType;
	}

	@Override
	public final String serialize() {
		return toJson().toString();
	}

	@Override
	public final JSONObject toJson() {

		final JSONObject jout = new JSONObject();
		jout.put("KEY_TYPE", "HTTP_GET_ACTION");
		jout.put("kIEn", isEnabled());
		// The URL goes under GET_URL, which deserialize reads back; org.json drops null headers
		// rather than writing them as null.
		jout.put("GET_URL", url);
		jout.put("HEADER_AUTH", authHeader);
		jout.put("HEADER_CONTENT_TYPE", contentType);
		jout.put("DATA", data);

		return jout;
	}

	@Override
	public final void deserialize(String working) {
		// Keys missing from the input leave the matching field unchanged, and kIEn defaults to
		// true only when it is present but cannot be read as a boolean.
		final JSONObject object = new JSONObject(working);

		if (object.has("GET_URL")) {
			url = object.getString("GET_URL");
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

		if (object.has("kIEn")) {
			
			setEnabled(object.optBoolean("kIEn", true)); 
		}
	}

	@Override
	public final String getDescription() {
		return new StringBuilder().append("[").append(getDisplayName()).append("]").append(" ")
				.append(getDetails()).toString();
	}

	@Override
	public final String getDisplayName() {
		return "HTTP Get";
	}

	@Override
	public final String getDetails() {
		// Builds the summary line by line: the localized URL label runs straight into the url with
		// no separator. A newline-led auth line and a newline-led content-type line follow, each
		// only when its value is non-empty. With auth "Bearer t" and no content type, the result
		// is the URL line, a newline, then the auth label, a space and "Bearer t".
		String desc = new StringBuilder().append(Messages.getString("AddHttpGetActionStage.Label_http_get")).append(this.url).toString();
		if ((authHeader != null) && (authHeader.isEmpty() == false)) {
			desc = new StringBuilder().append(desc).append("\n").toString();
			desc = new StringBuilder().append(desc).append(Messages.getString("AddHttpGetActionStage.authorization_header")).append(" ")
					.append(authHeader).toString();
		}
		if ((contentType != null) && (contentType.isEmpty() == false)) {
			desc = new StringBuilder().append(desc).append("\n").toString();
			desc = new StringBuilder().append(desc).append(Messages.getString("AddHttpGetActionStage.content_type_header")).append(" ")
					.append(contentType).toString();
		}
		return desc;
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
	 * Shared row builder, as in the DELETE action: the label and the value go into one
	 * DynamicTextPanel box.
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

		// The URL row is always shown; the header rows appear only when their value is non-null
		// and non-empty.
		final Node urlNode = createRow(Messages.getString("AddHttpGetActionStage.Label_http_get"), url);
		contentPanel.getChildren().add(urlNode);

		if ((authHeader != null) && (authHeader.isEmpty() == false)) {
			final Node authNode = createRow(Messages.getString("HTTP.authorization_header"), authHeader);
			contentPanel.getChildren().add(authNode);
		}

		if ((contentType != null) && (contentType.isEmpty() == false)) {
			final Node hdrNode = createRow(Messages.getString("HTTP.content_type_header"), contentType);
			contentPanel.getChildren().add(hdrNode);
		}

		box.getChildren().addAll(label, contentPanel);

		// Insets order is top, right, bottom, left, so padding_left sets the label's bottom
		// margin.
		HBox.setMargin(label, new Insets(padding,0,padding_left,0));

		return box;
	}


}
