/*
 * Turns a design-time tag of type "tree" into JSP markup. It follows the same steps as the
 * placeholder control. The id, width, required flag and label come from the tag's HTML-escaped
 * fd_values JSON, and inside a details table the id gets the idPrefix plus an index placeholder.
 * The wrapper holds a hidden, editable xtext bound to the id that carries the required validation,
 * and a "_text" xtext set to noShow. It ends with an import of the modeling placeholder.jsp.
 */
package com.selnotix.kmss.sys.modeling.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.sys.xform.base.service.controls.FilterAction;
import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

/**
 * 树形控件
 *
 */
public class SysModelingTreeControl implements ISysFormTemplateControl,
		FilterAction, ISysFormTemplateDetailsTableControl {
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("tree", tagNode)) {
				doParse(tagNode, lexer, jsp,null);
				return true;
			}
		}
		return false;
	}

	private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp,String idPrefix)
			throws ParserException {
		JSONObject fd_values = JSONObject
				.fromObject(HtmlUtils.htmlUnescape(tagNode
						.getAttribute("fd_values")));
		// json-lib's getString throws on a missing key, so fd_values must carry id and label; for
		// example, idPrefix "fd_list" and id "fd_t" become "fd_list.!{index}.fd_t".
		String fdId = fd_values.getString("id");
		if(StringUtil.isNotNull(idPrefix)){
			fdId = idPrefix +".!{index}." + fdId;
		}
		// Used when fd_values lacks width or required.
		String width = "120";
		String required = "false";
		if (fd_values.containsKey("width")) {
			width = fd_values.getString("width");
		}
		if (fd_values.containsKey("required")) {
			required = fd_values.getString("required");
		}
		// jsp添加控件包裹标签
		jsp.append(
				TagNodeUtils.buildControlWrapHTMLBegin(fdId, null, "tree", "tree", true));
		jsp.append("\r\n");

		// 文本标签
		jsp.append("<xform:xtext");
		TagNodeUtils.setAttribute(jsp, "property",
				TagNodeUtils.getFieldName(fdId));
		TagNodeUtils.setAttribute(jsp, "showStatus", "edit");
		TagNodeUtils.setAttribute(jsp, "subject",
				fd_values.getString("label"));
		String htmlElementProperties = "style='display:none;'";
		// Only the exact string "true" adds the required rule, which yields style='display:none;'
		// validator='true' validate='required'; there is no length rule for this control.
		if ("true".equals(required)) {
			// 添加业务必填校验器
			htmlElementProperties += " validator='true'";
			htmlElementProperties += " validate='required'";

		}

		TagNodeUtils.setAttribute(jsp, "htmlElementProperties",
				htmlElementProperties);
		jsp
				.append(
						"></xform:xtext>");

		// 文本标签
		jsp.append("<xform:xtext");
		// The "_text" companion field has no subject or validation and is set to noShow.
		TagNodeUtils.setAttribute(jsp, "property",
				TagNodeUtils.getFieldName(fdId + "_text"));
		TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
		jsp.append("></xform:xtext>");
		jsp.append("\r\n");

		// 利用占位符
		jsp.append("<c:import url=\"/sys/modeling/main/xform/controls/placeholder/placeholder.jsp\">");
		// The same placeholder page as the placeholder control is imported, with the same set of
		// parameters.
		jsp.append("\r\n").append("<c:param name=\"controlId\" value=\"" + fdId + "\" />");
		jsp.append("\r\n").append("<c:param name=\"width\" value=\"" + width + "\" />");
		jsp.append("\r\n").append("<c:param name=\"required\" value=\"" + required + "\" />");
		jsp.append("\r\n").append("<c:param name=\"label\" value=\"" + fd_values.getString("label") + "\" />");
		jsp.append("\r\n").append("<c:param name=\"status\" value=\"" + TagNodeUtils.getRightElHtml() + "\" />");
		jsp.append("\r\n").append("</c:import>");

		jsp.append("\r\n");
		jsp.append("\r\n");
		// jsp追加控件包裹标签结尾
		jsp.append(TagNodeUtils.buildControlWrapHTMLEnd());
		// 过滤所有节点
		TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
	}


	/**
	 * start, filter and end write nothing, so filterNode's calls into this object add no markup.
	 */
	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {

	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {

	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {

	}
	/**
	 * Same as parse, but it passes the table's idPrefix so the field id is made per row.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("tree", tagNode)) {
				doParse(tagNode, lexer, templateJsp,idPrefix);
				return true;
			}
		}
		return false;
	}
}
