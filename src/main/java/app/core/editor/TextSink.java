/*
 * One-method string callback, usable as a lambda.
 */
package app.core.editor;

public interface TextSink {
	void accept(String s);
}
