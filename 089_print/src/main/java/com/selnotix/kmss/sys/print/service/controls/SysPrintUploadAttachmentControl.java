/*
 * Turns a template-attachment upload tag in a print template into JSP that renders the attachment
 * viewer for the current main form. parse and parseDetailsTable claim tags of type
 * uploadTemplateAttachment and pass them to TagNodeUtils.filterNode with this object as the
 * FilterAction callback; start writes the whole output, while filter and end add nothing.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysPrintUploadAttachmentControl implements ISysPrintControl,
		FilterAction, ISysPrintDetailsTableSupport {

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		TagNode tagNode = (TagNode)node;
		String fdKey = tagNode.getAttribute("id");
		String fdModelId = tagNode.getAttribute("fdModelId");
		String fdModelName = tagNode.getAttribute("fdModelName");
		// The wrapper is keyed by the tag's id, which is also passed as fdKey below, so the
		// wrapper and the attachment list share one key.
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(TagNodeUtils.buildControlWrapHTMLBegin(fdKey, "xform_relation_uploadAttachment", "attachment"));
		jsp.append("\r\n");
		jsp.append("<c:import url=\"/sys/attachment/sys_att_main/sysAttMain_view.jsp\">");
		jsp.append("\r\n").append("\t").append("<c:param name=\"fdKey\" value=\"").append(fdKey).append("\" />");
		// Model id and name are EL expressions resolved against mainModelForm when the generated
		// JSP runs.
		jsp.append("\r\n").append("\t").append("<c:param name=\"fdModelId\" value=\"${mainModelForm.fdId}\" />");
		jsp.append("\r\n").append("\t").append("<c:param name=\"fdModelName\" value=\"${mainModelForm.modelClass.name}\" />");
		jsp.append("\r\n").append("\t").append("<c:param name=\"formBeanName\" value=\"mainModelForm\" />");
		jsp.append("\r\n").append("\t").append("<c:param name=\"fdAttType\" value=\"byte\" />");
		jsp.append("\r\n").append("</c:import>");
		jsp.append("\r\n");
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("uploadTemplateAttachment", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Inside a details table the tag first gets its row id from TagNodeUtils.setDetailsTableId,
	 * then follows the same path as parse; returning true tells the caller the node was handled.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("uploadTemplateAttachment", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				this.parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}

}
