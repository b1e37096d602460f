/*
 * Runs the inherited page processing, then scales the page by adding a zoom style to its body tag.
 */
package com.selnotix.kmss.kms.multidoc.service.spring;

import com.selnotix.kmss.util.HtmlHandler;
import com.selnotix.kmss.util.StringUtil;

/**
 * 打印页转存为附件前的处理：在通用处理之外按给定比例缩放页面
 */
public class KmsMultidocHtmlHandler extends HtmlHandler {

	/**
	 * zoom 为缩放比例，如 "0.8" 或 "80%"；为空或格式不对时不缩放
	 */
	public String handlingHTMLAgainZoom(String page, String zoom) {
		String html = handlingHTMLAgain(page);
		if (StringUtil.isNull(html) || StringUtil.isNull(zoom)
				|| !zoom.trim().matches("\\d+(\\.\\d+)?%?")) {
			return html;
		}
		// Only the first <body tag, in any letter case, changes: zoom " 80% " turns <body
		// class="x"> into <body style="zoom:80%" class="x">. The pattern check keeps the inserted
		// text to digits, a dot and %.
		return html.replaceFirst("(?i)<body\\b",
				"<body style=\"zoom:" + zoom.trim() + "\"");
	}
}
