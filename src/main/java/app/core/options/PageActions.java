/*
 * Callback interface for page UI actions. Implementers supply four methods, and the default
 * methods are other names that forward to them. For example, setAspectRatio passes its value
 * unchanged to onNavigationWidthChanged.
 */
package app.core.options;

public interface PageActions {
	void showCreatePageDialog();

	void removeCurrentPage();

	void showPageMenu();

	void onNavigationWidthChanged(double width);

	default void newPageFolder() {
		showCreatePageDialog();
	}

	default void deletePage() {
		removeCurrentPage();
	}

	default void managePagesFolder() {
		showPageMenu();
	}

	default void setAspectRatio(double aspectRatio) {
		onNavigationWidthChanged(aspectRatio);
	}
}
