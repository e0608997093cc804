/*
 * Info panel showing the flow-templates title and explanation in the controls-pane layout.
 */
package app.gui.flows;

import app.gui.pages.ControlsPane;

public final class FlowTemplatesInfoPane extends ControlsPane {

	public FlowTemplatesInfoPane() {
		super("MainStage.sub_title_flows_info", "FlowTemplatesPane.explain_text");
	}
}
