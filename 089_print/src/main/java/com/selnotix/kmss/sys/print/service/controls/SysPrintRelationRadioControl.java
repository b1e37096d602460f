/*
 * Converts a designer tag of type relationRadio into print-page JSP markup. parse claims the tag
 * and hands it to TagNodeUtils.filterNode with this object as the FilterAction. Of the callbacks,
 * only start writes anything: through doParse it appends a class-wrapped div, the control wrapper
 * and a hidden xform:relationCommon tag that carries the relation parameters. parseDetailsTable
 * does the same for a tag inside a details table, after TagNodeUtils.setDetailsTableId has
 * adjusted the node. getInputDomId turns the inputParams JSON into the list of bound field ids.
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

public class SysPrintRelationRadioControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport{

	private Map propertyMap;
	
	public SysPrintRelationRadioControl(){
		
	}
	public SysPrintRelationRadioControl(Map propertyMap){
		this.propertyMap = propertyMap;
	}

	/**
	 * Returns true only for a tag node of type relationRadio. On false, nothing has been appended
	 * to jsp.
	 */
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if(TagNodeUtils.isType("relationRadio", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * end and filter add nothing, because start writes the control's whole markup at once.
	 */
	public void end(Node node, StringBuilder jsp) throws Exception {

	}

	public void filter(Node node, StringBuilder jsp) throws Exception {

	}

	public void start(Node node, StringBuilder jsp) throws Exception {
		doParse(node, jsp);
	}
	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		if(node instanceof TagNode) {
			TagNode tagNode= (TagNode) node;
			String id = tagNode.getAttribute("id");
			String inputParams = tagNode.getAttribute("inputParams");
			String outputParams = tagNode.getAttribute("outputParams");;
			String source = tagNode.getAttribute("source");
			String funKey = tagNode.getAttribute("funKey");
			String className = tagNode.getAttribute("class");
			String alignment = tagNode.getAttribute("alignment");
			// bindDom is computed from the inputParams text as the tag carries it, before that
			// text is copied verbatim into htmlElementProperties below.
			String bindDom = getInputDomId(inputParams);
			String defValue = tagNode.getAttribute("defValue");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
				"<div class='" + className +"' >");
			// The string is built with single quotes, then every ' is replaced by quot; because
			// the value sits inside a single-quoted attribute. For example, source "s" and funKey
			// "k" give {quot;_sourcequot;:quot;squot;,quot;_keyquot;:quot;kquot;}.
			String params = "{'_source':'" + source + "','_key':'" + funKey + "'}";
			params = params.replaceAll("\'","quot;");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					TagNodeUtils.buildControlWrapHTMLBegin(id, "xform_relation_radio", "radio"));
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("<xform:relationCommon ");
			TagNodeUtils.setProperty(jsp, tagNode);
			// display:none hides the relationCommon element itself; only its text output, enabled
			// just below, is meant to show.
			TagNodeUtils.setStyle(jsp, "display:none;text-align:left;");
			TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
			TagNodeUtils.setAttribute(jsp, "textShow", "true");
			TagNodeUtils.setAttribute(jsp, "alignment", alignment);
			// The shown text goes to a companion field named from id plus "_text", mapped through
			// getFieldName like myid below.
			TagNodeUtils.setAttribute( jsp, "textProperty", TagNodeUtils.getFieldName(id+"_text"));
			// All of these values are joined by plain concatenation into one attribute string. An
			// absent attribute therefore appears as the literal text null, for example
			// defValue='null'.
			jsp.append(" htmlElementProperties=\" bindDom='"+ bindDom + "' mytype='relation_radio'  myid='"+TagNodeUtils.getFieldName(id) +"' defValue='"+defValue+
					"' inputParams='"+ inputParams + "'  outputParams='"+ outputParams + "' params='" + params + "' \" ");
			jsp.append(" >");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					"</xform:relationCommon>");
			//后端不支持的地方用此标签防止xform标签解析
			jsp.append("</xformflag>");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("</div>");
			jsp.append("\r\n");
		}
	}
	/**
	 * The method reverses the quot; encoding and parses the result as a JSON object. For each
	 * top-level entry that has fieldIdForm, it appends the trimmed value and a semicolon. For
	 * example, entries giving " fd_a " and "fd_b" yield "fd_a;fd_b;" with the trailing semicolon
	 * kept. Entries without fieldIdForm are skipped, and null or empty input yields "". Each
	 * top-level value must itself be a JSON object, as getJSONObject requires.
	 */
	private String getInputDomId(String inputParams) {
		StringBuffer inputDomId = new StringBuffer();
		if (StringUtil.isNotNull(inputParams)) {
			inputParams = inputParams.replaceAll("quot;" , "'");
			JSONObject	inputJOSN = JSONObject.fromObject(inputParams);
			Iterator it = inputJOSN.keys();
			while(it.hasNext()){
				String key = (String)it.next();
				JSONObject subInputJson = inputJOSN.getJSONObject(key);
				if (subInputJson.containsKey("fieldIdForm"))
					inputDomId.append(subInputJson.getString("fieldIdForm").trim()+";");
			}
			
	}
		return inputDomId.toString();
}
	/**
	 * The details-table variant differs from parse only in calling setDetailsTableId on the node
	 * before delegating. It returns false for any other tag.
	 */
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if(TagNodeUtils.isType("relationRadio", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}

}
