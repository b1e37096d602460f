/*
 * Writes a placeholder div for a line-break control whose id starts with brcontrol-. It then calls
 * addEnter on the builder in every case.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;

import org.htmlparser.nodes.TagNode;

/*
 * 解析自定义换行控件
 */
@ParseAnnotation(acceptType="brcontrol")
public class MobileBrControl implements ParseHandler {
	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		TagNode tagNode = elem.getTagNode();
		String id = tagNode.getAttribute("id");

		// The element must carry an id attribute. Any other id writes no div but still reaches
		// addEnter.
		if (id.startsWith("brcontrol-")) {
			builder.html(new StringBuilder("<DIV id=").append(id).append(" fd_type=\"brcontrol\" > </DIV>").toString());
		}
		builder.addEnter();
		return true;
	}
}
