/*
 * Styles each row from the owning TreePane's items list on every updateItem call: rows holding a
 * listed flow get a translucent white background, and all other rows get an empty style.
 */
package app.tree;


import javafx.scene.control.TableRow;

// highlights rows whose flow is among the pane's items
final class FlowHighlightRow extends TableRow<Flow> {
	private TreePane outer;

	FlowHighlightRow(TreePane outer) {
		this.outer = outer;
	}

	@Override
	// 当行数据在表格中发生变化时动态更新
	protected final void updateItem(Flow item, boolean empty) {
		super.updateItem(item, empty);
		if (item == null) {
			// Rows are reused for different flows, so the style must be cleared explicitly or an
			// old highlight would stay on an empty or unrelated row.
			this.setStyle("");
		} else if (this.outer.items.contains(item)) {
			setStyle("-fx-background-color: #ffffff44;");
		} else {
			setStyle("");
		}
	}
}
