/*
 * Holds a pending AppleScript and runs it once more than 100 ms have passed since the instance was
 * created, blocking the caller in 10 ms sleeps until then.
 */
package app.apple.actions;

import app.core.dialogs.AlertHelper;
import app.state.DesktopUtils;

public final class Debouncer
{
  private long lastChange = System.currentTimeMillis();
  private String pending = "";

  public final void submit( String script )
  {
    this.pending = script;
    this.flush();
  }

  private void flush()
  {
    while ( !this.pending.isBlank() )
    {
      long now = System.currentTimeMillis();
      if ( now - this.lastChange > 100 )
      {
        AlertHelper.runAppleScript( this.pending );
        this.pending = "";
        return;
      }

      DesktopUtils.sleep( 10 );
    }
  }
}
