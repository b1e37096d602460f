/*
 * Renders "fSelect" type tags as xform:fSelect JSP tags inside a control wrapper. The label comes
 * from xform:subject and the options from an xform:langDataSource keyed by the select id. On the
 * main form, parse fixes the required flag and calls filterNode with this object. Its start,
 * filter and end methods each call doParse, which writes output only for SelectTag nodes. In
 * detail tables, the outer tag's style and class are copied onto each inner select as parent_style
 * and parent_class and given the table id prefix before doParse runs.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.SelectTag;
import org.htmlparser.util.ParserException;

public class SysFormTemplateFSelectControl implements ISysFormTemplateControl,
		FilterAction,
		ISysFormTemplateDetailsTableControl {

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			final StringBuilder templateJsp, final String idPrefix, final List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("fSelect", tagNode)) {
				// Read before the loop because the inner select, not this outer tag, is what
				// doParse renders, so it must carry these values.
				final String parent_style = tagNode.getAttribute("style");
				final String parent_class = tagNode.getAttribute("class");
				// The LoopAction claims a node only if it is a SelectTag. Any other node makes it
				// return false.
				TagNodeUtils.loopForDetailsTable(this, tagNode, lexer, templateJsp, idPrefix, controls, new LoopAction() {
					@Override
					public boolean action(Node aTagNode, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
						if (aTagNode instanceof SelectTag) {
							SelectTag select = (SelectTag) aTagNode;
							select.setAttribute("parent_style", parent_style);
							select.setAttribute("parent_class", parent_class);
							TagNodeUtils.setDetailsTableId(idPrefix, select);
							doParse(aTagNode, jsp);
							return true;
						}
						return false;
					}
				});
				return true;
			}
		}
		return false;
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		// Design-time attributes are stripped before the tag is echoed, so they do not reach the
		// JSP.
		if (node instanceof TagNode) {
			TagNodeUtils.removeDesignAttrs((TagNode) node);
		}
		jsp.append("\r\n")
				.append(TagNodeUtils.getElementTab())
				.append(node.toHtml());

		doParse(node, jsp);
	}

	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		// Nodes that are not selects produce no output here.
		if (node instanceof SelectTag) {
			SelectTag select = (SelectTag) node;
			// The select's own style is replaced by the parent_style value, whatever that
			// attribute holds at this point.
			select.setAttribute("style", select.getAttribute("parent_style"));

			jsp.append("\r\n")
			.append(TagNodeUtils.getElementTab())
			.append(TagNodeUtils.buildControlWrapHTMLBegin(select.getAttribute("id"), "xform_fSelect",
			                "fSelect"));
  
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					"<xform:fSelect ");
			TagNodeUtils.setProperty(jsp, select);
			TagNodeUtils.setStyle(jsp, select);
			TagNodeUtils.setAttribute(jsp, "className",
					select.getAttribute("parent_class"));
			// Title and subject use the EL expression xform:subject(id,'label'), so the label is
			// resolved when the JSP renders.
			TagNodeUtils.setTitleAndSubject(jsp, "${xform:subject('"
					+ select.getAttribute("id") + "','label')}");
			TagNodeUtils.setAttribute(jsp, "required", select);
			TagNodeUtils.setAttribute(jsp, "leastNItem", select);
			// The please-select entry is always shown, and every value change calls
			// __xformDispatch.
			TagNodeUtils.setAttribute(jsp, "showPleaseSelect", "true");
			TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
			jsp.append(">");

			jsp.append("\r\n").append("<xform:langDataSource>");
			jsp.append(
					"<xform:lang id='" + select.getAttribute("id") + "' option='items'/>");
			jsp.append("</xform:langDataSource>");

			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					"</xform:fSelect>").append("\r\n");

			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());

			// The mark HTML is appended after the wrapper end, outside the container.
			jsp.append(TagNodeUtils.buildControlIsMarkHtml(select));
		}
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		doParse(node, jsp);
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		// The closing tag is echoed before doParse, so any select output follows it.
		jsp.append(node.toHtml()).append("\r\n");

		doParse(node, jsp);
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("fSelect", tagNode)) {
				TagNodeUtils.fixRequired(tagNode);
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

}
