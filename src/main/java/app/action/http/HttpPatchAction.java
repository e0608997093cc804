/*
 * Holds the settings of an HTTP PATCH request (URL, authorization and content-type headers, body,
 * and up to three named custom headers) and sends the request through HttpClientUtil.sendPatch
 * when executed. Setters or loadFromJson fill the fields as templates, and execute resolves them
 * with StateManager.replaceVariables for each run, so the stored text never changes. toJson and
 * loadFromJson use the same key names, so a saved object reloads into the same fields. createView
 * and the color getters both read color lookup index 3.
 */
package app.action.http;

import app.core.model.ActionContext;
import app.core.dialogs2.DynamicTextPanel;
import app.core.actions.Action;
import app.core.view.RendererFactory;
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

public final class HttpPatchAction extends Action {
   /**
    * Codes 0, 1, 4 and 5, added once by the static block at the end of the class; a HashSet keeps
    * no order, so only membership means anything.
    */
   public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
   /**
    * The only field with a default: the empty string gives getSummary and the URL row in
    * createView some text before any setter runs. Every other field starts null.
    */
   private String postUrl = "";
   private String headerAuth;
   private String contentType;
   private String data;
   private String customHeaderDesc1;
   private String customHeaderDesc2;
   private String customHeaderDesc3;
   private String customHeaderValue1;
   private String customHeaderValue2;
   private String customHeaderValue3;

   /**
    * Tags each new instance with link_ref set to http_patch through the inherited setProperty.
    */
   public HttpPatchAction() {
      this.setProperty("link_ref", (Object)"http_patch");
   }

   /**
    * Resolves variables in all ten strings against this context, then passes them in the order
    * URL, auth, content type, body, and each custom header's description before its value. The
    * context is used only for that substitution here.
    */
   @Override
   public final void execute(ActionContext context) {
      HttpClientUtil.sendPatch(StateManager.replaceVariables(this.postUrl, context), StateManager.replaceVariables(this.headerAuth, context), StateManager.replaceVariables(this.contentType, context), StateManager.replaceVariables(this.data, context), StateManager.replaceVariables(this.customHeaderDesc1, context), StateManager.replaceVariables(this.customHeaderValue1, context), StateManager.replaceVariables(this.customHeaderDesc2, context), StateManager.replaceVariables(this.customHeaderValue2, context), StateManager.replaceVariables(this.customHeaderDesc3, context), StateManager.replaceVariables(this.customHeaderValue3, context));
   }

   /**
    * toJson writes this same text under KEY_TYPE, so the two must change together.
    */
   @Override
   public final String getActionType() {
      return "HTTP_PATCH_ACTION";
   }

   /**
    * Like every setter here, this stores raw text with variables unresolved; only execute resolves
    * them.
    */
   public final void setPostUrl(String postUrl) {
      this.postUrl = postUrl;
   }

   public final void setHeaderAuth(String headerAuth) {
      this.headerAuth = headerAuth;
   }

   public final void setContentType(String contentType) {
      this.contentType = contentType;
   }

   public final void setData(String data) {
      this.data = data;
   }

   public final void setCustomHeaderDesc1(String customHeaderDesc1) {
      this.customHeaderDesc1 = customHeaderDesc1;
   }

   public final void setCustomHeaderDesc2(String customHeaderDesc2) {
      this.customHeaderDesc2 = customHeaderDesc2;
   }

   public final void setCustomHeaderDesc3(String customHeaderDesc3) {
      this.customHeaderDesc3 = customHeaderDesc3;
   }

   public final void setCustomHeaderValue1(String customHeaderValue1) {
      this.customHeaderValue1 = customHeaderValue1;
   }

   public final void setCustomHeaderValue2(String customHeaderValue2) {
      this.customHeaderValue2 = customHeaderValue2;
   }

   public final void setCustomHeaderValue3(String customHeaderValue3) {
      this.customHeaderValue3 = customHeaderValue3;
   }

   @Override
   public final String toJsonString() {
      return this.toJson().toString();
   }

   /**
    * org.json drops a key whose value is put as null, so unset fields are absent from the output,
    * and loadFromJson then leaves those fields as they were. kIEn carries the inherited active
    * flag.
    */
   @Override
   public final JSONObject toJson() {
      JSONObject object = new JSONObject();
      object.put("KEY_TYPE", "HTTP_PATCH_ACTION");
      object.put("kIEn", this.isActive());
      object.put("POST_URL", this.postUrl);
      object.put("HEADER_AUTH", this.headerAuth);
      object.put("HEADER_CONTENT_TYPE", this.contentType);
      object.put("DATA", this.data);
      object.put("CUSTOM_HEADER_DESC_ONE", this.customHeaderDesc1);
      object.put("CUSTOM_HEADER_DESC_TWO", this.customHeaderDesc2);
      object.put("CUSTOM_HEADER_DESC_THREE", this.customHeaderDesc3);
      object.put("CUSTOM_HEADER_VALUE_ONE", this.customHeaderValue1);
      object.put("CUSTOM_HEADER_VALUE_TWO", this.customHeaderValue2);
      object.put("CUSTOM_HEADER_VALUE_THREE", this.customHeaderValue3);
      return object;
   }

   @Override
   public final void loadFromJson(String json) {
      // A missing key leaves its field untouched, so a partial object updates only what it names.
      // getString throws if a present value is not a string, after the earlier fields have already
      // been assigned.
      JSONObject object = new JSONObject(json);
      if (object.has("POST_URL")) {
         this.postUrl = object.getString("POST_URL");
      }

      if (object.has("HEADER_AUTH")) {
         this.headerAuth = object.getString("HEADER_AUTH");
      }

      if (object.has("HEADER_CONTENT_TYPE")) {
         this.contentType = object.getString("HEADER_CONTENT_TYPE");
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

      // optBoolean falls back to true when the value is not a boolean or the text true or false.
      if (object.has("kIEn")) {
         this.setActive(object.optBoolean("kIEn", true));
      }

   }

   /**
    * Example: with postUrl "/items" this returns "[HTTP Patch] /items".
    */
   @Override
   public final String getDisplayText() {
      return "[" + this.getTypeName() + "] " + this.getSummary();
   }

   @Override
   public final String getTypeName() {
      return "HTTP Patch";
   }

   @Override
   public final String getSummary() {
      return this.postUrl;
   }

   @Override
   public final Color getBackgroundColor() {
      return RendererFactory.ColorLookup.backgroundColor(3);
   }

   @Override
   public final Color getTextColor() {
      return RendererFactory.ColorLookup.textColor(3);
   }

   /**
    * No field is checked, so even an empty URL counts as valid.
    */
   @Override
   public final boolean isValid() {
      return true;
   }

   /**
    * The label has a fixed width of 200 so that values in stacked rows line up.
    */
   private static Node createRow(String label, String value) {
      DynamicTextPanel panel;
      (panel = new DynamicTextPanel()).addLabel(label, 200);
      panel.addText(value);
      return panel.getBox();
   }

   /**
    * Only marginTop and marginBottom shape the layout, and they apply to the tag alone; the row
    * column has its own padding of 2 above and 10 below.
    */
   @Override
   public final Pane createView(int index, int marginTop, int marginBottom, int width, int height) {
      String background = ColorUtil.toHex(RendererFactory.ColorLookup.backgroundColor(3));
      ColorUtil.toHex(RendererFactory.ColorLookup.textColor(3));
      HBox box = new HBox(0.0D);
      Label typeLabel = new Label(this.getTypeName());
      typeLabel.setStyle("-fx-background-color: " + background + ";-fx-background-radius: 10 0 0 10;" + "-fx-padding: 0 20 0 20;-fx-text-fill: #ffffff;");
      VBox rows = new VBox();
      rows.setPadding(new Insets(2.0D, 0.0D, 10.0D, 0.0D));
      // The URL row is always added, even when empty, and the body in data is never shown.
      rows.getChildren().add(createRow(Messages.getString("HttpPatchAction.Label_http_patch"), this.postUrl));
      // Optional rows appear only for non-null, non-empty values. For custom headers, only the
      // value is tested.
      if(this.headerAuth != null && !this.headerAuth.isEmpty()) {
         rows.getChildren().add(createRow(Messages.getString("HTTP.authorization_header"), this.headerAuth));
      }

      if(this.contentType != null && !this.contentType.isEmpty()) {
         rows.getChildren().add(createRow(Messages.getString("HTTP.content_type_header"), this.contentType));
      }

      if(this.customHeaderValue1 != null && !this.customHeaderValue1.isEmpty()) {
         rows.getChildren().add(createRow(this.customHeaderDesc1 + ":", this.customHeaderValue1));
      }

      if(this.customHeaderValue2 != null && !this.customHeaderValue2.isEmpty()) {
         rows.getChildren().add(createRow(this.customHeaderDesc2 + ":", this.customHeaderValue2));
      }

      if(this.customHeaderValue3 != null && !this.customHeaderValue3.isEmpty()) {
         rows.getChildren().add(createRow(this.customHeaderDesc3 + ":", this.customHeaderValue3));
      }

      box.getChildren().addAll(new Node[]{typeLabel, rows});
      HBox.setMargin(typeLabel, new Insets((double)marginTop, 0.0D, (double)marginBottom, 0.0D));
      return box;
   }

   static {
      IS_ALLOWED_IN.add(Integer.valueOf(0));
      IS_ALLOWED_IN.add(Integer.valueOf(1));
      IS_ALLOWED_IN.add(Integer.valueOf(5));
      IS_ALLOWED_IN.add(Integer.valueOf(4));
   }
}
