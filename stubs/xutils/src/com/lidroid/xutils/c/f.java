// Stand-in for the xUtils HTTP request parameters used by the app; written from the app's calls.
package com.lidroid.xutils.c;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Request headers and form fields, kept in the order they were added. */
public class f {
	private final List<Map.Entry<String, String>> headers = new ArrayList<>();
	private final List<Map.Entry<String, String>> fields = new ArrayList<>();

	/** Adds a request header. */
	public void a(String name, String value) {
		// No query-string or file parameters, unlike xUtils's RequestParams.
		headers.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
	}

	/** Adds a form field (sent in the body of POST and PUT requests). */
	public void b(String name, String value) {
		fields.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
	}

	public List<Map.Entry<String, String>> getHeaders() {
		return Collections.unmodifiableList(headers);
	}

	public List<Map.Entry<String, String>> getFormFields() {
		return Collections.unmodifiableList(fields);
	}
}
