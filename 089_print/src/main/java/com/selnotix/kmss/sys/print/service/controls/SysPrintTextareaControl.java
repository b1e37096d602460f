/*
 * Renders a print-design textarea tag as an xform:textarea JSP element inside a div whose width
 * comes from the tag's _width attribute. parse routes the tag through TagNodeUtils.filterNode with
 * this object as the FilterAction. Only start writes output, because end and filter are empty, so
 * the original tag HTML is not copied. parseDetailsTable adjusts the id for detail tables and then
 * reuses parse.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintTextareaControl implements ISysPrintControl, FilterAction,
		ISysPrintDetailsTableSupport {

	private Map propertyMap;

	public SysPrintTextareaControl() {
	}

	public SysPrintTextareaControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("textarea", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws Exception {
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;

			String width = tagNode.getAttribute("_width");
			tagNode.getAttribute("_height");
			String className = tagNode.getAttribute("class");
			// _width is read as a pixel count and the height is left to grow, so _width="300"
			// gives "width:300px;height:auto;" after the fixed word-wrap rules.
			String style = new StringBuilder(
					"word-wrap:break-word;word-break:keep-all;DISPLAY: block;")
					.append("width:").append(width).append(
							"px;height:auto;").toString();
			// The outer div carries the tag's original class and the computed style, and it
			// encloses the control wrapper.
			jsp.append("\r\n").append(
					new StringBuilder("<div class='").append(className).append(
							"' style='").append(style).append("'>")
							.toString());

			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					TagNodeUtils.buildControlWrapHTMLBegin(tagNode
							.getAttribute("id"), "xform_textarea", "textarea"));
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					"<xform:textarea ");
			TagNodeUtils.setProperty(jsp, tagNode);
			TagNodeUtils.setStyle(jsp, tagNode);
			TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
			jsp.append(" />");
			jsp.append("\r\n").append(
					TagNodeUtils.buildControlWrapHTMLEnd());
			// The outer div is closed only after the wrapper end, so the wrapper stays inside the
			// sized block.
			jsp.append("</div>");
		}
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp,
			String idPrefix, List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("textarea", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}

		}
		return false;
	}
}
