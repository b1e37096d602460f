package com.selnotix.kmss.web.taglib.editor;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Pieces of the HTML written by the editor tags.
 */
public class TagHelper {

	public static String script(String code) {
		return "<script type=\"text/javascript\">" + code + "</script>";
	}

	/**
	 * The script element loading ckeditor.js from the editor's base path.
	 */
	public static String createCKEditorIncJS(String basePath, String args) {
		String path = basePath == null ? "" : basePath;
		if (path.length() > 0 && !path.endsWith("/")) {
			path += "/";
		}
		return "<script type=\"text/javascript\" src=\"" + path + "ckeditor.js"
				+ (args == null ? "" : args) + "\"></script>";
	}

	/**
	 * The settings as a JavaScript object: texts quoted, numbers and booleans as they are, the
	 * event handlers under "on".
	 */
	public static String jsEncode(CKEditorConfig config) {
		StringBuilder js = new StringBuilder("{");
		for (Map.Entry<String, Object> entry : config.getValues().entrySet()) {
			appendKey(js, entry.getKey());
			Object value = entry.getValue();
			if (value instanceof Boolean || value instanceof Number) {
				js.append(value);
			} else {
				js.append('\'').append(value == null ? "" : StringEscapeUtils
						.escapeEcmaScript(value.toString())).append('\'');
			}
		}
		if (!config.getEvents().isEmpty()) {
			appendKey(js, "on");
			js.append('{');
			boolean first = true;
			for (Map.Entry<String, String> entry : config.getEvents().entrySet()) {
				if (!first) {
					js.append(',');
				}
				first = false;
				js.append(entry.getKey()).append(':').append(entry.getValue());
			}
			js.append('}');
		}
		return js.append('}').toString();
	}

	private static void appendKey(StringBuilder js, String key) {
		if (js.length() > 1) {
			js.append(',');
		}
		js.append(key).append(':');
	}
}
