package app.markup;

import java.util.Hashtable;

/**
 * Headers and an optional text body, copied onto a request by MarkupParser.applyToRequest.
 */
public class RequestData {
	public Hashtable headers = new Hashtable();
	public String body;

	public String getHeader(String name) {
		return (String) headers.get(name);
	}

	public String getBodyText() {
		return body;
	}
}
