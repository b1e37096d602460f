/*
 * Converts a designer tag of type relationSelect into print markup: the control wrapper, a div
 * with a class, and an xform:xselect that carries the relation parameters. Only start writes
 * output. It first records the node's class attribute in parentClass, then calls doParse, which
 * reads that field back. parseDetailsTable handles the same tag inside a details table by calling
 * setDetailsTableId before delegating to parse.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysPrintRelationSelectControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport{

	private Map propertyMap;
	
	public SysPrintRelationSelectControl(){
		
	}
	public SysPrintRelationSelectControl(Map propertyMap){
		this.propertyMap = propertyMap;
	}

	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if(TagNodeUtils.isType("relationSelect", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	public void end(Node node, StringBuilder jsp) throws Exception {

	}

	public void filter(Node node, StringBuilder jsp) throws Exception {

	}

	/**
	 * parentClass holds the class attribute of the node most recently given to start. doParse uses
	 * it as the fallback div class, so start must set it before doParse runs.
	 */
	private String parentClass;

	public void start(Node node, StringBuilder jsp) throws ParserException {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			parentClass = tagNode.getAttribute("class");
		}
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
			// Same quote encoding as the radio control: every ' becomes quot; so the JSON fits
			// inside a single-quoted attribute value.
			String params = "{'_source':'" + source + "','_key':'" + funKey + "'}";
			params = params.replaceAll("\'","quot;");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					TagNodeUtils.buildControlWrapHTMLBegin(id, "xform_relation_select", "select"));

			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("<div ");
			// parent_class wins when it is non-empty. Otherwise the tag's own class, saved by
			// start, is used.
			String canApplyClass = tagNode.getAttribute("parent_class");
			if(StringUtil.isNull(canApplyClass)){
				canApplyClass = parentClass;
			}
			TagNodeUtils.setAttribute(jsp,"class", canApplyClass);
			// display:inline keeps the select inline with the surrounding content.
			TagNodeUtils.setStyle(jsp, "display:inline;");
			jsp.append(">");

			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("<xform:xselect ");
			TagNodeUtils.setProperty(jsp, tagNode);
			TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
			// The xselect is asked to show a please-select entry and its text. The text is bound
			// to the id plus "_text" field through getFieldName.
			TagNodeUtils.setAttribute(jsp, "showPleaseSelect", "true");
			TagNodeUtils.setAttribute(jsp, "textShow", "true");
			TagNodeUtils.setAttribute( jsp, "textProperty", TagNodeUtils.getFieldName(id+"_text"));
			// Unlike the radio control, myid here is the raw id, not passed through getFieldName.
			// width, inputParams and outputParams are copied verbatim, and an absent value appears
			// as null.
			jsp.append(" htmlElementProperties=\" width='"+tagNode.getAttribute("width")+"' mytype='relation_select'  myid='"+ id +
					"' inputParams='"+ inputParams + "'  outputParams='"+ outputParams + "' params='" + params + "' \" ");
			jsp.append(" >");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("</xform:xselect>");
			//后端不支持的地方用此标签防止xform标签解析
			jsp.append(TagNodeUtils.buildControlWrapHTMLEnd());
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("</div>");
			jsp.append("\r\n");
		}
	}
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if(TagNodeUtils.isType("relationSelect", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}

}
