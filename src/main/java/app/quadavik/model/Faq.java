/*
 * Holds one FAQ entry's text, set once when it is built.
 */
package app.quadavik.model;

public final class Faq {
	private String text;
	
	public Faq(String text) {
		this.text = text;
	}

	public final String getText() { return text; }
}
