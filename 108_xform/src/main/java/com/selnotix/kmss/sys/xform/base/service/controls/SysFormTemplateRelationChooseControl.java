/*
 * Turns a relation-choose control from a form design into JSP markup. parse recognises the tag and
 * hands it to TagNodeUtils.filterNode with this object as the FilterAction. The start, filter and
 * end callbacks each pass their node to doParse, which writes output only for input tags. start
 * also records the tag's class in parentClass, and doParse uses it as the wrapper class when the
 * tag has no parent_class. parseDetailsTable does the same inside details tables through
 * TagNodeUtils.loopForDetailsTable, applying the id prefix before doParse. The output is a
 * c:import of relation_choose_display.jsp that carries the control's settings as c:param values.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

/**
 * inputChoose关联选择框
 * 
 */
public class SysFormTemplateRelationChooseControl implements ISysFormTemplateControl, FilterAction, ISysFormTemplateDetailsTableControl {

	/**
	 * Class of the tag last seen by start. It is shared across calls on this instance and read by
	 * doParse as the fallback wrapper class, so it holds whatever the most recent start set.
	 */
	private String parentClass;
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// Only tags that TagNodeUtils identifies as relationChoose are claimed; returning
			// false lets other controls try the node.
			if (TagNodeUtils.isType("relationChoose", tagNode)) {
				TagNodeUtils.fixRequired(tagNode);
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends the wrapped display markup for one input tag. Non-input nodes produce nothing, so a
	 * callback on any other node adds no output.
	 */
	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		if (!(node instanceof InputTag)) {
			return;
		}
		TagNode tagNode = (TagNode) node;
		String id = tagNode.getAttribute("id");
		String inputParams = tagNode.getAttribute("inputParams");
		String outputParams = tagNode.getAttribute("outputParams");
		String outerSearchParams = tagNode.getAttribute("outerSearchParams");
		String bindDom = tagNode.getAttribute("bindDom");
		// The event is fixed to click here rather than read from the tag.
		String bindEvent = "click";
		String source = tagNode.getAttribute("source");
		String funKey = tagNode.getAttribute("funKey");
		String listRule = tagNode.getAttribute("listRule");
	
		String fillType = tagNode.getAttribute("fillType");
		String required = tagNode.getAttribute("_required");
		
		String style = tagNode.getAttribute("style");
		// A missing attribute or the literal text null becomes an empty string, so it never prints
		// as null in the output. fillTypeOne and both dialog sizes follow the same rule.
		if ("null".equals(fillType) || fillType == null) {
			fillType = "";
		}
		String fillTypeOne = tagNode.getAttribute("fillTypeOne");
		if ("null".equals(fillTypeOne) || fillTypeOne == null) {
			fillTypeOne = "";
		}
		String dialogWidth = tagNode.getAttribute("dialogWidth");
		if ("null".equals(dialogWidth) || dialogWidth == null) {
			dialogWidth = "";
		}
		String dialogHeight = tagNode.getAttribute("dialogHeight");
		if ("null".equals(dialogHeight) || dialogHeight == null) {
			dialogHeight = "";
		}
		String oneRowSearchNum = tagNode.getAttribute("oneRowSearchNum");
		// Defaults to 2 search fields per row when unset or null.
		if ("null".equals(oneRowSearchNum) || oneRowSearchNum == null) {
			oneRowSearchNum = "2";
		}
		String appendSearchResult = tagNode.getAttribute("appendSearchResult");
		// Any case of true gives "true"; anything else, including a missing attribute, gives
		// "false". For example TRUE gives true and yes gives false.
		if ("true".equalsIgnoreCase(appendSearchResult)) {
			appendSearchResult = "true";
		} else {
			appendSearchResult = "false";
		}
		// Built with single quotes. source, funKey, bindDom and listRule are not normalised, so a
		// missing one is concatenated as the text null.
		String params = "{'_source':'" + source + "','_key':'" + funKey + "','_dom':'" + bindDom + "','_event':'" + bindEvent + "','listRule':'" + listRule + "','fillTypeOne':'" + fillTypeOne + "','fillType':'" + fillType
				+ "'}";
		// Every single quote becomes quot; so the string can sit inside the single-quoted value
		// attribute below. For example {'_source':'x' becomes {quot;_sourcequot;:quot;xquot;.
		params = params.replaceAll("'", "quot;");
		jsp.append("\r\n").append(TagNodeUtils.getElementTab())
				.append(TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"), "xform_relation_choose", "relationChoose"));
		jsp.append("\r\n" + TagNodeUtils.getElementTab() + "<div ");
		String canApplyClass = tagNode.getAttribute("parent_class");
		// A parent_class on the tag wins; otherwise the class recorded by start is used. The same
		// value is passed on below as the parentClass param.
		if (StringUtil.isNull(canApplyClass)) {
			canApplyClass = parentClass;
		}
		TagNodeUtils.setAttribute(jsp, "class", canApplyClass);
		jsp.append(">");
		jsp.append("\r\n");
		jsp.append("<c:import url='/sys/xform/designer/relation_choose/relation_choose_display.jsp' charEncoding='UTF-8'>");
		jsp.append("\r\n" + "<c:param name='fdControlId' value='" + id + "'></c:param>");

		jsp.append("\r\n" + "<c:param name='required' value='" + required + "'></c:param>");

		jsp.append("\r\n" + "<c:param name='style' value='" + style + "'></c:param>");

		jsp.append("\r\n" + "<c:param name='bindDom' value='" + bindDom + "'></c:param>");

		jsp.append("\r\n" + "<c:param name='bindEvent' value='" + bindEvent + "'></c:param>");

		jsp.append("\r\n" + "<c:param name='subject' value='${xform:subject(\"" + id + "\",\"label\")}'></c:param>");

		jsp.append("\r\n" + "<c:param name='parentClass' value='" + canApplyClass + "'></c:param>");

		jsp.append("\r\n" + "<c:param name='dialogWidth' value='" + dialogWidth + "'></c:param>");

		jsp.append("\r\n" + "<c:param name='dialogHeight' value='" + dialogHeight + "'></c:param>");

		jsp.append("\r\n" + "<c:param name='oneRowSearchNum' value='" + oneRowSearchNum + "'></c:param>");
		jsp.append("\r\n" + "<c:param name='appendSearchResult' value='" + appendSearchResult + "'></c:param>");
		if (StringUtil.isNotNull(inputParams)) {
			// The stored parameters encode double quotes as quot;, so they are restored before
			// JSON parsing.
			JSONObject inputObject = JSONObject.fromObject(inputParams.replaceAll("quot;", "\""));
			StringBuffer inputDomIds = new StringBuffer();
			for (Iterator keyIterator = inputObject.keys(); keyIterator.hasNext();) {
				String key = (String) keyIterator.next();
				Object value = inputObject.get(key);
				// Collects the fieldIdForm of each object-valued entry, each followed by a
				// semicolon. For example {"a":{"fieldIdForm":"f1"},"b":{"fieldIdForm":"f2"}}
				// yields f1;f2; in the JSONObject's key order, and entries without that key are
				// skipped.
				if (value instanceof JSONObject && ((JSONObject) value).has("fieldIdForm")) {
					inputDomIds.append(((JSONObject) value).getString("fieldIdForm") + ";");
				}
			}
			jsp.append("\r\n" + "<c:param name='inputDomIds' value='" + inputDomIds.toString() + "'></c:param>");
		}

		// The raw attribute is passed unchanged and still carries its quot; encoding; only the
		// parsed copy above was decoded.
		jsp.append("\r\n" + "<c:param name='inputParams' value='" + inputParams + "'></c:param>");

		jsp.append("\r\n" + "<c:param name='outputParams' value='" + outputParams + "'></c:param>");

		jsp.append("\r\n" + "<c:param name='outerSearchParams' value='" + outerSearchParams + "'></c:param>");

		jsp.append("\r\n" + "<c:param name='params' value='" + params + "'></c:param>");

		jsp.append("\r\n" + "</c:import>");
		jsp.append("\r\n");
		jsp.append("</div>");
		// Closes the wrapper opened by buildControlWrapHTMLBegin, so the order of the appends
		// keeps the div and the import inside it.
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		jsp.append("\r\n").append(TagNodeUtils.getElementTab());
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
		// Recorded before doParse so the fallback class is available in the same call.
		if (node instanceof TagNode) {
			TagNode tempNode = (TagNode) node;
			parentClass = tempNode.getAttribute("class");
		}
		doParse(node, jsp);
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, final StringBuilder templateJsp, final String idPrefix, List<ISysFormTemplateControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if(TagNodeUtils.isType("relationChoose", tagNode)) {
				// The loop action calls setDetailsTableId on each tag before doParse, so any
				// change it makes is seen when doParse reads the attributes. Non-input tags return
				// false.
				TagNodeUtils.loopForDetailsTable(this, tagNode, lexer, templateJsp, idPrefix, controls, new LoopAction() {
					@Override
					public boolean action(Node aTagNode, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls)
							throws Exception {
						if(aTagNode instanceof TagNode) {
							TagNode tagNode = (TagNode) aTagNode;
							TagNodeUtils.setDetailsTableId(idPrefix, tagNode);
							if (!(tagNode instanceof InputTag)) {
								return false;
							}
							doParse(tagNode, jsp);
							return true;
						}
						return false;
					}
				});
				// Returns true once the tag type matches, whatever the loop action returned.
				return true;
			}
		}
		return false;
	}
}
