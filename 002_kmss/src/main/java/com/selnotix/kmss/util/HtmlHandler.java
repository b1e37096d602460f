package com.selnotix.kmss.util;

/**
 * Makes a page fetched from the server fit to be kept as a static copy: scripts, event
 * attributes and elements marked as not to print are taken out.
 */
public class HtmlHandler {

	public String handlingHTMLAgain(String page) {
		if (StringUtil.isNull(page)) {
			return page;
		}
		String html = page.replaceAll("(?is)<script\\b[^>]*>.*?</script\\s*>", "");
		html = html.replaceAll("(?is)<noscript\\b[^>]*>.*?</noscript\\s*>", "");
		html = html.replaceAll("(?i)\\s+on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*')", "");
		html = html.replaceAll("(?is)<(div|span|input|button|a)\\b[^>]*\\bclass\\s*=\\s*\"[^\"]*\\bnoprint\\b[^\"]*\"[^>]*>.*?</\\1\\s*>", "");
		return html;
	}
}
