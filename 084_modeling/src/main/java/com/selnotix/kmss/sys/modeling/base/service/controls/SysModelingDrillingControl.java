/*
 * Turns a design-time tag of type "drilling" into JSP markup. The markup is a control wrapper
 * holding a hidden xform:xtext bound to the tag's id, plus an import of the modeling placeholder
 * page that receives the control id and the current status. parse and parseDetailsTable both check
 * the tag type, strip design attributes and hand off to doParse. doParse appends the wrapper
 * start, the body and the wrapper end in that order, then passes the tag to
 * TagNodeUtils.filterNode with this object as the filter action.
 */
package com.selnotix.kmss.sys.modeling.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.sys.xform.base.service.controls.FilterAction;
import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

/**
 * 钻取控件
 *
 */
public class SysModelingDrillingControl implements ISysFormTemplateControl,
		FilterAction, ISysFormTemplateDetailsTableControl {
	/**
	 * Returns true only for a TagNode whose type is "drilling", after its markup has been appended
	 * to jsp; any other node leaves jsp untouched and returns false.
	 */
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("drilling", tagNode)) {
				TagNodeUtils.removeDesignAttrs(tagNode);
				doParse(tagNode, lexer, jsp);
				return true;
			}
		}
		return false;
	}

	private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp)
			throws ParserException {
		// Reads the id straight from the tag's own "id" attribute, unlike the other modeling
		// controls, which take it from the fd_values JSON.
		String fdId = tagNode.getAttribute("id");
		// jsp添加控件包裹标签
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(fdId, null, "drilling", "drilling", true));
		jsp.append("\r\n");

		jsp.append("<xform:xtext");
		TagNodeUtils.setAttribute(jsp, "property", TagNodeUtils.getFieldName(fdId));
		// 本身无需显示
		TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
		jsp.append("></xform:xtext>");
		jsp.append("\r\n");

		// 利用占位符
		jsp.append("<c:import url=\"/sys/modeling/base/form/xform/controls/placeholder/main/placeholder.jsp\">");
		// The raw id goes into the import as controlId, and the hidden xtext above binds the field
		// name that getFieldName builds from the same id.
		jsp.append("\r\n").append("<c:param name=\"controlId\" value=\"" + fdId + "\" />");
		jsp.append("\r\n").append("<c:param name=\"status\" value=\"" + TagNodeUtils.getRightElHtml() + "\" />");
		jsp.append("\r\n").append("</c:import>");

		jsp.append("\r\n");
		// jsp追加控件包裹标签结尾
		jsp.append("\r\n")
				.append(TagNodeUtils.buildControlWrapHTMLEnd());
		// 过滤所有节点
		TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
	}

	/**
	 * start, filter and end write nothing, so any node filterNode hands to these hooks adds no
	 * markup to jsp.
	 */
	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {

	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
	}

	/**
	 * idPrefix is not used here, so a drilling control inside a details table produces the same
	 * markup as one outside it.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("drilling", tagNode)) {
				TagNodeUtils.removeDesignAttrs(tagNode);
				doParse(tagNode, lexer, templateJsp);
				return true;
			}
		}
		return false;
	}
}
