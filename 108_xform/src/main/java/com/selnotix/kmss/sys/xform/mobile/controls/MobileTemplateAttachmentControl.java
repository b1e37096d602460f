/*
 * Renders a template-attachment control for mobile. It writes an xform:templateAttachment tag
 * keyed by the control's id, followed by a c:import of the mobile attachment view page whose
 * parameters come from the tag and from the main form. parse builds this markup and then moves the
 * element's iterator to its end, past its child elements.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;

import java.util.Map;

import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "uploadTemplateAttachment")
public class MobileTemplateAttachmentControl implements ParseHandler {
	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception{
		JSPBuilder builder = context.newJSPBuilder();
		Map<String, Object> argus = context.getParams();
		doParse(elem.getTagNode(),builder,argus);
		// Runs after doParse; moving to the end skips over this element's children.
		elem.newParseIteratorAdapter().moveToEnd();
		return true;
	}

	private void doParse(TagNode tagNode, JSPBuilder builder,Map<String, Object> argus) throws ParserException {
		String fdKey = tagNode.getAttribute("id");
		String fdId = tagNode.getAttribute("fdModelId");
		String fdModelName = tagNode.getAttribute("fdModelName");
		builder.html(ParseUtils.buildControlWrapHTMLBegin(tagNode, getClass()));
		builder.beginTag("xform:templateAttachment ");
		builder.attr("fdKey", fdKey);
		builder.attr("fdModelName", fdModelName);
		builder.attr("fdTemplateId", fdId);
		builder.closeTag();
		builder.html("</xform:templateAttachment>");
		builder.beginTag("c:import");
		builder.attr("url", "/sys/attachment/mobile/import/view.jsp");
		builder.attr("charEncoding", "UTF-8").closeTag();
		builder.beginTag("c:param ").attr("name", "fdKey").attr("value",fdKey).endTag();
		builder.beginTag("c:param ").attr("name", "fdModelId").attr("value","${_xformMainForm.fdId}").endTag();
		builder.beginTag("c:param ").attr("name", "fdModelName").attr("value","${_xformMainForm.modelClass.name}").endTag();
		builder.beginTag("c:param ").attr("name", "formName").attr("value","_xformMainForm").endTag();
		// fdRequired passes the tag's required attribute through exactly as written.
		builder.beginTag("c:param").attr("name", "fdRequired").attr("value",tagNode.getAttribute("required")).endTag();
		builder.beginTag("c:param ").attr("name", "fdViewType").attr("value","simple").endTag();
		builder.endTag("c:import");
		builder.html(ParseUtils.buildControlWrapHTMLEnd());
	}
}
