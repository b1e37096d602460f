/*
 * Renders relationChoose tags of the print template as two xform:xtext elements inside a control
 * wrapper and an outer div carrying the tag's class. parse claims matching nodes and passes them
 * to TagNodeUtils.filterNode with this object as the callback; only start writes output. The first
 * element is bound to the field named from id_text and is read-only, and the second carries the
 * tag's own properties with showStatus set to noShow.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysPrintRelationChooseControl
		implements
			ISysPrintControl,
			FilterAction, ISysPrintDetailsTableSupport {

	private Map propertyMap;

	public SysPrintRelationChooseControl() {

	}

	public SysPrintRelationChooseControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
						 List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("relationChoose", tagNode)) {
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
	public void start(Node node, StringBuilder jsp)
			throws Exception {
		doParse(node, jsp);
	}

	private void doParse(Node node, StringBuilder jsp)
			throws ParserException {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			String id = tagNode.getAttribute("id");
			String inputParams = tagNode.getAttribute("inputParams");
			String outputParams = tagNode.getAttribute("outputParams");
			String source = tagNode.getAttribute("source");
			String funKey = tagNode.getAttribute("funKey");
			String width = tagNode.getAttribute("_width");
			String className = tagNode.getAttribute("class");
			String listRule = tagNode.getAttribute("listRule");
			String fillType = tagNode.getAttribute("fillType");
			// A missing attribute and the literal string null are both normalized to an empty
			// string, and fillTypeOne below gets the same treatment.
			if("null".equals(fillType) || fillType==null){
				fillType = "";
			}
			String fillTypeOne = tagNode.getAttribute("fillTypeOne");
			if("null".equals(fillTypeOne) || fillTypeOne==null){
				fillTypeOne = "";
			}
			String params = "{'_source':'"+source+"','_key':'"+funKey+"','listRule':'"+listRule+"','fillTypeOne':'"+fillTypeOne+"','fillType':'"+fillType+"'}";
			params = params.replaceAll("'", "quot;");

			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append("<div class='"+className+"' >");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"), "xform_relation_choose", "relationChoose"));
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append("<xform:xtext ");
			TagNodeUtils.setAttribute(jsp, "property", TagNodeUtils.getFieldName(id+"_text"));
			TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
			// The readonly flag is placed inside htmlElementProperties rather than set as a
			// separate attribute.
			jsp.append(" htmlElementProperties=\" readonly='readonly' \" ");
			jsp.append(" />");
			jsp.append("\r\n");
			// Second element, on a new line, holds the tag's own properties; showStatus noShow is
			// set on it explicitly.
			jsp.append("<xform:xtext");
			TagNodeUtils.setProperty(jsp, tagNode);
			TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
			jsp.append(" />");
			// The wrapper is closed right after the second element, before the outer div is
			// closed.
			jsp.append(TagNodeUtils.buildControlWrapHTMLEnd());
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append("</div>");
			jsp.append("\r\n");
		}
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
									 StringBuilder templateJsp, String idPrefix, List<ISysPrintControl> controls)
			throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("relationChoose", tagNode)) {
				// Same tag check as parse; the detail-table id is assigned before delegating, and
				// parse writes into templateJsp.
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}
