/*
 * Holds one message that ends with exactly one added newline: "a" and "a\n" both become "a\n".
 */
package app.obvitec.client.events;

public final class OutgoingCommand {

	public final String message;

	public OutgoingCommand(String message) {
		this.message = message.endsWith("\n") ? message : message + "\n";
	}
}
