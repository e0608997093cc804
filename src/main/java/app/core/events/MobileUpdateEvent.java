/*
 * Immutable event carrying the client connection given at construction, exposed through a getter.
 */
package app.core.events;

import app.core.connection.ClientConnection;

public final class MobileUpdateEvent {

	private final ClientConnection connection;

	public MobileUpdateEvent(ClientConnection connection) {
		this.connection = connection;
	}

	public ClientConnection getConnection() {
		return connection;
	}
}
