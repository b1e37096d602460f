package com.selnotix.kmss.web.action;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A redirect to a path, with request parameters added by addParameter; getPath returns the path
 * with the encoded parameters appended.
 */
public class ActionRedirect extends ActionForward {

	private static final long serialVersionUID = 5512089623147L;

	protected Map<String, String[]> parameterValues = new LinkedHashMap<String, String[]>();

	public ActionRedirect() {
		this((String) null);
	}

	public ActionRedirect(String path) {
		super(path, true);
	}

	/**
	 * Redirects to the path of the given forward; its name is not taken, so the path is used.
	 */
	public ActionRedirect(ActionForward forward) {
		this(forward == null ? null : forward.getPath());
	}

	public void addParameter(String name, Object value) {
		String text = value == null ? "" : value.toString();
		String[] old = parameterValues.get(name);
		if (old == null) {
			parameterValues.put(name, new String[] { text });
		} else {
			String[] values = new String[old.length + 1];
			System.arraycopy(old, 0, values, 0, old.length);
			values[old.length] = text;
			parameterValues.put(name, values);
		}
	}

	@Override
	public String getPath() {
		String path = super.getPath();
		if (path == null || parameterValues.isEmpty()) {
			return path;
		}
		StringBuilder url = new StringBuilder(path);
		char sep = path.indexOf('?') > -1 ? '&' : '?';
		for (Map.Entry<String, String[]> entry : parameterValues.entrySet()) {
			for (String value : entry.getValue()) {
				url.append(sep).append(encode(entry.getKey())).append('=')
						.append(encode(value));
				sep = '&';
			}
		}
		return url.toString();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
