package app.markup;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Receives the reply to an HTTP request; response is null when the request failed.
 */
public interface ResponseHandler {
	public void handleResponse(HttpResponse response, HttpRequest request, Object userData);
}
