/*
 * Converts a stageDiagram designer tag into runtime markup, standalone through parse or inside a
 * details table through parseDetailsTable. Both go through doParse, which copies three settings
 * from the tag's fd_values JSON onto plain attributes. doParse then lets TagNodeUtils.filterNode
 * call start, filter and end. start writes a script include for the runtime script ahead of the
 * tag's own HTML.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;

import java.util.List;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

public class SysFormTemplateStageDiagramControl implements
		ISysFormTemplateControl, FilterAction, ISysFormTemplateDetailsTableControl {

	private JSONObject fd_values = new JSONObject();

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("stageDiagram", tagNode)) {
            	// The details-table id prefix is applied before doParse so the HTML written by
            	// start carries the prefixed id.
            	TagNodeUtils.setDetailsTableId(idPrefix, tagNode);
                doParse(tagNode, lexer, templateJsp);
                return true;
            }
        }
		return false;
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		jsp.append(getIncludeFileConditionStr());
		TagNode tagNode = (TagNode) node;
		// The right attribute holds a JSP expression, so its value comes from _xformRight when the
		// generated page is evaluated.
		tagNode.setAttribute("right", "${_xformRight}");
		String html = node.toHtml();
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(html);
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		jsp.append(node.toHtml()).append("\r\n");
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("stageDiagram", tagNode)) {
                doParse(tagNode, lexer, jsp);
                return true;
            }
        }
		return false;
	}

	private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp)
			throws Exception {
		// The tag must carry fd_values; a missing attribute leaves tem_value null and replaceAll
		// fails. Line breaks are decoded as in the other controls, CRLF before LF.
		String tem_value = tagNode.getAttribute("fd_values");
		tem_value = tem_value.replaceAll("&#13;&#10;",
				HtmlUtils.htmlEscape("<br>"));
		tem_value = tem_value.replaceAll("&#10;", HtmlUtils.htmlEscape("<br>"));
		String fdValue = HtmlUtils.htmlUnescape(tem_value);
		fd_values = JSONObject.fromObject(fdValue);
		// Missing keys become empty attributes. They are set before filterNode so the toHtml in
		// start includes them.
		tagNode.setAttribute("startEndNode", fd_values.optString("startEndNode", ""));
		tagNode.setAttribute("approvalTime", fd_values.optString("approvalTime", ""));
		tagNode.setAttribute("stage", fd_values.optString("stage", ""));
		TagNodeUtils.removeDesignAttrs(tagNode);
		TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
	}

	private String getIncludeFileConditionStr() {
		String condition = "\r\n"+"\t\r\n"+"\t\t\t<script>Com_IncludeFile('stage_diagram_run.js','../sys/xform/designer/stage_diagram/');</script>\r\n";
		return condition;
	}

}
