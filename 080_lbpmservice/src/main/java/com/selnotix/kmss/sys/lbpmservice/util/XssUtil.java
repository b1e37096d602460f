package com.selnotix.kmss.sys.lbpmservice.util;

import java.util.regex.Pattern;

/**
 * Cleans request values that are written back into pages.
 */
public abstract class XssUtil {

	private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>.*?</script\\s*>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern TAG = Pattern.compile("<[^>]*>");

	private static final Pattern JS_PROTOCOL = Pattern.compile("(java|vb)script\\s*:",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern EVENT_HANDLER = Pattern.compile("\\bon\\w+\\s*=",
			Pattern.CASE_INSENSITIVE);

	/**
	 * The value without script blocks, tags, script protocols, event handler attributes and the
	 * characters &lt; &gt; " ' `; null stays null.
	 */
	public static String stripXSS(String value) {
		if (value == null) {
			return null;
		}
		String rtn = SCRIPT.matcher(value).replaceAll("");
		rtn = TAG.matcher(rtn).replaceAll("");
		rtn = JS_PROTOCOL.matcher(rtn).replaceAll("");
		rtn = EVENT_HANDLER.matcher(rtn).replaceAll("");
		return rtn.replaceAll("[<>\"'`]", "");
	}
}
