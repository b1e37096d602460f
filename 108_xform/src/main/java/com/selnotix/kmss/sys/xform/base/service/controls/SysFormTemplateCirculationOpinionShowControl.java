/*
 * Replaces a circulationOpinionShow designer element with a div holding an
 * xform:showCirculationOpinion JSP tag. parse hands the element to TagNodeUtils.filterNode with
 * this object as the FilterAction. Only the start callback writes output; end and filter add
 * nothing for the closing tag or for the inner nodes.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

/**
 * 传阅意见
 */
public class SysFormTemplateCirculationOpinionShowControl implements
		ISysFormTemplateControl, FilterAction {

	private static Log logger = LogFactory.getLog(SysFormTemplateCirculationOpinionShowControl.class);

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
                         List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("circulationOpinionShow", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {

	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {

	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		// Nodes that are not tags produce no output.
		if (!(node instanceof TagNode)) {
			return;
		}
		TagNode tagNode = (TagNode) node;

		jsp.append("<div ");
		TagNodeUtils.setAttribute(jsp, "class", tagNode.getAttribute("class"));
		jsp.append(">");
		jsp.append("<xform:showCirculationOpinion ");

		// The data class is chosen from the style class: Default maps to ShowByHandler, Dept to
		// ShowByDeptHandler and Table to ShowByTable. Any other or missing style keeps
		// sysCirculationOpinionDataService, and comparing from the literal side stops a null style
		// from throwing.
		String exhibitionDataClass = "sysCirculationOpinionDataService";
		String exhibitionStyleClass = tagNode
				.getAttribute("exhibitionStyleClass");
		if ("sysCirculationOpinionStyleDefault".equals(exhibitionStyleClass)) {
			exhibitionDataClass = "sysCirculationOpinionShowByHandler";
		} else if ("sysCirculationOpinionStyleDept"
                .equals(exhibitionStyleClass)) {
			exhibitionDataClass = "sysCirculationOpinionShowByDeptHandler";
		} else if ("sysCirculationOpinionStyleTable"
                .equals(exhibitionStyleClass)) {
			exhibitionDataClass = "sysCirculationOpinionShowByTable";
		}
		TagNodeUtils.setAttribute(jsp, "id",
				tagNode.getAttribute("id"));
		TagNodeUtils.setAttribute(jsp, "value",
				tagNode.getAttribute("value"));
		TagNodeUtils.setAttribute(jsp, "label",
				tagNode.getAttribute("label"));
		TagNodeUtils.setAttribute(jsp, "sortNote",
				tagNode.getAttribute("sortNote"));
		TagNodeUtils.setAttribute(jsp, "width",
				tagNode.getAttribute("width"));
		TagNodeUtils.setAttribute(jsp, "exhibitionDataClass",
				exhibitionDataClass);
		// The original style class is passed through unchanged, even when it matched none of the
		// three names.
		TagNodeUtils.setAttribute(jsp, "exhibitionStyleClass",
				exhibitionStyleClass);
		jsp.append(" /></div>");
	}
}
