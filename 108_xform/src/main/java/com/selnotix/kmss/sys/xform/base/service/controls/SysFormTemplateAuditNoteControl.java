/*
 * Turns a designer "auditNote" tag into a div that wraps an xform:auditNote JSP tag. parse claims
 * the matching TagNode and hands it to TagNodeUtils.filterNode, with this object as the
 * FilterAction. Only start writes output; filter and end add nothing. For mould 21, start splits
 * the node-id list in mouldDetail into node ids and workflow ids, and sends the workflow ids
 * through a JSON "info" attribute.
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

public class SysFormTemplateAuditNoteControl implements ISysFormTemplateControl,FilterAction {
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// Returning true tells the caller this node has been handled; any other node returns
			// false so another control can try it.
			if (TagNodeUtils.isType("auditNote", tagNode)) {
			    TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

    @Override
    public void filter(Node node, StringBuilder jsp) throws ParserException {
    }

    @Override
    public void end(Node node, StringBuilder jsp) throws ParserException {
    }

    @Override
    public void start(Node node, StringBuilder jsp) throws ParserException {
        if (!(node instanceof TagNode)) {
            return;
        }
        TagNode tagNode = (TagNode) node;
        jsp.append("<div");
        TagNodeUtils.setAttribute(jsp, "class", tagNode.getAttribute("class"));
        jsp.append("><xform:auditNote ");
        TagNodeUtils.setAttribute(jsp, "id", tagNode.getAttribute("id"));
        TagNodeUtils.setAttribute(jsp, "mould", tagNode.getAttribute("mould"));
        // Only the text before the first "~" is used. For example, "a##w1;b##w2~x" gives
        // "a##w1;b##w2".
        String nodeIdStr = tagNode.getAttribute("mouldDetail").split("~")[0];
        String wfIds = "";
        // Each ";"-separated entry of the form "node##wf" adds its node part to nodeIdStr and its
        // wf part to wfIds. For example, "a##w1;b##w2" becomes value "a;b" and info wfIds "w1;w2".
        // Entries without "##" are dropped.
        if ("21".equals(tagNode.getAttribute("mould"))
        		&& StringUtil.isNotNull(nodeIdStr)) {
        	String oNodeIdStr = nodeIdStr;
        	String[] nodeIds = nodeIdStr.split(";");
            nodeIdStr = "";
			for (String nodeId : nodeIds) {
				if(nodeId.contains("##")){
					nodeIdStr += nodeId.split("##")[0] + ";";
					wfIds += nodeId.split("##")[1] + ";";
				}
			}
			// If no entry held "##", the original list is restored unchanged. Otherwise the
			// trailing ";" is trimmed.
			if(StringUtil.isNull(nodeIdStr)){
				nodeIdStr = oNodeIdStr;
			}else{
				nodeIdStr = nodeIdStr.substring(0, nodeIdStr.length() - 1);
			}
			if (StringUtil.isNotNull(wfIds)) {
				wfIds = wfIds.substring(0, wfIds.length() - 1);
			}
        }
    	JSONObject infoJson = new JSONObject();
		if (StringUtil.isNotNull(wfIds)) {
			infoJson.put("wfIds", wfIds);
		}
    	// The info attribute is written only when at least one workflow id was found.
    	if(!infoJson.isEmpty()){
    		TagNodeUtils.setAttribute(jsp, "info", infoJson.toString());
    	}
    	TagNodeUtils.setAttribute(jsp, "value", nodeIdStr);
        TagNodeUtils.setAttribute(jsp, "rejectType", tagNode.getAttribute("rejectType"));
        TagNodeUtils.setAttribute(jsp, "width", tagNode.getAttribute("width"));
        // The raw height attribute gets "px" appended, so a height of "80" is written as "80px".
        TagNodeUtils.setAttribute(jsp, "height", tagNode.getAttribute("height") + "px");
        jsp.append(">");
        jsp.append("</xform:auditNote></div>");
    }
}
