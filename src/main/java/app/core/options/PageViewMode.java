/*
 * Enumerates three page view modes; the constants carry no data or behaviour.
 */
package app.core.options;

public enum PageViewMode {
	VIEW_FOR_PAGES_ONLY,
	VIEW_FOR_PAGES_AND_SPECIALS,
	VIEW_FOR_PAGES_AND_WILDCARD
}
