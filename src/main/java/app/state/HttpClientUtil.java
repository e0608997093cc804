/*
 * Wraps a shared HTTP client so callers can send GET, POST, PUT, PATCH and DELETE requests and get
 * the response body as a string. Every public method funnels into one private send. It builds the
 * request from an optional Authorization value, an optional Content-Type and the extra header
 * pairs passed in. No status code is checked, so any answer returns its body; only a failure to
 * make or finish the request returns the literal "error".
 */
package app.state;

import app.core.logging.Logger;
import app.core.model.ActionContext;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

public final class HttpClientUtil {

	/**
	 * Connect timeout is 5 seconds; send also gives each request its own 10 second timeout.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5))
			.followRedirects(HttpClient.Redirect.NORMAL).build();

	private HttpClientUtil() {
	}

	public static String get(String url) {
		return send("GET", url, null, null, null);
	}

	public static String get(String url, String auth, String contentType, ActionContext context) {
		return send("GET", url, auth, contentType, null);
	}

	public static String request(String url, String auth, String contentType, ActionContext context) {
		return get(url, auth, contentType, context);
	}

	public static String post(String url, String json) {
		// Sends the JSON as a POST body with Content-Type application/json and no Authorization
		// header.
		return send("POST", url, null, "application/json", json);
	}

	public static String postJson(String url, String json) {
		return post(url, json);
	}

	/**
	 * Extra headers come as name/value pairs; a pair with a blank name or a null value is skipped.
	 */
	public static String sendPost(String url, String auth, String contentType, String body, String header1, String value1, String header2,
			String value2, String header3, String value3, ActionContext context) {
		return send("POST", url, auth, contentType, body, header1, value1, header2, value2, header3, value3);
	}

	public static String sendPut(String url, String auth, String contentType, String body, String header1, String value1, String header2,
			String value2, String header3, String value3, ActionContext context) {
		return send("PUT", url, auth, contentType, body, header1, value1, header2, value2, header3, value3);
	}

	public static String sendPatch(String url, String auth, String contentType, String body, String header1, String value1, String header2,
			String value2, String header3, String value3) {
		return send("PATCH", url, auth, contentType, body, header1, value1, header2, value2, header3, value3);
	}

	public static String delete(String url, String auth, String contentType, String body, String header1, String value1, String header2,
			String value2, String header3, String value3) {
		return send("DELETE", url, auth, contentType, body, header1, value1, header2, value2, header3, value3);
	}

	/** Returns the response body, or "error" when the request could not be made. */
	private static String send(String method, String url, String auth, String contentType, String body, String... headers) {
		try {
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url.trim().replace(" ", "%20"))).timeout(Duration.ofSeconds(10)).method(method,
					body == null || body.isEmpty() ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
			if (auth != null && !auth.isBlank()) {
				request.header("Authorization", auth);
			}
			if (contentType != null && !contentType.isBlank()) {
				request.header("Content-Type", contentType);
			}
			// Walks the headers two at a time; with an odd count the last, unpaired name is
			// ignored, so five values give two pairs.
			for (int i = 0; i + 1 < headers.length; i += 2) {
				if (headers[i] != null && !headers[i].isBlank() && headers[i + 1] != null) {
					request.header(headers[i].trim(), headers[i + 1]);
				}
			}
			HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
			Logger.getInstance().info("HTTP", method + " " + url + " -> " + response.statusCode());
			// The body is returned whatever the status, so a 404 page comes back as ordinary text.
			return response.body();
		} catch (Exception e) {
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			Logger.getInstance().error("HTTP", method + " " + url + " failed: " + e);
			return "error";
		}
	}
}
