/*
 * Turns a mobile field-layout input tag into a JSP c:import of a layout page and writes it
 * straight into the context's shared JSP buffer instead of a new builder. parse walks every
 * element of the control and hands each node to doParse. doParse ignores anything that is not an
 * input tag and copies the tag's model, field, form and parameter attributes into c:param entries.
 * The imported page name is the jspRunProfix attribute plus an _edit or _view suffix, which an EL
 * expression picks when the page runs.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

/*
 * 字段布局
 */
//新建移动端字段布局
@ParseAnnotation(acceptType = "fieldlaylout")
public class MobileFieldLayoutControl implements ParseHandler {

	/*
	 * <input
	 * xform_type="fieldlaylout"
	 * id="fieldlayout1"
	 * fieldParams=""
	 * fieldIds=""
	 * fieldNames=""
	 * subject="字段布局"
	 * fieldPrefix="test:testMain"
	 * fieldObj="字段布局面板的控件名称+_+字段布局面板的控件id"
	 * width=""
	 * align="center"
	 * modelName="com.selnotix.kmss.km.test.model.TestMain"
	 * />
	 */
	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {

		// Writing into the context's existing buffer puts the import at the current position of
		// the page being generated.
		StringBuilder jsp = context.getJsp();
		// Begin, end and middle elements all go to doParse, so the input-tag test inside doParse
		// is the only thing that decides what gets output.
		for (ParseElement e : elem) {
			Node node = e.getNode();
			if (e.isBegin()) {
				doParse(node, jsp);
			} else if (e.isEnd()) {
				doParse(node, jsp);
			} else {
				doParse(node, jsp);
			}
		}
		return true;
	}

	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		if (!(node instanceof InputTag)) {
			return;
		}
		TagNode tagNode = (TagNode) node;

		String modelName = tagNode.getAttribute("modelName");
		String fieldIds = tagNode.getAttribute("fieldIds");
		String fieldNames = tagNode.getAttribute("fieldNames");
		String formIds = tagNode.getAttribute("formIds");
		// formIds falls back to an empty string, so its c:param gets an empty value when the
		// attribute is absent.
		formIds = formIds == null ? "" : formIds;
		String params = tagNode.getAttribute("fieldParams");

		// jspRunProfix becomes the path prefix: with value a/b the import URL resolves to
		// /a/b_edit.jsp or /a/b_view.jsp, depending on the right and page type checked in the EL
		// below.
		String jspRunProfix = tagNode.getAttribute("jspRunProfix");
		// 通过 c:import 引入字段布局的 jsp：
		// 无字段权限时按页面类型(add/edit)决定 edit/view，否则按字段权限决定
		jsp.append("\r\n")
				.append(
						"<c:import url=\"/" + jspRunProfix + "_")
				.append("${empty _xformRight ? "
						+ "((_xformMainForm.method_GET == 'add' || _xformMainForm.method_GET == 'edit')"
						+ " ? 'edit' : 'view')"
						+ " : (_xformRight == 'edit' ? 'edit' : 'view')}")
				.append(".jsp\" charEncoding=\"UTF-8\">").append("\r\n")
				.append("\t")
				.append("\t").append("<c:param name=\"fieldIds\" value=\""
						+ fieldIds + "\" />").append("\r\n")
				.append("\t").append("<c:param name=\"fieldNames\" value=\""
						+ fieldNames + "\" />").append("\r\n")
				.append("\t").append("<c:param name=\"formIds\" value=\""
						+ formIds + "\" />").append("\r\n")
				.append("\t")
				.append("<c:param name=\"pageType\" value=\"${_xformMainForm.method_GET}\" />")
				.append("\r\n")
				.append("\t").append(
						"<c:param name=\"modelName\" value=\"" + modelName
								+ "\" />")
				.append("\r\n")
				.append("\t").append("<c:param name=\"params\" value=\""
						+ params + "\" />").append("\r\n")
				.append("\t").append(
						"<c:param name=\"label\" value=\"${xform:subject('" + tagNode.getAttribute("id") + "','fieldlayoutLabel')}" + "\" />")
				.append("\r\n")
				.append("\t")
				.append("<c:param name=\"mobile\" value=\"true\" />")
				.append("\r\n")
				.append("</c:import>").append("\r\n");

		// The trailing line break and the tab string from TagNodeUtils separate this import from
		// whatever the parser writes next.
		jsp.append("\r\n").append(TagNodeUtils.getElementTab());

	}

}
