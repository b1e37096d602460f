/*
 * Renders a div control as a wrapped div whose inline style comes from the tag's width, height,
 * overflow, bordersize and customCss attributes. doParse writes the opening markup, reads past the
 * designer's config nodes with parseDivConfig, closes the open tag, and walks the children with
 * TagNodeUtils.loopDoParse. Each child is offered to the other controls before it is copied
 * unchanged. The same path serves ordinary pages through parse and details-table template rows
 * through parseDetailsTable, which routes the children through parseDetailsTable so that nested
 * controls also write into the template row.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPrintDivControl implements ISysPrintControl, ISysPrintDetailsTableSupport {
	
	private static final Logger log = LoggerFactory.getLogger(SysPrintDivControl.class);
	public SysPrintDivControl() {}
	
	public SysPrintDivControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}
	
	private Map propertyMap;
	
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode)node;
			if(TagNodeUtils.isType("divcontrol", tagNode)){
				doParse(tagNode, lexer, jsp, controls, false);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * isDetail chooses how children are handled: inside a details table they go to
	 * parseDetailsTable with a null id prefix, otherwise to plain parse. The default control is
	 * skipped in both modes, and unclaimed nodes are copied as HTML.
	 */
	private void doParse(TagNode tagNode, Lexer lexer, final StringBuilder jsp, List<ISysPrintControl> controls, boolean isDetail) throws Exception {
		final String tagName = tagNode.getTagName();
		start(tagNode, jsp);
		// start leaves the div tag open without its closing >, and endStart adds it, so nothing
		// else may be appended between these two calls.
		Node node = parseDivConfig(tagNode, lexer, jsp);
		endStart(jsp);
		node = TagNodeUtils.loopDoParse(tagName, node, lexer, jsp, new LoopAction(){
			@Override
			public boolean action(Node tagNode, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
				for(ISysPrintControl control : controls) {
					if(isDetail) {
						if(control instanceof SysPrintDefaultControl) continue;
						if(control instanceof ISysPrintDetailsTableSupport) {
							ISysPrintDetailsTableSupport c = (ISysPrintDetailsTableSupport)control;
							if(c.parseDetailsTable(tagNode, lexer, jsp, null, controls)) {
								return true;
							}
						}
					} else {
						if(control instanceof SysPrintDefaultControl) continue;
						if(control.parse(tagNode, lexer, jsp, controls)) {
							return true;
						}
					}
				}
				jsp.append(tagNode.toHtml());
				return false;
			}}, controls);
		end(node, jsp);
	}	
	
	private final void start(Node node, StringBuilder jsp) throws ParserException {
		if(log.isDebugEnabled()) {
			log.debug("DIV控件开始...");
		}
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode)node;
			String id = tagNode.getAttribute("id");
			// The attribute values go into the style text as they are, and customCss is appended
			// raw after border-width inside the same style attribute.
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(TagNodeUtils.buildControlWrapHTMLBegin(id, "divcontrol",  "div"));
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("<div ");
			jsp.append(" id='" + id + "' ");
			jsp.append(" style='");
			String width = ((TagNode) node).getAttribute("width");
			jsp.append("width:" + width + ";");
			String height = ((TagNode) node).getAttribute("height");
			jsp.append("height:" + height + ";");
			String overflow = ((TagNode) node).getAttribute("overflow");
			jsp.append("overflow:" + overflow + ";");
			String borderSize = ((TagNode) node).getAttribute("bordersize");
			jsp.append("border-width:" + borderSize + ";");
			String customCss = ((TagNode)node).getAttribute("customCss");
			if (StringUtil.isNotNull(customCss)) {
				jsp.append(customCss);
			}
			jsp.append("'");
		}
	}
	
	private final void end(Node node, StringBuilder jsp) throws ParserException {
		if(log.isDebugEnabled()) {
			log.debug("DIV控件标签结束！");
		}
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
	}
	
	private final void endStart(StringBuilder jsp) {
		jsp.append(">");
	}	
	
	/**
	 * Reads past the div's own content by depth: index starts at 1 for the open tag, rises on each
	 * node starting with <tag, falls on each starting with </tag, and stops at 0; one nested div
	 * gives 2, 1, 0. A print-design tag ends the scan early and is returned so the loop parses it,
	 * and null comes back if the lexer runs out.
	 */
	private final Node parseDivConfig(TagNode tagNode, Lexer lexer, StringBuilder jsp) throws ParserException {
		Node node = tagNode;
		int index = 1;
		
		String tagName = tagNode.getTagName();
		String start = "<" + tagName;
		String end = "</" + tagName;
		
		while((node=lexer.nextNode())!=null) {
			final String html;
			if(node instanceof TagNode) {
				TagNode tNode = (TagNode)node;
				if(TagNodeUtils.isPrintDesign(tNode)){
					return node;
				}
			}
			html = node.toHtml().toUpperCase();
			if(html.startsWith(start)) {
				index += 1;
			} else if(html.startsWith(end)){
				index -= 1;
			}

			if(index==0)	break;
		}
		return node;
	}
	
	/**
	 * Adjusts the tag with setDetailsTableId, then renders it like parse but in detail mode and
	 * into the template row buffer; idPrefix is not passed on.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix, List<ISysPrintControl> controls)
			throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode)node;
			if(TagNodeUtils.isType("divcontrol", tagNode)) { 
				TagNodeUtils.setDetailsTableId(tagNode);
				doParse(tagNode, lexer, templateJsp, controls, true);
				return true;
			}
		}
		return false;
	}

}
