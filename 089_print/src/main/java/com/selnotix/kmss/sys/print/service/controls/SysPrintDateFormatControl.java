/*
 * Renders a "dateFormat" control as a read-only xform:xtext field in the print JSP. parse claims
 * the tag and hands it to TagNodeUtils.filterNode with this object as the FilterAction. start
 * strips design attributes, writes the tag's markup and appends the wrapped field through doParse;
 * end writes only a line break, and filter writes nothing. The helpers come from two TagNodeUtils
 * classes: the print one and the fully qualified xform base one.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

/**
 * 日期控件
 */
public class SysPrintDateFormatControl implements ISysPrintControl,
		FilterAction,ISysPrintDetailsTableSupport  {


	private Map propertyMap;

	public SysPrintDateFormatControl() {
	}

	public SysPrintDateFormatControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	/**
	 * Returns true only when a dateFormat TagNode has been handed to filterNode; for any other
	 * node it returns false so another control can try it.
	 */
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("dateFormat",tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes, in this order: the wrapper opening, an include of the date format script, and a
	 * self-closing xform:xtext. That tag's single double-quoted htmlElementProperties value holds
	 * relatedid, dateformat, dateFormatType and isrow in single quotes.
	 */
	private void doParse(TagNode tagNode, StringBuilder jsp) throws ParserException {
		jsp.append("\r\n").append(
				com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.getElementTab())
				.append(TagNodeUtils.buildControlWrapHTMLBegin(tagNode
						.getAttribute("id"), "xform_dateformat", "dateformat"));
		jsp.append("\r\n").append(
				"<script>Com_IncludeFile('dateFormat_script.js','../sys/xform/designer/dateFormat/');</script>").append("\r\n") ;

		jsp.append("<xform:xtext");
		// A missing class adds nothing, so className becomes inputread_normal followed by a space.
		String className = "inputread_normal " + (tagNode.getAttribute("class") == null ? "" : tagNode.getAttribute("class"));
		com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.setAttribute(jsp, "editReadOnlyStyle", className);
		com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.setAttribute(jsp, "className", className);
		String dataType = tagNode.getAttribute("dataType");
		// A null or empty dataType falls back to String.
		com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.setAttribute(jsp, "dataType", StringUtil.isNull(dataType)?"String":dataType);
		jsp.append(" htmlElementProperties=\"");
		String relatedid = tagNode.getAttribute("relatedid");
		jsp.append(" relatedid='" + relatedid + "' "+
				"dateformat='true'");
		String dateFormatType = tagNode.getAttribute("dateFormatType");
		jsp.append(" dateFormatType='"+dateFormatType+"'");
		String mode = tagNode.getAttribute("dateformat_mode");
		// Only the exact value isRow gives isrow='true'; anything else, including no attribute,
		// gives isrow='false'.
		boolean isRow = "isRow".equals(mode);
		jsp.append(" isrow='"+isRow+"'");
		jsp.append(" ");
		jsp.append("\""); // htmlElementProperties 结束
		jsp.append(" showStatus='readOnly' ");
		com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.setProperty(jsp, tagNode);
		String canShow = tagNode.getAttribute("canShow");
		String style = tagNode.getAttribute("style");
		// When canShow is false, the value of each DISPLAY declaration, matched without regard to
		// case, is replaced by none, and a trailing semicolon is kept if the value had one. For
		// example, width:80px;display:block; becomes width:80px;display:none;. A null style finds
		// no match and stays null.
		if (StringUtil.isNotNull(canShow) && "false".equalsIgnoreCase(canShow)) {
			Pattern p = Pattern
					.compile("\\w*((?i)DISPLAY\\s*:\\s*([^;\\s]*;?)\\s*;?)\\w*");
			Matcher m = p.matcher(style == null ? "" : style);
			while (m.find()) {
				String noneStr = "none";
				if (m.group(2).indexOf(";") >= 0) {
					noneStr += ";";
				}
				style = style.replace(m.group(1),
						m.group(1).replace(m.group(2), noneStr));
			}
		}

		// The possibly rewritten style string is passed here instead of the tag, so the hidden
		// display reaches the output.
		com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.setStyle(jsp, style);
		com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
		com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
		jsp.append(" />");
		jsp.append("\r\n").append(
		TagNodeUtils.buildControlWrapHTMLEnd());
	}

	/**
	 * Design attributes are removed before toHtml runs, so the written markup no longer contains
	 * them.
	 */
	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		if(node instanceof TagNode){
			com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.removeDesignAttrs((TagNode) node);
		}

		jsp.append("\r\n").append(
		com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.getElementTab()).append(
		node.toHtml());
		if (node instanceof TagNode) {
			doParse((TagNode) node, jsp);
		}
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
	}

	/**
	 * Only a line break is written; the node's own markup is not.
	 */
	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		jsp.append("\r\n");
	}

	/**
	 * For a dateFormat tag, setDetailsTableId adjusts the tag before the ordinary parse writes
	 * into templateJsp.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("dateFormat",tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				this.parse(tagNode, lexer, templateJsp,controls);
				return true;
			}
		}
		return false;
	}
}
