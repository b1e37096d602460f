/*
 * Turns an attachment control into a JSP c:import of the mobile attachment page, passing the
 * control's settings as c:param values. parse reads the context's params map once and, for every
 * div among the elements, copies the alignment and calls doParse. A non-empty dtableId entry in
 * that map marks the control as sitting inside a detail table. In that case the key is prefixed
 * and the field-name and row-index params are added.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.tags.Div;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "attachment")
public class MobileAttachmentControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		Map<String, Object> argus = context.getParams();
		String align = ParseUtils.getAlign(elem);
		for (ParseElement e : elem) {
			Node node = e.getNode();
			if (node instanceof Div) {
				ParseUtils.setAlign(e, align);
				doParse((Div) e.getNode(), builder, argus);
			}
		}
		return true;
	}

	private void doParse(Div divNode, JSPBuilder builder, Map<String, Object> argus) throws ParserException {
		// The entry is cast to String; when it is missing, the control is treated as outside any
		// detail table.
		String dTableId = (String) argus.get("dtableId");
		String fileType = divNode.getAttribute("enabledFileType");

		boolean isInDetail = StringUtil.isNotNull(dTableId);
		String fdFiledName = "";

		String fdKey = divNode.getAttribute("id");
		if (isInDetail) {
			// Inside a detail table the key gets the table id in front, so dtableId "t1" and id
			// "fd_a" give "t1.fd_a".
			fdKey = dTableId + "." + fdKey;
			fdFiledName = ParseUtils.getFieldName(divNode);
		}
		builder.html(ParseUtils.buildControlWrapHTMLBegin(divNode, getClass()));
		builder.beginTag("c:import");
		// The EL picks the page name at render time. With no _xformRight it gives edit for the add
		// and edit methods and view otherwise. With _xformRight set it gives edit only when that
		// value is edit.
		String jspViewInfo = "${empty _xformRight ? "
				+ "((_xformMainForm.method_GET == 'add' || _xformMainForm.method_GET == 'edit') ? 'edit' : 'view') : "
				+ "(_xformRight == 'edit' ? 'edit' : 'view')}";
		// The URL therefore resolves to /sys/attachment/mobile/import/edit.jsp or view.jsp.
		builder.attr("url", "/sys/attachment/mobile/import/" + jspViewInfo + ".jsp");
		builder.attr("charEncoding", "UTF-8").closeTag();
		builder.beginTag("c:param").attr("name", "formName").attr("value", "_xformMainForm").endTag();

		String align = divNode.getAttribute("mobileAlign");
		// The align param is written only when mobileAlign is set.
		if (StringUtil.isNotNull(align)) {
			builder.beginTag("c:param").attr("name", "align").attr("value", align).endTag();
		}

		builder.beginTag("c:param").attr("name", "fdKey").attr("value", fdKey).endTag();
		builder.beginTag("c:param").attr("name", "fdName").attr("value", ParseUtils.getFieldName(divNode))
				.endTag();
		builder.beginTag("c:param").attr("name", "fdRequired").attr("value", divNode.getAttribute("required"))
				.endTag();
		builder.beginTag("c:param").attr("name", "otherCanNotDelete")
				.attr("value", divNode.getAttribute("otherCanNotDelete")).endTag();
		builder.beginTag("c:param").attr("name", "allCanNotDelete")
				.attr("value", divNode.getAttribute("allCanNotDelete")).endTag();
		builder.beginTag("c:param").attr("name", "allCanNotDelete")
				.attr("value", divNode.getAttribute("allCanNotDelete")).endTag();
		builder.beginTag("c:param").attr("name", "fdInDetail").attr("value", isInDetail ? "true" : "false")
				.endTag();
		// fdFiledName is filled only inside a detail table, so this param appears only there.
		if (StringUtil.isNotNull(fdFiledName)) {
			builder.beginTag("c:param").attr("name", "fdFiledName").attr("value", fdFiledName).endTag();
		}
		builder.beginTag("c:param").attr("name", "fdViewType").attr("value", "simple").endTag();
		builder.beginTag("c:param").attr("name", "fdMulti").attr("value", divNode.getAttribute("fdMulti"))
				.endTag();
		builder.beginTag("c:param").attr("name", "label")
				.attr("value",
						new StringBuilder("${xform:subject('").append(divNode.getAttribute("id"))
								.append("','label')}").toString())
				.endTag();
		if (StringUtil.isNotNull(fileType)) {
			builder.beginTag("c:param").attr("name", "enabledFileType").attr("value", fileType).endTag();
		}
		if (isInDetail) {
			// The row index is written as the literal text !{index}, only for controls inside a
			// detail table.
			builder.beginTag("c:param").attr("name", "idx").attr("value",
					"!{index}").endTag();
		}
		builder.html("\r\n");
		// The orient param holds a JSP scriptlet, so it is appended as raw HTML, with its inner
		// quotes escaped inside the Java string.
		builder.html("<c:param name=\"orient\" value=\"<%= (String)TagUtils.getAttribute(request,\\\"orient\\\")%>\" />");
		builder.endTag("c:import");
		builder.html(ParseUtils.buildControlWrapHTMLEnd());
	}
}
