/*
 * Builds the JSP for a detail-summary control whose whole configuration sits in the JSON-encoded
 * fd_values attribute. doParse is reached from both parse and parseDetailsTable. It writes a
 * hidden value field, a visible text field and a c:import of detailSummary.jsp that carries the
 * configuration as parameters. The start, filter and end callbacks are empty, so the closing
 * filterNode call adds nothing through this class.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

/**
 * 明细汇总
 * <p>
 * 明细汇总
 * </p>
 */
public class SysFormTemplateDetailSummaryControl implements
		ISysFormTemplateControl, FilterAction,
		ISysFormTemplateDetailsTableControl {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("detailSummary", tagNode)) {
				doParse(tagNode, lexer, jsp, null);
				return true;
			}
		}
		return false;
	}

	private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp,
			String idPrefix) throws ParserException {
		// fd_values is HTML-unescaped and parsed as JSON. getString throws if id, label,
		// detailPointer, relation or fieldCalc is missing.
		JSONObject values = JSONObject.fromObject(HtmlUtils.htmlUnescape(
				tagNode.getAttribute("fd_values")));
		String fdId = values.getString("id");
		// Inside a details table the id gets the row placeholder, and the tag's own id is
		// rewritten to match. For example, prefix fd_tab and id fd_sum give
		// fd_tab.!{index}.fd_sum.
		if (StringUtil.isNotNull(idPrefix)) {
			fdId = idPrefix + ".!{index}." + fdId;
			tagNode.setAttribute("id", fdId);
		}
		// Width defaults to 120 when the JSON has no width key.
		String width = "120";
		if (values.containsKey("width")) {
			width = values.getString("width");
		}
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(fdId,
				"detailSummary", "detailSummary"));
		// The noShow field holds the summary value under the control's name. The edit field stores
		// its text under the same name plus _text.
		jsp.append("<xform:xtext");
		TagNodeUtils.setAttribute(jsp, "property",
				TagNodeUtils.getFieldName(fdId));
		TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
		TagNodeUtils.setAttribute(jsp, "subject", values.getString("label"));
		jsp.append("></xform:xtext>");
		jsp.append("\r\n");
		jsp.append("<xform:xtext");
		TagNodeUtils.setAttribute(jsp, "property", TagNodeUtils
				.getFieldName(fdId + "_text"));
		TagNodeUtils.setAttribute(jsp, "showStatus", "edit");
		jsp.append("></xform:xtext>");
		jsp.append("\r\n");
		jsp.append("\r\n").append(
				"<c:import url=\"/sys/xform/designer/detailFun/detailSummary.jsp\">");
		jsp.append("\r\n").append(
				"<c:param name=\"controlId\" value=\"" + fdId + "\" />");
		jsp.append("\r\n").append(
				"<c:param name=\"width\" value=\"" + width + "\" />");
		jsp.append("\r\n").append(
				"<c:param name=\"status\" value=\""
						+ TagNodeUtils.getRightElHtml() + "\" />");
		// Double quotes become single quotes so each JSON value fits inside the double-quoted
		// param attribute.
		jsp.append("\r\n").append(
				"<c:param name=\"detailPointer\" value=\""
						+ values.getString("detailPointer").replace("\"", "'")
						+ "\" />");
		// Each key is removed once it has been written, so the other parameter carries only the
		// remaining settings, such as id, label or width.
		values.remove("detailPointer");
		jsp.append("\r\n").append(
				"<c:param name=\"relation\" value=\""
						+ values.getString("relation").replace("\"", "'")
						+ "\" />");
		values.remove("relation");
		jsp.append("\r\n").append(
				"<c:param name=\"fieldCalc\" value=\""
						+ values.getString("fieldCalc").replace("\"", "'")
						+ "\" />");
		values.remove("fieldCalc");
		jsp.append("\r\n").append(
				"<c:param name=\"other\" value=\""
						+ values.toString().replace("\"", "'") + "\" />");
		jsp.append("\r\n").append("</c:import>");
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		// isMark from the JSON is copied onto the tag first, because buildControlIsMarkHtml is
		// given the tag, not the JSON.
		if (values.containsKey("isMark")) {
			tagNode.setAttribute("ismark", values.getString("isMark"));
		}
		jsp.append(TagNodeUtils.buildControlIsMarkHtml(tagNode));
		TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {

	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {

	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("detailSummary", tagNode)) {
				doParse(tagNode, lexer, templateJsp, idPrefix);
				return true;
			}
		}
		return false;
	}
}
