/*
 * Shares one format with up to two decimals, so 2.50 prints as 2.5.
 */
package app.state;

import java.text.DecimalFormat;

public final class NumberFormats {
	public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.##");

	private NumberFormats() {
	}
}
