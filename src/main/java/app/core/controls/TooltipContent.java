/*
 * Holds tooltip text (title, body and link, with setText and setSubText as aliases for the body
 * and link setters), a count of openers and the popup on screen. A 600 ms PauseTransition calls
 * hidePopup when it finishes, so starting it schedules a hide and stopping it cancels one.
 */
package app.core.controls;

import app.core.editor.MessagePopup;

import javafx.animation.PauseTransition;
import javafx.util.Duration;

public final class TooltipContent {
	private String title;
	private String body;
	private String link;
	private int openCount = 0;
	private MessagePopup popup;
	private final PauseTransition hideTimer = new PauseTransition(Duration.millis(600));

	public TooltipContent() {
		this.hideTimer.setOnFinished(e -> hidePopup());
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getBody() {
		return this.body;
	}

	public final void setBody(String body) {
		this.body = body;
	}

	public final void setText(String text) {
		setBody(text);
	}

	public final String getLink() {
		return this.link;
	}

	public final void setLink(String link) {
		this.link = link;
	}

	public final void setSubText(String text) {
		setLink(text);
	}

	public final int getOpenCount() {
		return this.openCount;
	}

	public final void incrementOpenCount() {
		this.openCount++;
	}

	public final void decrementOpenCount() {
		// Clamped, so extra decrements leave the count at 0.
		this.openCount = Math.max(0, this.openCount - 1);
	}

	public final void setPopup(MessagePopup popup) {
		this.popup = popup;
	}

	public final void hidePopup() {
		// Stopped first so an already scheduled hide does not run after this one; nulling the
		// popup makes a repeat call do nothing.
		this.hideTimer.stop();
		if (this.popup != null) {
			this.popup.hide();
			this.popup = null;
		}
	}

	public final void stopHideTimer() {
		this.hideTimer.stop();
	}

	public final void resetHideTimer() {
		this.hideTimer.jumpTo(Duration.ZERO);
	}

	public final void startHideTimer() {
		this.hideTimer.play();
	}
}
