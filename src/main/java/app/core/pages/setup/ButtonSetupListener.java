/*
 * Callback that receives the Theme chosen when the setup window's create action succeeds.
 */
package app.core.pages.setup;

import app.buttontheme.Theme;

public interface ButtonSetupListener {
	public void onButtonSetupDone (Theme buttonPreset); 
}
