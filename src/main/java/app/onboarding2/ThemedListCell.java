/*
 * Drop-down cell that shows a string over the active theme's background color and clears both text
 * and style for empty rows.
 */
package app.onboarding2;

import app.core.theme.ThemeManager;

import javafx.scene.control.ListCell;

final class ThemedListCell extends ListCell<String>
{
    @Override
    protected final void updateItem(final String item, final boolean empty)
    {
        super.updateItem(item, empty);

        // Cells are reused as the list scrolls, so an empty cell must drop the text and style left
        // from an earlier item.
        if (empty || item == null)
        {
            setText(null);
            setStyle(null);
        }
        else
        {
            setText(item.toString());
            setStyle("-fx-background-color: " + ThemeManager.getInstance().getActiveTheme().getBackgroundColor() + ";");
        }
    }
}
