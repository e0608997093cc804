/*
 * Callback that receives one string result through onResult.
 */
package app.state;

public interface ResultCallback {

void onResult( String result );

}
