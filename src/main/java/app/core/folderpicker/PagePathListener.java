/*
 * Callback through which the picker reports the chosen page's path.
 */
package app.core.folderpicker;

public interface PagePathListener
{
    void onPagePathSelected(String pagePath);
}
