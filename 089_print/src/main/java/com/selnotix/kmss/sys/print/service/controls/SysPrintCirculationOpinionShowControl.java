/*
 * Renders a circulationOpinionShow form tag as a div holding an xform:showCirculationOpinion
 * element. Only start writes output; end and filter write nothing, so the tag's own markup is not
 * copied into the JSP. The tag's mould attribute picks the handler bean name written as
 * exhibitionDataClass.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

/**
 * 流程意见显示组件
 */
public class SysPrintCirculationOpinionShowControl implements ISysPrintControl,
		FilterAction {
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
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
	public void end(Node node, StringBuilder jsp) throws Exception {

	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {

	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			StringBuilder sb = new StringBuilder();
			sb.append("<div ");
			TagNodeUtils.setAttribute(sb, "class", tagNode.getAttribute("class"));
			sb.append(">");
			sb.append("<xform:showCirculationOpinion ");
			String exhibitionDataClass = "sysCirculationOpinionDataService";
			String exhibitionStyleClass = tagNode.getAttribute("exhibitionStyleClass");
			String mould = tagNode.getAttribute("mould");
			// Mould "11" and "12" each select their own handler; any other mould, including a
			// missing one, uses sysCirculationOpinionShowByAll.
			if("11".equals(mould)){
				exhibitionDataClass = "sysCirculationOpinionShowByDeptHandler";
			}else if("12".equals(mould)){
				exhibitionDataClass = "sysCirculationOpinionShowByFormal";
			}else{
				exhibitionDataClass = "sysCirculationOpinionShowByAll";
			}
			// These attributes are passed on from the tag by name; only the data class is derived
			// here.
			TagNodeUtils.setAttribute(sb, "id", tagNode.getAttribute("id"));
			TagNodeUtils.setAttribute(sb, "value", tagNode.getAttribute("value"));
			TagNodeUtils.setAttribute(sb, "label", tagNode.getAttribute("label"));
			TagNodeUtils.setAttribute(sb, "sortNote", tagNode.getAttribute("sortNote"));
			TagNodeUtils.setAttribute(sb, "width", tagNode.getAttribute("width"));
			TagNodeUtils.setAttribute(sb, "exhibitionDataClass", exhibitionDataClass);
			TagNodeUtils.setAttribute(sb, "exhibitionStyleClass", exhibitionStyleClass);
			sb.append(" /></div>");
			jsp.append(sb.toString());
		}
	}
}
