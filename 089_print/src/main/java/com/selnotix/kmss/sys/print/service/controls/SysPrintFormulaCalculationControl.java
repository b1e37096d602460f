/*
 * Renders a formula_calculation tag as a display field for its computed result. parse claims the
 * tag via TagNodeUtils.filterNode, which calls start and end. start writes the original tag and a
 * control wrapper. It then writes either a viewShow text for select, radio and checkbox results,
 * or an xform:xtext for all others. The xtext carries the formula's settings in
 * htmlElementProperties. parseDetailsTable sets the details-table id and then follows the same
 * path.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintFormulaCalculationControl implements ISysPrintControl,
		FilterAction, ISysPrintDetailsTableSupport {
	
	@SuppressWarnings("unchecked")
	private Map propertyMap;

	@SuppressWarnings("unchecked")
	public SysPrintFormulaCalculationControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	public SysPrintFormulaCalculationControl() {
	}
	
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
            List<ISysPrintControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if(TagNodeUtils.isType("formula_calculation", tagNode)){
                TagNodeUtils.filterNode(tagNode, lexer, jsp,this);
                return true;
            }
        }
        return false;
    }

    @Override
    public void end(Node node, StringBuilder jsp) throws Exception {
        if(node instanceof TagNode){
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
			String formula = tagNode.getAttribute("formula");
			
			// A missing formula becomes an empty string.
			if (formula != null) {
				formula = formula.replaceAll("&amp;", "&");
			} else {
				formula = "";
			}
			
			String returnType = tagNode.getAttribute("returnType");
			// An empty returnType falls into the final branch, since it matches none of the named
			// types.
			returnType = StringUtil.isNotNull(returnType) ? returnType : "";
			String mode = tagNode.getAttribute("expression_mode");
			String loadType = tagNode.getAttribute("loadType");
			String controlsId = tagNode.getAttribute("controlIds");
			controlsId = StringUtil.isNotNull(controlsId) ? controlsId : "";

			//只有为"isRow"时才为true
			boolean isRow = "isRow".equals(mode);
			String id = tagNode.getAttribute("id");
			StringBuilder htmlStr = new StringBuilder();
			// The attribute value is double-quoted, so its inner settings use single quotes. It
			// ends with " />", which closes the xtext tag it is appended to. A missing loadType is
			// appended as the text "null".
			htmlStr.append(" htmlElementProperties=\"");
			htmlStr.append(" formula_calculation='true'");
			htmlStr.append(" isRow='").append(isRow).append("'");
			htmlStr.append(" returnType='").append(returnType).append("'");
			htmlStr.append(" loadType='").append(loadType).append("'");
			htmlStr.append(" controlsId='").append(controlsId).append("'");
			htmlStr.append("\" />");

			String label = tagNode.getAttribute("label");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(tagNode.toHtml());
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
				TagNodeUtils.buildControlWrapHTMLBegin(id, id, "formula_calculation", "formulaCalculation"));

			jsp.append("\r\n").append(TagNodeUtils.getElementTab());
			// returnType is compared in lower case, so "Select" and "SELECT" both match.
			if ("select".equals(returnType.toLowerCase())) {
				// Select, radio and checkbox results show only the stored text value at
				// id+"_text", with no style, title or readonly attributes.
				jsp.append("<xform:viewShow>");
				jsp.append("<xform:text ");
				jsp.append(" property=\"extendDataFormInfo.value(" + id + "_text)\"");
				jsp.append(" />");
				jsp.append("</xform:viewShow>");
			} else if ("radio".equals(returnType.toLowerCase()) || "checkbox".equals(returnType.toLowerCase())) {
				jsp.append("<xform:viewShow>");
				jsp.append("<xform:text ");
				jsp.append(" property=\"extendDataFormInfo.value(" + id + "_text)\"");
				jsp.append(" />");
				jsp.append("</xform:viewShow>");
			} else if ("address".equals(returnType.toLowerCase())) {
				jsp.append("<xform:xtext");
				// Address results bind to the ".name" sub-property instead of "_text". For
				// example, id "fd1" gives extendDataFormInfo.value(fd1.name).
				jsp.append(" property=\"extendDataFormInfo.value(" + id + ".name)\"");
				jsp.append(" isLoadDataDict=\"false\"");
				TagNodeUtils.setAttribute(jsp, "editReadOnlyStyle", "inputsgl "+tagNode.getAttribute("class"));
				TagNodeUtils.setStyle(jsp, tagNode);
				TagNodeUtils.setReadOnly(jsp, tagNode);
				TagNodeUtils.setTitleAndSubject(jsp, label);

				TagNodeUtils.setAttribute(jsp, "className", "inputsgl "+tagNode.getAttribute("class"));
				// Appending htmlStr also closes the xtext tag, so nothing may be written to the
				// tag after this.
				jsp.append(htmlStr);
			} else {
				// Every other return type, including an empty one, binds to id+"_text". For
				// example, id "fd1" gives extendDataFormInfo.value(fd1_text).
				jsp.append("<xform:xtext");
				jsp.append(" property=\"extendDataFormInfo.value(" + id + "_text)\"");
				jsp.append(" isLoadDataDict=\"false\"");
				TagNodeUtils.setAttribute(jsp, "editReadOnlyStyle", "inputsgl "+tagNode.getAttribute("class"));
				TagNodeUtils.setStyle(jsp, tagNode);
				TagNodeUtils.setReadOnly(jsp, tagNode);
				TagNodeUtils.setTitleAndSubject(jsp, label);

				TagNodeUtils.setAttribute(jsp, "className", "inputsgl "+tagNode.getAttribute("class"));
				jsp.append(htmlStr);
			}
			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		}
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("formula_calculation", tagNode)) {
				// The details-table id is set first so the normal parse path writes the control
				// under its row-scoped id.
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}
