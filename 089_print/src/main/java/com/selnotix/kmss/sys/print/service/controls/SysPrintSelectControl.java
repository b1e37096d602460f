/*
 * Renders a print-design select tag as an xform:select JSP element. parse hands the tag to
 * TagNodeUtils.filterNode with this object as the FilterAction. start then writes the original tag
 * HTML, a control wrapper, the xform:select tag with its attributes, a language data source for
 * its options and the closing tags. end re-emits the tag's HTML and filter does nothing.
 * parseDetailsTable adjusts the id for detail tables and then reuses parse.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintSelectControl implements ISysPrintControl, FilterAction,
		ISysPrintDetailsTableSupport {

	private Map propertyMap;

	public SysPrintSelectControl() {
	}

	public SysPrintSelectControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("select", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					tagNode.toHtml());
		}
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					tagNode.toHtml());
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					TagNodeUtils.buildControlWrapHTMLBegin(tagNode
							.getAttribute("id"), "xform_select", "select"));
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					"<xform:select ");
			TagNodeUtils.setProperty(jsp, tagNode);
			// 将样式中的像素宽度替换为auto
			String style=tagNode.getAttribute("style");
			// Captures the pixel part after "width:", so "width:120px;color:red" becomes
			// "width:auto;color:red". Only the first match is looked for. A tag without a style
			// attribute is matched against an empty string.
			Pattern p =Pattern.compile("\\w*(?i)width\\s*:(\\s*\\d+px)\\s*(;)?\\w*");
			Matcher m = p.matcher(style == null ? "" : style);
			// With no style attribute the matcher runs on an empty string and find fails, so
			// replace is never called on null. replace swaps every occurrence of the captured
			// text, so for "width:120px;height:120px" both values become auto.
			if(m.find() && m.groupCount()>=1){
				style = style.replace(m.group(1), "auto");
			}
			TagNodeUtils.setStyle(jsp, style);
			//select的class是parent_class
			TagNodeUtils.setAttribute(jsp, "className", tagNode.getAttribute("parent_class"));
			// For id fd_a the title and subject become ${xform:subject('fd_a','label')}.
			TagNodeUtils.setTitleAndSubject(jsp, new StringBuilder("${xform:subject('")
					.append(tagNode.getAttribute("id")).append(
							"','label')}").toString());
			//必填
			TagNodeUtils.setAttribute(jsp, "required", tagNode);
			//显示请选择
			TagNodeUtils.setAttribute(jsp, "showPleaseSelect", "true");

			TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
			jsp.append(">");
			// The option list comes from the language source keyed by the field id, for example
			// <xform:lang id='fd_a' option='items'/>.
			jsp.append("\r\n").append("<xform:langDataSource>");
			jsp.append(new StringBuilder("<xform:lang id='").append(
					tagNode.getAttribute("id")).append("' option='items'/>")
					.toString());
			jsp.append("</xform:langDataSource>");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					"</xform:select>").append("\r\n");
			// The wrapper opened before xform:select is closed only after the select element is
			// complete.
			jsp.append("\r\n").append(
					TagNodeUtils.buildControlWrapHTMLEnd());
		}
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp,
			String idPrefix, List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("select", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}

		}
		return false;
	}
}
