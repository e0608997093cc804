/*
 * An Action subclass that only sets the inherited collapsed flag when built.
 */
package app.core.actions;

public final class ElseBlockNode extends Action {

	public ElseBlockNode(boolean collapsed) {
		this.collapsed = collapsed;
	}
}
