/*
 * Carries a dialog's code, title and message; only the message can change, starting empty.
 */
package app.views;

public final class DialogContent {

	public final int code;
	public final String title;
	public String message = "";

	public DialogContent(int code, String title) {
		this.code = code;
		this.title = title;
	}
}
