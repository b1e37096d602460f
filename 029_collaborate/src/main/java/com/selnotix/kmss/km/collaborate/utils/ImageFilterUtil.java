/*
 * Rewrites the src of each img tag in an HTML string whose address begins with "/", so that it
 * starts with the context path.
 */
package com.selnotix.kmss.km.collaborate.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 移动端图片处理：正文中以 "/" 开头的图片地址前补上应用上下文路径
 */
public class ImageFilterUtil {

	private static final Pattern IMG_SRC = Pattern.compile(
			"(<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?)(/[^\"'\\s>]*)",
			Pattern.CASE_INSENSITIVE);

	public static String replaceImgHtml(String html, String contextPath) {
		if (html == null || contextPath == null || contextPath.length() == 0) {
			return html;
		}
		Matcher m = IMG_SRC.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String src = m.group(2);
			// Addresses already under the context path are kept. With "/app", "/img/a.png" becomes
			// "/app/img/a.png" and "/app/x.png" stays as it is.
			if (!src.startsWith(contextPath + "/")) {
				src = contextPath + src;
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + src));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
