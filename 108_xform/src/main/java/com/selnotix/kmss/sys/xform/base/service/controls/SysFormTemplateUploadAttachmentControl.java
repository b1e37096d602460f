/*
 * Emits the JSP for a template attachment control: an xform:templateAttachment tag plus an import
 * of the attachment view page, bound to the main form bean, inside the control wrapper. parse
 * claims uploadTemplateAttachment nodes and passes them on with this object as the FilterAction.
 * All output comes from start, while filter and end add nothing, and parseDetailsTable never
 * claims a node.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysFormTemplateUploadAttachmentControl implements
		ISysFormTemplateControl, FilterAction,
		ISysFormTemplateDetailsTableControl {

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		// 附件无明细表解析
		return false;
	}

	@Override
	public void start(Node node, StringBuilder jsp)
			throws ParserException {
		// The cast is unchecked, so a node that is not a TagNode throws ClassCastException here.
		TagNode tagNode = (TagNode) node;
		String fdKey = tagNode.getAttribute("id");

		// The design attribute fdModelId is written out as fdTemplateId, while the import's
		// fdModelId comes from the main form at runtime.
		String fdId = tagNode.getAttribute("fdModelId");
		String fdModelName = tagNode.getAttribute("fdModelName");

		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
				TagNodeUtils.buildControlWrapHTMLBegin(fdKey,
						"xform_relation_uploadAttachment", "attachment"));
		jsp.append("\r\n");

		jsp.append("<xform:templateAttachment ");
		TagNodeUtils.setAttribute(jsp, "fdKey", fdKey);
		TagNodeUtils.setAttribute(jsp, "fdModelName", fdModelName);
		TagNodeUtils.setAttribute(jsp, "fdTemplateId", fdId);
		jsp.append(">");
		jsp.append("</xform:templateAttachment>");
		jsp.append("\r\n");

		// The imported view page receives fdKey from the design id, the model id and class name
		// through EL on _xformMainForm, and a fixed attachment type of byte.
		jsp
				.append("<c:import url=\"/sys/attachment/sys_att_main/sysAttMain_view.jsp\">");
		// fdKey is appended into the param value as-is, without escaping.
		jsp.append("\r\n").append("\t").append("<c:param name=\"fdKey\" value=\"").append(fdKey).append("\" />");
		jsp.append("\r\n").append("\t").append("<c:param name=\"fdModelId\" value=\"${_xformMainForm.fdId}\" />");
		jsp.append("\r\n").append("\t").append(
				"<c:param name=\"fdModelName\" value=\"${_xformMainForm.modelClass.name}\" />");
		jsp.append("\r\n").append("\t").append("<c:param name=\"formBeanName\" value=\"_xformMainForm\" />");
		jsp.append("\r\n").append("\t").append("<c:param name=\"fdAttType\" value=\"byte\" />");
		jsp.append("\r\n").append("</c:import>").append("\r\n");
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());

	}

	@Override
	public void filter(Node node, StringBuilder jsp)
			throws ParserException {

	}

	@Override
	public void end(Node node, StringBuilder jsp)
			throws ParserException {

	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("uploadTemplateAttachment", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}
}
