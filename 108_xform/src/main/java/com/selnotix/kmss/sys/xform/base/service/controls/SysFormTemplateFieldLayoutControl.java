/*
 * Converts "fieldlaylout" type tags into a c:import of a page whose path prefix comes from the
 * tag's jspRunProfix attribute. The tag's field ids, field names, form ids, model name and params
 * are passed as c:params. parse fixes the required flag and calls filterNode with this object.
 * start, filter and end all delegate to doParse, which emits output only for InputTag nodes.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

public class SysFormTemplateFieldLayoutControl implements
		ISysFormTemplateControl,
		FilterAction {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("fieldlaylout", tagNode)) {
				TagNodeUtils.fixRequired(tagNode);
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		if (!(node instanceof InputTag)) {
			return;
		}
		TagNode tagNode = (TagNode) node;
		String id = tagNode.getAttribute("id");
		String modelName = tagNode.getAttribute("modelName");
		String fieldIds = tagNode.getAttribute("fieldIds");
		String fieldNames = tagNode.getAttribute("fieldNames");
		String formIds = tagNode.getAttribute("formIds");
		// Only formIds is defaulted to empty. The other attributes are concatenated into the
		// markup as returned.
		formIds = formIds == null ? "" : formIds;
		String params = tagNode.getAttribute("fieldParams");

		String jspRunProfix = tagNode.getAttribute("jspRunProfix");

		// Example: jspRunProfix "a/b" gives "/a/b_edit.jsp" or "/a/b_view.jsp". The same
		// _xformRight and method_GET rule selects the suffix.
		jsp.append("\r\n").append(
				"<c:import url=\"/" + jspRunProfix + "_");
		jsp.append("${empty _xformRight ? ")
				.append("((_xformMainForm.method_GET == 'add' || _xformMainForm.method_GET == 'edit')")
				.append(" ? 'edit' : 'view')").append(" : (_xformRight == 'edit' ? 'edit' : 'view')}");
		jsp.append(".jsp\" charEncoding=\"UTF-8\">");

		jsp.append("\r\n").append("\t").append(("\t"))
				.append("<c:param name=\"fieldIds\" value=\"" + fieldIds + "\" />");
		jsp.append("\r\n").append("\t").append(
				"<c:param name=\"fieldNames\" value=\"" + fieldNames + "\" />");
		jsp.append("\r\n").append("\t").append(
				"<c:param name=\"formIds\" value=\"" + formIds + "\" />");
		// pageType is resolved from method_GET when the JSP renders, not at template-conversion
		// time.
		jsp.append("\r\n").append("\t").append(
				"<c:param name=\"pageType\" value=\"${_xformMainForm.method_GET}\" />");
		jsp.append("\r\n").append("\t").append(
				"<c:param name=\"modelName\" value=\"" + modelName + "\" />");
		jsp.append("\r\n").append("\t").append(
				"<c:param name=\"params\" value=\"" + params + "\" />");
		// The label is looked up through xform:subject with the 'fieldlayoutLabel' key for this
		// id.
		jsp.append("\r\n").append("\t").append(
				"<c:param name=\"label\" value=\"${xform:subject('" + id
						+ "','fieldlayoutLabel')}" + "\" />");
		jsp.append("\r\n").append("</c:import>").append("\r\n");

		// Leaves a line break and an element tab after the import.
		jsp.append("\r\n")
				.append(TagNodeUtils.getElementTab());
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		doParse(node, jsp);
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		doParse(node, jsp);
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		doParse(node, jsp);
	}

}
