/*
 * Turns an address-book input found in a form template's HTML into an xform:address JSP tag, both
 * at top level and inside details tables. parse and parseDetailsTable each claim a node only when
 * TagNodeUtils.isType matches "address". parse passes this class to TagNodeUtils.filterNode as its
 * FilterAction. parseDetailsTable instead goes through TagNodeUtils.loopForDetailsTable with a
 * LoopAction that first rewrites the input id. Both paths end in doParse, which writes the
 * wrapper, the tag and its attributes.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

public class SysFormTemplateAddressControl implements ISysFormTemplateControl, FilterAction,ISysFormTemplateDetailsTableControl {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("address", tagNode)) {
				TagNodeUtils.removeDesignAttrs(tagNode);
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Only InputTag nodes produce output; any other node appends nothing. For an input with id
	 * "f1" the bound properties become extendDataFormInfo.value(f1.id) and
	 * extendDataFormInfo.value(f1.name).
	 */
	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		if (node instanceof InputTag) {
			InputTag input = (InputTag) node;
			// Only the exact string "true" enables multi-select; a missing or different value
			// gives false.
			boolean multi = "true".equals(input.getAttribute("multiSelect"));
			String orgType = input.getAttribute("orgType");
			String idField = "extendDataFormInfo.value(" + input.getAttribute("id") + ".id" + ")";
			String nameField = "extendDataFormInfo.value(" + input.getAttribute("id") + ".name" + ")";

			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(TagNodeUtils.buildControlWrapHTMLBegin(input.getAttribute("id"), input.getAttribute("id") + ".id", "xform_address", "address"));
			jsp.append("<xform:address");
			TagNodeUtils.setAttribute(jsp, "propertyId", idField); // 关联字段
			// 唯一ID
			TagNodeUtils.setAttribute(jsp, "propertyName", nameField);// 关联字段
			// Name
			TagNodeUtils.setAttribute(jsp, "mulSelect", String.valueOf(multi));// 是否多选
			TagNodeUtils.setAttribute(jsp, "orgType", orgType);// 地址本类型
			TagNodeUtils.setTitleAndSubject(jsp, "${xform:subject('"+input.getAttribute("id")+"','label')}");
			TagNodeUtils.setAttribute(jsp, "style", input);
			TagNodeUtils.setAttribute(jsp, "required", input);
			TagNodeUtils.setAttribute(jsp, "validators", TagNodeUtils.buildValidators(input));
			TagNodeUtils.setReadOnly(jsp, input);
			// The change handler runs the form's dispatch and then fires relation_event_setvalue
			// with the field's id, so other listeners on the document learn of the new value.
			TagNodeUtils.setAttribute(jsp, "onValueChange", "function(value, domElement){__xformDispatch.call(this,value,domElement);$(document).trigger($.Event('relation_event_setvalue'),Address_GetIdByInputField(this));}");
			
			jsp.append(" isLoadDataDict=\"false\" />");
			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
			jsp.append(TagNodeUtils.buildControlIsMarkHtml(input));
		}
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		jsp.append(node.toHtml()).append("\r\n");
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		doParse(node, jsp);
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(node.toHtml());
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, final String idPrefix, List<ISysFormTemplateControl> controls) throws Exception {

		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("address", tagNode)) {
				TagNodeUtils.loopForDetailsTable(this, tagNode, lexer, templateJsp, idPrefix, controls, new LoopAction() {

					@Override
					public boolean action(Node aTagNode, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
						if (aTagNode instanceof InputTag) {
							InputTag input = (InputTag) aTagNode;
							// The id is rewritten with the details-table prefix before doParse, so
							// the generated property names point at the row's field rather than a
							// top-level one.
							TagNodeUtils.setDetailsTableId(idPrefix, input);
							doParse(input, jsp);
							return true;
						}
						return false;
					}
				});
				// true is returned whenever the type matches, whatever the loop action returned
				// for individual nodes.
				return true;
			}
		}

		return false;
	}

}
