/*
 * Toolbar action that collapses every descendant of the picker's tree root by calling the owning
 * selector's recursive setter with false.
 */
package app.core.folderpicker;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CollapseAllAction implements EventHandler<ActionEvent>
{
    private PageSelector owner;

    CollapseAllAction(PageSelector cl)
    {
        this.owner = cl;
    }

    @Override
    public final void handle(ActionEvent event)
    {
        this.owner.setExpandedRecursive(this.owner.pageTree.getRoot(), false);
    }
}
