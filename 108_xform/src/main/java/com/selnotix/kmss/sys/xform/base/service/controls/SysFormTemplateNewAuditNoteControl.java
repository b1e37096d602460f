/*
 * Turns a design-time newAuditNote tag into an xform:newAuditNote JSP tag inside the control
 * wrapper HTML. parse claims matching tag nodes and passes them to TagNodeUtils.filterNode with
 * this object as the FilterAction. start then writes the whole output tag from the node's
 * attributes, while filter and end add nothing. For mould "21", mouldDetail pairs each node id
 * with its workflow id; start splits these into a value attribute and an info JSON attribute.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

/**
 * 审批意见模板新控件解析类
 */
public class SysFormTemplateNewAuditNoteControl implements
		ISysFormTemplateControl, FilterAction {

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		// nothing
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		// Non-tag nodes such as text are never claimed, so returning false leaves them to the
		// other controls.
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("newAuditNote", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			} else
				return false;
		}
		return false;
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		if (!(node instanceof TagNode))
			return;
		TagNode tagNode = (TagNode) node;
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
				TagNodeUtils.buildControlWrapHTMLBegin(tagNode
						.getAttribute("id"), "xform_newAuditNote",
						"newAuditNote"));
		TagNodeUtils.setAttribute(jsp, "class", tagNode.getAttribute("class"));
		jsp.append("<xform:newAuditNote ");
		TagNodeUtils.setAttribute(jsp, "id", tagNode.getAttribute("id"));
		TagNodeUtils.setAttribute(jsp, "mould", tagNode.getAttribute("mould"));
		// 解析出节点id
		String nodeIdStr = tagNode.getAttribute("mouldDetail").split("~")[0];
		// 所属流程Ids，用于区分节点id所属流程
		String wfIds = "";
		// Only mould "21" is split into "nodeId##wfId" entries separated by ";". Any other mould
		// keeps the first "~" segment as the value unchanged.
		if ("21".equals(tagNode.getAttribute("mould"))
				&& StringUtil.isNotNull(nodeIdStr)) {
			String oNodeIdStr = nodeIdStr;
			String[] nodeIds = nodeIdStr.split(";");
			nodeIdStr = "";
			// Example: "N1##W1;N2##W2" gives nodeIdStr "N1;N2" and wfIds "W1;W2". An entry without
			// "##" is dropped from both.
			for (String nodeId : nodeIds) {
				if (nodeId.contains("##")) {
					nodeIdStr += nodeId.split("##")[0] + ";";
					wfIds += nodeId.split("##")[1] + ";";
				}
			}
			// If no entry held "##", the original string is restored so the value is not blank.
			// Otherwise the trailing ";" is cut.
			nodeIdStr = StringUtil.isNull(nodeIdStr) ? oNodeIdStr
					: nodeIdStr.substring(0, nodeIdStr.length() - 1);
			wfIds = StringUtil.isNotNull(wfIds) ? wfIds.substring(0,
					wfIds.length() - 1) : wfIds;
		}
		JSONObject infoJson = new JSONObject();
		if (StringUtil.isNotNull(wfIds)) {
			infoJson.put("wfIds", wfIds);
		}
		// wfIds is the only key, so info is written only when some workflow id was found.
		if (!infoJson.isEmpty()) {
			TagNodeUtils.setAttribute(jsp, "info", infoJson.toString());
		}
		TagNodeUtils.setAttribute(jsp, "value", nodeIdStr);
		TagNodeUtils.setAttribute(jsp, "operationType", tagNode
				.getAttribute("operationType"));
		TagNodeUtils.setAttribute(jsp, "width", tagNode.getAttribute("width"));
		// Width is copied as given, while height always gets a "px" suffix.
		TagNodeUtils.setAttribute(jsp, "height", tagNode
				.getAttribute("height")
				+ "px");
		jsp.append(">");
		// The tag is closed at once and has no body.
		jsp.append("</xform:newAuditNote>");
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
	}
}
