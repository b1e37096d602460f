/*
 * Replaces a bookinfo control with a JSP import of a mobile booking-info page, guarded so it
 * renders only when the request has an fdId parameter. parse calls doParse for every begin
 * element. A TagNode becomes a c:if and c:import block that passes the control id, the label and a
 * status expression as c:param values, and other nodes produce nothing.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;

@ParseAnnotation(acceptType = "bookinfo")
public class MobileCtripBookInfoControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		for (ParseElement e : elem) {
			Node node = e.getNode();
			if (e.isBegin()) {
				doParse(node, jsp);
			}
		}
		return true;
	}

	private void doParse(Node node, JSPBuilder jsp) {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			String label = tagNode.getAttribute("label");
			String fdId = tagNode.getAttribute("id");
			// The control id and label are escaped for single-quoted JSP param values.
			// The status param carries the right EL.
			String html = new StringBuilder("<c:if test='${param.fdId ne null}'><c:import url='/third/ctrip/xform/resource/mobile/thirdCtripXformBookInfoMobile.jsp' charEncoding='UTF-8'><c:param name='fdControlId' value='")
					.append(escapeAttr(fdId)).append("'></c:param>").append("<c:param name='label' value='").append(escapeAttr(label)).append("'></c:param>")
					.append("<c:param name=\"status\" value=\"").append(TagNodeUtils.getRightElHtml()).append("\"></c:param>")	
					.append("</c:import>").append("</c:if>").toString();
			// The block is written as raw HTML after a line break. The status value does not go
			// through escapeAttr, so the EL it carries stays active.
			jsp.html("\r\n").html(html);
		}
	}

	/**
	 * Backslashes are doubled first so that the backslashes added by later replacements are not
	 * doubled again. For example, O'Brien ${x} becomes O\'Brien \${x}. A null input returns null,
	 * which StringBuilder appends as the text "null".
	 */
	private static String escapeAttr(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("${", "\\${").replace("#{", "\\#{")
				.replace("<%", "<\\%").replace("%>", "%\\>");
	}

}
