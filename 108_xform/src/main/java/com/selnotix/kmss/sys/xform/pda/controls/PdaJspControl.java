/*
 * Writes designer-supplied JSP for a "jsp" element into the page, or skips the element entirely.
 * The JSP text comes from the value attribute of each input inside, is HTML-unescaped, and is
 * appended with a line break.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;

@ParseAnnotation(acceptType = "jsp")
public class PdaJspControl implements ParseHandler {
	/**
	 * Read once per instance, and enabled only by the exact value "true".
	 */
	private final boolean isEnable = "true".equals(ResourceUtil
			.getKmssConfigString("sys.xform.pda.jsp"));

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		TagNode node = elem.getTagNode();
		String mobileView = node.getAttribute("mobileView");
		// Because && binds tighter than ||, "enable" always writes the JSP. "default" or an empty
		// value writes it only when the config switch is on. Any other value skips the element.
		// Both branches report the element as handled.
		if (("default".equalsIgnoreCase(mobileView)
				|| StringUtil.isNull(mobileView)) && isEnable
				|| "enable".equalsIgnoreCase(mobileView)) {
			JSPBuilder builder = context.newJSPBuilder();
			ParseIterator iter = elem.newParseIterator();
			while (iter.hasNext()) {
				ParseElement e = iter.nextNode();
				if (e.getNode() instanceof InputTag) {
					InputTag jspNode = (InputTag) e.getNode();
					String jspStr = StringEscapeUtils.unescapeHtml(jspNode
							.getAttribute("value"));
					if (StringUtil.isNotNull(jspStr)) {
						builder.html(jspStr).addEnter();
					}
				}
			}
			return true;
		}else{
			elem.skipThisNode();
			return true;
		}
	}

}
