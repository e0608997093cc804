/*
 * Applies edits from the page options panel to the host's current page. Most handlers return while
 * the host is loading, so filling the panel from a page does not write it back. They then change
 * the page model, save it, send an update through the connection manager, refresh the host and
 * often notify the page manager. Grid size is capped at 110 cells, and several settings show an
 * upgrade dialog.
 */
package app.editor.grid;

import app.base.MainStage;
import app.core.dialogs2.AppPaths;
import app.core.editor.NumberSpinner;
import app.core.options.OptionsCallback;
import app.core.options.PageManager;
import app.core.usb.UpdateTask;
import app.core.connection.ConnectionManager;
import app.core.utilities.Pref;
import app.popup.PopupWindow;
import app.frames.Messages;
import app.state.ColorUtil;
import app.state.DesktopUtils;
import app.state.EventBusHolder;
import app.views.DialogContent;
import app.views.DialogHelper;
import app.views.PageView;
import app.views.PageViewFactory;
import app.views.events.PageChangedEvent;
import app.views.factory.DialogFactory;

import java.io.File;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Window;

import org.json.JSONObject;

/**
 * Handles every page-options action triggered from the settings panel:
 * grid sizing, page background, navigation link, alignment and linking.
 */
final class PageSettingsHandler implements OptionsCallback {

    PageSettingsHandler(PageSettingsHost owner) {
        this.owner = owner;
    }

    @Override
    public final void resizePanel(int height) {
        // Every open PopupWindow gets the requested height; other windows are left alone.
        for (Window window : Window.getWindows()) {
            if (window instanceof PopupWindow) window.setHeight(height);
        }
    }

    @Override
    public final void onStretchChanged(boolean flag) {
        if (!owner.isLoading()) {
            owner.page.setStretched(flag);

            // Stretched and centered exclude each other: turning stretch on clears centering
            // before the page is saved.
            if (flag) owner.page.setCentered(false);

            owner.page.save();

            ConnectionManager.getInstance().sendPageUpdate(owner.page.getPath());
            owner.refresh(false);
            PageManager.getInstance().notifyPagesChanged();
        }
    }

    @Override
    public final void onCenterChanged(boolean flag) {
        if (!owner.isLoading()) {
            owner.page.setCentered(flag);

            // Mirror of the stretch rule: turning centering on clears stretching.
            if (flag) owner.page.setStretched(false);

            owner.page.save();

            ConnectionManager.getInstance().sendPageUpdate(owner.page.getPath());
            owner.refresh(false);
            PageManager.getInstance().notifyPagesChanged();

        }
    }

    @Override
    public final void onZoomChanged(int zoom) {
        // Zoom only changes the editor view; nothing is saved or sent.
        owner.pageEditor.setZoom(zoom);
    }

    @Override
    public final void onPageViewSelected(String selectedPage, VBox box, ScrollPane scrollPane) {
        if (!owner.isLoading()) {

            // A null view from the factory empties the box and resets the page's GU id to -1 and
            // its GU data to an empty string.
            PageView pageView = PageViewFactory.create(selectedPage);
            owner.setPageView(pageView);
            if (pageView != null) {
                pageView.initialize();
                pageView.show(box, 2, MainStage.instance);
                // The page keeps the view's GU id, so the JSON built below carries it.
                owner.page.setGuId(pageView.getGuId());

                if (scrollPane.isVisible()) {
                    DialogHelper.show(2, pageView.getInfoContent(), false, false);
                }

            } else {
                box.getChildren().clear();
                owner.page.setGuId(-1);
                owner.page.setGuData("");
            }

            EventBusHolder.getBus().post(new PageChangedEvent(2));
            owner.refresh(false);
            if (!owner.isLoading())
                owner.page.save();

            // broadcast changes to GU
            UpdateTask tWorker;
            (tWorker = new UpdateTask(null)).setPagePath(owner.page.getPath());

            // The message type is updatePageGU and btnX and btnY are -1. Title, guid and gudata
            // are read from the page after the changes above.
            JSONObject data;
            (data = new JSONObject()).put("type", "updatePageGU");
            data.put("btnX", -1);
            data.put("btnY", -1);
            data.put("pageTitle", owner.page.getTitle());
            data.put("guid", owner.page.getGuId());
            data.put("gudata", owner.page.getGuData());
            tWorker.setData(data);
            tWorker.start();

        }
    }

    @Override
    public final void onRowsChanged(int oldValue, int newValue, NumberSpinner columns, NumberSpinner rows) {
        if (owner.isLoading()) return;

        // any grid other than the default one needs the pro version
        if ((int) columns.getValue() != 4 || newValue != 2) {
            // Only 2 rows with 4 columns avoids this notice. Its result is not checked, so the
            // code below still runs.
            DialogContent content;
            (content = DialogFactory.create(802)).message =
                    Messages.get("ProUpgrade.msg_change_grid_size_needs_pro");
            DialogHelper.show(3, content, false, false);
        }

        // Cells are rows times the current column count. For example, 4 columns and 28 rows give
        // 112, which is over 110, so the spinner goes back to the old row count and nothing is
        // saved.
        int newCells = newValue * (int) columns.getValue();
        int oldCells = oldValue * (int) columns.getValue();

        if (newCells > 110) {
            rows.setValue((double) oldValue);
            return;
        }

        // New rows are stored only when the old grid was also within the cap.
        if (oldCells <= 110) {
            owner.page.setRows(newValue);
            owner.page.save();
            owner.refresh(false);
            ConnectionManager.getInstance().sendPageUpdate(owner.page.getPath());
            PageManager.getInstance().notifyPagesChanged();
        }
    }

    @Override
    public final void onColumnsChanged(int oldValue, int newValue, NumberSpinner columns, NumberSpinner rows) {
        if (owner.isLoading()) return;

        // any grid other than the default one needs the pro version
        if ((int) rows.getValue() != 2 || newValue != 4) {
            DialogContent content;
            (content = DialogFactory.create(802)).message =
                    Messages.get("ProUpgrade.msg_change_grid_size_needs_pro");
            DialogHelper.show(3, content, false, false);
        }

        // Same cap with the row count fixed: 2 rows and 56 columns give 112 cells, so the column
        // spinner reverts.
        int newCells = newValue * (int) rows.getValue();
        int oldCells = oldValue * (int) rows.getValue();

        if (newCells > 110) {
            columns.setValue((double) oldValue);
            return;
        }

        if (oldCells <= 110) {
            owner.page.setColumns(newValue);
            owner.page.save();
            owner.refresh(false);
            ConnectionManager.getInstance().sendPageUpdate(owner.page.getPath());
        }
    }

    @Override
    public final void onScaleChanged(int value, NumberSpinner scale) {
        if (owner.isLoading()) return;

        // The spinner's integer value is divided by its scale, e.g. 15 with a scale of 10 gives a
        // spacing of 1.5.
        double val = value / scale.getScale();
        owner.page.setSpacing(val);
        owner.page.save();

        ConnectionManager.getInstance().sendPageUpdate(owner.page.getPath());

        owner.refresh(false);
        PageManager.getInstance().notifyPagesChanged();
    }

    @Override
    public final void onSpacingChanged(int value) {
        if (owner.isLoading()) return;

        // The value passed to this spacing callback is stored as the page's border width.
        owner.page.setBorderWidth(value);
        owner.page.save();
        ConnectionManager.getInstance().sendPageUpdate(owner.page.getPath());

        owner.refresh(false);
        PageManager.getInstance().notifyPagesChanged();
    }

    @Override
    public final void onBackgroundImageRemoved() {

        String imageFolder;
        // The file is deleted only when its path contains the images directory and is more than
        // three characters longer than it. With a 26-character directory path, the image path
        // needs at least 30 characters. Other images are only unlinked from the page.
        if (owner.page.getBackgroundImage().contains((imageFolder = AppPaths.imagesDirectory()))) {
            if (owner.page.getBackgroundImage().length() > imageFolder.length() + 3) {
                File image;
                if ((image = new File(owner.page.getBackgroundImage())).exists())
                    image.delete();
            }
        }

        owner.page.setBackgroundImage("");
        owner.page.save();

        ConnectionManager.getInstance().sendPage(owner.page);

        owner.refresh(false);
    }

    @Override
    public final void onBackgroundImageSelected(File file) {

        // save current path
        Pref.getInstance().setLastImageFolder(file.getParent());

        // The parent folder goes to preferences first; then the host applies the absolute path and
        // the whole page is sent.
        owner.setBackgroundImage(file.getAbsolutePath());
        ConnectionManager.getInstance().sendPage(owner.page);

        owner.refresh(false);
    }

    @Override
    public final void onBackgroundColorChanged(Color oldColor) {
        if (!owner.isLoading()) {
            DialogContent content;
            (content = DialogFactory.create(807)).message =
                    Messages.get("ProUpgrade.msg_page_background_color_needs_pro");
            int result;
            // The color is stored only when the upgrade dialog returns RESULT_OK, and the value
            // stored is the one passed in, converted to hex.
            if ((result = DialogHelper.show(2, content, false, false)) == DialogHelper.RESULT_OK) {
                owner.page.setBackgroundColor(ColorUtil.toHex(oldColor));

                owner.page.save();
                owner.refresh(false);
                ConnectionManager.getInstance().sendPageUpdate(owner.page.getPath());
            }
        }
    }

    @Override
    public final void onNavigationTargetChanged(String pageName, ComboBox<String> comboBox) {
        if (owner.isLoading()) return;

        boolean ok;
        // Nothing happens when the page rejects the target. On success the page is saved and
        // refreshed in the manager, then fetched again, so the panel and editor receive the
        // manager's instance.
        if (ok = owner.page.setNavigationTarget(pageName)) {
            owner.page.save();

            PageManager.getInstance().refreshPage(owner.page.getPath());

            owner.page = PageManager.getInstance().getPage(owner.page.getPath());

            // update the page options
            if (owner.optionsPanel != null)
                owner.optionsPanel.setPage(owner.page);

            // update the WYSIWYG
            if (owner.pageEditor != null)
                owner.pageEditor.setPage(owner.page);

            // fall back to no page navigation when the update is not accepted
            boolean hidePageNav;
            // When updatePage returns false, the combo box is set to the "none" navigation entry.
            if (!(hidePageNav = PageManager.getInstance().updatePage(owner.page)))
                comboBox.setValue(Messages.get("MainStage.page_navigation_none"));

        }
    }

    @Override
    public final void onPinnedChanged(boolean status) {
        // Pinning has no loading check, and the manager is told before the page model is changed
        // and saved.
        if (status) PageManager.getInstance().pinPage(owner.page.getPath());
        else PageManager.getInstance().unpinPage(owner.page.getPath());

        owner.page.setPinned(status);
        owner.page.save();
    }

    @Override
    public final void onLabelChanged(String oldTitle) {
        if (owner.isLoading()) return;

        // The label is set to the passed value and the manager is updated before the page is
        // saved.
        owner.page.setLabel(oldTitle);
        PageManager.getInstance().updatePage(owner.page);
        owner.page.save();
    }

    @Override
    public final void onPageNameChanged(String oldTitle, String newTitle) {
        // only a label that is empty or still equals the old name follows the new one
        if (oldTitle.equalsIgnoreCase(newTitle)) return;

        if (DesktopUtils.isBlank(oldTitle))
            return;

        // The label follows only when it is empty or equals the old name without case, e.g.
        // renaming Home to Main turns the label home into Main but leaves the label Lights.
        if (oldTitle.equalsIgnoreCase(owner.page.getLabel())
                || owner.page.getLabel().isEmpty()) {

            if (owner.isLoading()) return;

            owner.page.setLabel(newTitle);
            PageManager.getInstance().updatePage(owner.page);
            owner.page.save();
        }
    }

    private PageSettingsHost owner;

}
