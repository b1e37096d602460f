/*
 * Turns a "relevance" designer tag into three parts inside the control wrapper: a hidden
 * xform:xtext that holds the control's value, a script include, and an empty div carrying name,
 * required and inputParams for that script. Unlike the other controls, it writes its output
 * directly in doParse. Only afterwards does it call TagNodeUtils.filterNode with this object,
 * whose start, filter and end are empty, so those callbacks add nothing. In a detail table, the
 * tag id is rewritten with the row prefix first, and output goes to the template buffer.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

/**
 * 关联控件的解析
 */
public class SysFormTemplateRelevanceControl implements
		ISysFormTemplateControl, FilterAction,
		ISysFormTemplateDetailsTableControl {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("relevance", tagNode)) {
				doParse(tagNode, lexer, jsp);
				return true;
			}
		}
		return false;
	}

	/**
	 * The field name and every subject lookup derive from the tag id read here. That is why the
	 * detail-table path must prefix the id before calling this method.
	 */
	private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp)
			throws ParserException {
		String fdId = tagNode.getAttribute("id");
		jsp.append(
				TagNodeUtils.buildControlWrapHTMLBegin(fdId, "relevance", "relevance"));
		jsp.append("\r\n");
		jsp.append("<xform:xtext");
		TagNodeUtils.setAttribute(jsp, "property",
				TagNodeUtils.getFieldName(fdId));
		// 隐藏
		TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
		// For id "fd_1" this gives "subject = ${xform:subject('fd_1','label')}". The btnName part
		// is appended only when the btnName attribute is exactly "true".
		String htmlElementProperties = "subject = ${xform:subject('" + fdId
				+ "','label')}";
		String btnName = tagNode.getAttribute("btnName");
		if ("true".equals(btnName)) {
			htmlElementProperties = htmlElementProperties
					+ " btnName = ${xform:subject('" + fdId + "','btnName')}";
		}
		TagNodeUtils.setAttribute(jsp, "htmlElementProperties",
				htmlElementProperties);
		jsp.append("></xform:xtext>");
		jsp.append("\r\n");
		// The include path is built from Com_Parameter.ContextPath on the page rather than a
		// relative path.
		jsp.append(
				"<script>Com_IncludeFile('relevance_script.js',Com_Parameter.ContextPath+'sys/xform/designer/relevance/','js',true);</script>");
		jsp.append("\r\n");
		// The div is named by the raw id, and required and inputParams are copied unchanged from
		// the designer tag.
		jsp.append("<div");
		TagNodeUtils.setAttribute(jsp, "name", fdId);
		TagNodeUtils.setAttribute(jsp, "required", tagNode);
		TagNodeUtils.setAttribute(jsp, "inputParams", tagNode);
		jsp.append("></div>");
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		// Runs after all output is written, so filterNode only advances over the tag's content
		// with the empty callbacks.
		TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
	}

	/**
	 * end, filter and start are intentionally empty; all output for this control comes from
	 * doParse.
	 */
	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {

	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {

	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {

	}

	/**
	 * setDetailsTableId runs before doParse, so the field name and the div name use the prefixed
	 * id.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, final String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("relevance", tagNode)) {
				TagNodeUtils.setDetailsTableId(idPrefix, tagNode);
				doParse(tagNode, lexer, templateJsp);
				return true;
			}
		}
		return false;
	}
}
