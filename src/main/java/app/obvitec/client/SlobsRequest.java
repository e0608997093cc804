/*
 * Formats one JSON-RPC 2.0 request line. For example, id 2, getScenes and ScenesService give
 * {"jsonrpc":"2.0","id":2,"method":"getScenes","params":{"resource":"ScenesService"}} plus a
 * newline, though org.json may order the keys differently.
 */
package app.obvitec.client;

import org.json.JSONObject;

public final class SlobsRequest {
	private final int id;
	private final String method;
	private final String resource;

	public SlobsRequest(int id, String method, String resource) {
		this.id = id;
		this.method = method;
		this.resource = resource;
	}

	@Override
	public String toString() {
		JSONObject params = new JSONObject().put("resource", resource);
		return new JSONObject().put("jsonrpc", "2.0").put("id", id).put("method", method).put("params", params) + "\n";
	}
}
