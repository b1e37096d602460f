/*
 * Replaces a fieldlaylout tag with a JSP import of a separate edit or view page, passing the
 * layout's attributes as request parameters. parse claims the tag and runs it through
 * TagNodeUtils.filterNode. Only start produces output, so the tag's own HTML is not echoed. The
 * class does not implement details-table support.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysPrintFieldLayoutControl implements ISysPrintControl,
		FilterAction {

	@SuppressWarnings("unchecked")
	private Map propertyMap;

	@SuppressWarnings("unchecked")
	public SysPrintFieldLayoutControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	public SysPrintFieldLayoutControl() {
	}
	
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// The tag type string is matched exactly as written here.
			if(TagNodeUtils.isType("fieldlaylout", tagNode)){
				TagNodeUtils.filterNode(tagNode, lexer, jsp,this);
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
		doParse(node,jsp);
	}

	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			String id = tagNode.getAttribute("id");
			String modelName = tagNode.getAttribute("modelName");
			String fieldIds = tagNode.getAttribute("fieldIds");
			String fieldNames = tagNode.getAttribute("fieldNames");
			String formIds = tagNode.getAttribute("formIds");
			// A missing formIds is sent as an empty parameter value.
			formIds = formIds==null?"":formIds;
			String params = tagNode.getAttribute("fieldParams");
			String jspRunProfix=tagNode.getAttribute("jspRunProfix");

			// The page name is chosen at render time. If _xformRight is empty, methods "add" and
			// "edit" select the edit page and anything else selects view. Otherwise only
			// _xformRight == 'edit' selects edit. For example, jspRunProfix "a/b" with method
			// "add" imports "/a/b_edit.jsp".
			jsp.append("\r\n").append(
					"<c:import url=\"/"+jspRunProfix+"_").append("${empty _xformRight ? ").append("((_xformMainForm.method_GET == 'add' || _xformMainForm.method_GET == 'edit')")
							.append(" ? 'edit' : 'view')").append(" : (_xformRight == 'edit' ? 'edit' : 'view')}").append(
					".jsp\" charEncoding=\"UTF-8\">");
			jsp.append("\r\n");
			jsp.append("\t").append("\t").append("<c:param name=\"fieldIds\" value=\"" + fieldIds + "\" />").append("\r\n");
			jsp.append("\t").append("<c:param name=\"fieldNames\" value=\""
					+ fieldNames + "\" />").append("\r\n");
			jsp.append("\t").append("<c:param name=\"formIds\" value=\""
					+ formIds + "\" />").append("\r\n");
			jsp.append("\t").append("<c:param name=\"pageType\" value=\"${_xformMainForm.method_GET}\" />").append("\r\n");
			jsp.append("\t").append(
					"<c:param name=\"modelName\" value=\""
							+ modelName + "\" />").append("\r\n");
			jsp.append("\t").append(
			"<c:param name=\"params\" value=\""
					+ params + "\" />").append("\r\n");
			// The label is resolved at render time through xform:subject for this control id,
			// rather than taken from the tag's label attribute.
			jsp.append("\t").append("<c:param name=\"label\" value=\"${xform:subject('").append(tagNode.getAttribute("id")).append("','fieldlayoutLabel')}").append("\" />").append("\r\n");
			jsp.append("</c:import>").append("\r\n");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab());

		}
	}
}
