/*
 * Reacts to a chosen target path by moving either one flow or every flow in the TreePane's items
 * from the pane's current path through FlowRegistry, then notifying the pane of the change. Batch
 * moves also reload the pane first.
 */
package app.tree;

import app.dialogs.path.PathChosenListener;

// applies the chosen path to the given flow, or to every flow in the pane's items when none is given
final class MoveFlowListener implements PathChosenListener {
    private final Flow flow;
    private TreePane outer;

    MoveFlowListener(final TreePane outer, final Flow flow) {
        this.outer = outer;
        this.flow = flow;
    }

    @Override
    public final void onPathChosen(final String path) {
        String flowPath;
        // A null flow selects batch mode over the pane's items list.
        if (this.flow == null) {
            for (final Flow flow : this.outer.items) {
                // The flow's full path is currentPath + "/" + name with one leading slash removed.
                // For example, currentPath "" and name Intro give "Intro", while currentPath
                // "Docs" gives "Docs/Intro".
                if ((flowPath = new StringBuilder(String.valueOf(this.outer.currentPath)).append("/").append(flow.getName()).toString()).startsWith("/")) {
                    flowPath = flowPath.substring(1);
                }
                // A flow is moved only when its full path differs from the chosen path, ignoring
                // case; matching flows are left where they are.
                if (!flowPath.equalsIgnoreCase(path)) {
                    FlowRegistry.getInstance().moveFlow(flow, this.outer.currentPath, path);
                }
            }
            this.outer.reload();
        } else {
            if ((flowPath = new StringBuilder(String.valueOf(this.outer.currentPath)).append("/").append(this.flow.getName()).toString()).startsWith("/")) {
                flowPath = flowPath.substring(1);
            }
            if (!flowPath.equalsIgnoreCase(path)) {
                FlowRegistry.getInstance().moveFlow(this.flow, this.outer.currentPath, path);
            }
        }
        // Runs in both modes, after any moves; only batch mode reloads the pane first.
        this.outer.notifyChanged();
    }
}
