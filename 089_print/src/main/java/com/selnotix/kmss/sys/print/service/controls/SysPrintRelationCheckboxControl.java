/*
 * Renders relationCheckbox tags of the print template as an xform:relationCommon element plus a
 * hidden input. parse claims matching nodes and passes them to TagNodeUtils.filterNode with this
 * object as the callback; only start writes output. The tag's source, funKey, inputParams,
 * outputParams and defValue attributes are copied into the element's htmlElementProperties, and
 * getInputDomId derives from inputParams the list of form field ids placed in bindDom.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysPrintRelationCheckboxControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport {

	private Map propertyMap;

	public SysPrintRelationCheckboxControl() {
	}

	public SysPrintRelationCheckboxControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
						 List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("relationCheckbox", tagNode)) {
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
			String className = tagNode.getAttribute("class");
			String alignment = tagNode.getAttribute("alignment");
			// bindDom is a semicolon-terminated list of the fieldIdForm values found in
			// inputParams, and is empty when inputParams is null or empty.
			String bindDom = getInputDomId(inputParams);
			String defValue = tagNode.getAttribute("defValue");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append("<div class='"+className+"' >");
			String params = "{'_source':'"+source+"','_key':'"+funKey+"'}";
			// Each single quote becomes the text quot; so the string can sit inside the
			// single-quoted params attribute; e.g. {'_source':'s'} becomes
			// {quot;_sourcequot;:quot;squot;}.
			params = params.replaceAll("'", "quot;");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(TagNodeUtils.buildControlWrapHTMLBegin(id, "xform_relation_checkbox", "checkbox"));
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append("<xform:relationCommon ");
			TagNodeUtils.setProperty(jsp, tagNode);
			// The relation element is hidden with display:none regardless of the tag's own style.
			TagNodeUtils.setStyle(jsp,"display:none;text-align:left;");
			TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
			TagNodeUtils.setAttribute(jsp, "textShow", "true");
			TagNodeUtils.setAttribute(jsp, "alignment", alignment);
			// The text value goes to the field named from id_text, while the hidden input written
			// below uses the field named from the id itself.
			TagNodeUtils.setAttribute(jsp, "textProperty", TagNodeUtils.getFieldName(id+"_text"));

			jsp.append(" htmlElementProperties=\" bindDom='"+bindDom+"' "
							   + "mytype='relation_checkbox'  "
							   + "myid='"+TagNodeUtils.getFieldName(id)+"' "
							   + "defValue='"+defValue+"' "
							   + "inputParams='"+inputParams+"' "
							   + " outputParams='"+outputParams+"' "
							   + "params='"+params+"' \" ");
			jsp.append(" >");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append("</xform:relationCommon>");
			jsp.append(TagNodeUtils.buildControlWrapHTMLEnd());
			// Hidden input named after the control's field; it comes after the wrapper end but
			// still inside the outer div.
			jsp.append("\r\n").append("<input type='hidden' name='"+TagNodeUtils.getFieldName(id)+"'>");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append("</div>");
			jsp.append("\r\n");
		}
	}

	/**
	 * Reverses the quot; escaping, parses inputParams as a JSON object and collects, for each
	 * top-level entry holding fieldIdForm, its trimmed value followed by a semicolon; e.g.
	 * {a:{fieldIdForm:' f1 '},b:{fieldIdForm:'f2'}} gives f1;f2; in key iteration order. Every
	 * entry value must be a JSON object, since getJSONObject is called for each key.
	 */
	private String getInputDomId(String inputParams){
		StringBuffer inputDomId = new StringBuffer();
		if(StringUtil.isNotNull(inputParams)){
			inputParams = inputParams.replaceAll("quot;", "'");
			JSONObject inputJOSN = JSONObject.fromObject(inputParams);
			Iterator it = inputJOSN.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				JSONObject subInputJson = inputJOSN.getJSONObject(key);
				if(subInputJson.containsKey("fieldIdForm")){
					inputDomId.append(subInputJson.getString("fieldIdForm").trim()+";");
				}
			}
		}
		return inputDomId.toString();
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
									 StringBuilder templateJsp, String idPrefix, List<ISysPrintControl> controls)
			throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("relationCheckbox", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}
