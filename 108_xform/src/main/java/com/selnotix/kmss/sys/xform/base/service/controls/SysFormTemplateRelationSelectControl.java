/*
 * Turns a "relationSelect" designer tag into an xform:xselect element wrapped in a sized
 * inline-block div. Its data source, function key and input/output parameter mappings are passed
 * to the page script through htmlElementProperties. parse hands the tag to TagNodeUtils.filterNode
 * with this object as the FilterAction, and parseDetailsTable gives each select tag a row-prefixed
 * id before rendering it. start stores the class of the node it receives in parentClass before
 * calling doParse. A later select without its own parent_class then reuses that class, so this
 * field is state shared across calls on the same instance.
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
import org.htmlparser.tags.SelectTag;
import org.htmlparser.util.ParserException;

public class SysFormTemplateRelationSelectControl implements
		ISysFormTemplateControl, FilterAction,
		ISysFormTemplateDetailsTableControl {
	/**
	 * Set by start from the node's class attribute and read by doParse as the fallback div class.
	 * Nothing resets it between tags. parseDetailsTable never calls start, so on that path it
	 * holds whatever an earlier start left, or null.
	 */
	private String parentClass;

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("relationSelect", tagNode)) {
				// 修复控件的显示样式（$)
				TagNodeUtils.fixRequired(tagNode);

				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Only a SelectTag produces output; every other node passed in is ignored.
	 */
	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		if (node instanceof SelectTag) {
			SelectTag select = (SelectTag) node;
			String id = select.getAttribute("id");
			String inputParams = select.getAttribute("inputParams");
			String outputParams = select.getAttribute("outputParams");
			String source = select.getAttribute("source");
			String funKey = select.getAttribute("funKey");
			// Builds an object text in single quotes, then replaces each quote with "quot;" so it
			// can sit inside a single-quoted value within the double-quoted htmlElementProperties.
			// For example, source "x" and funKey "k" give
			// {quot;_sourcequot;:quot;xquot;,quot;_keyquot;:quot;kquot;}.
			String params = "{'_source':'" + source + "','_key':'" + funKey
					+ "'}";
			params = params.replaceAll("'", "quot;");
			// 拼接html
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(TagNodeUtils.buildControlWrapHTMLBegin(id,
							"xform_relation_select", "select"));
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append("<div ");

			// A parent_class on the select wins. If it is empty, the class recorded by start is
			// used.
			String canApplyClass = select.getAttribute("parent_class");
			// 未设置时使用记录下来的父样式
			if (StringUtil.isNull(canApplyClass)) {
				canApplyClass = parentClass;
			}
			TagNodeUtils.setAttribute(jsp, "class", canApplyClass);
			// 控件的总大小
			String parentWidth = select.getAttribute("width_parent");
			TagNodeUtils.setStyle(jsp, "display:inline-block;width:"
					+ parentWidth + "px;");
			jsp.append(">");
			// xform标签
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append("<xform:xselect ");
			// xform标签属性
			TagNodeUtils.setProperty(jsp, select);
			// Title and subject come from the label text looked up by the control id.
			TagNodeUtils.setTitleAndSubject(jsp,
					"${xform:subject('" + select.getAttribute("id")
							+ "','label')}");
			TagNodeUtils.setAttribute(jsp, "required", select);
			TagNodeUtils.setAttribute(jsp, "showPleaseSelect", "true");
			// Value changes are routed to __xformDispatch, and the empty "please select" option is
			// shown.
			TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");

			// 文本值的展示
			TagNodeUtils.setAttribute(jsp, "textShow", "true");
			// The display text is stored under a separate field named by the id plus "_text".
			TagNodeUtils.setAttribute(jsp, "textProperty",
					TagNodeUtils.getFieldName(id + "_text"));
			// bindDom is written only when resetValue is "true" in any case and inputParams is
			// present. inputParams is stored with "quot;" in place of double quotes, so those are
			// restored before JSON parsing. Each entry whose value is an object with fieldIdForm
			// adds that id and a semicolon. For example, {"a":{"fieldIdForm":"f1"},"b":"x"} gives
			// "f1;".
			String resetValue = select.getAttribute("resetValue");
			if (StringUtil.isNotNull(resetValue)
					&& resetValue.equalsIgnoreCase("true")
					&& StringUtil.isNotNull(inputParams)) {
				JSONObject inputObject = JSONObject.fromObject(inputParams
						.replaceAll("quot;", "\""));
				StringBuffer bindDom = new StringBuffer();
				Iterator keyIterator = inputObject.keys();
				while (keyIterator.hasNext()) {
					String key = (String) keyIterator.next();
					Object value = inputObject.get(key);
					if (value instanceof JSONObject && ((JSONObject) value).has("fieldIdForm")) {
						bindDom.append(((JSONObject) value).getString("fieldIdForm")
								+ ";");
					}

				}
				TagNodeUtils.setAttribute(jsp, "bindDom", bindDom.toString());
			}

			// htmlElementProperties
			jsp.append(" htmlElementProperties=\" width='"
					+ select.getAttribute("width")
					+ "' mytype='relation_select' defValue='"
					+ select.getAttribute("defValue") + "' inputParams='"
					+ inputParams + "' "
					+ " outputParams='" + outputParams
					+ "' params='" + params + "' \" ");
			// Ends the opening xselect tag after htmlElementProperties. That value nests width,
			// defValue, inputParams, outputParams and params in single quotes, which is why params
			// had its quotes replaced.
			jsp.append(" >");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append("</xform:xselect>");

			// Loads the shared relation script, then the select's own script.
			jsp.append("\r\n").append(
					"<script>Com_IncludeFile('relation_run.js','../sys/xform/designer/relation/');</script>");
			// 自己的js
			jsp.append("\r\n")
					.append("<script>Com_IncludeFile('relation_select_run.js','../sys/xform/designer/relation_select/');</script>");

			// Closes the div and then the wrapper, in reverse of the order they were opened.
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append("</div>");
			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());

		}

	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		doParse(node, jsp);

	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		doParse(node, jsp);
	}

	/**
	 * Records the incoming tag's class before rendering, so selects handled later can fall back to
	 * it.
	 */
	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		// 先把父样式记录下来
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			parentClass = tagNode.getAttribute("class");
		}
		doParse(node, jsp);
	}

	/**
	 * Only SelectTag nodes in the detail table get the prefixed id and are rendered; any other
	 * node returns false.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, final String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("relationSelect", tagNode)) {
				TagNodeUtils.loopForDetailsTable(this, tagNode, lexer,
						templateJsp, idPrefix, controls, new LoopAction() {
							@Override
							public boolean action(Node tagNode, Lexer lexer,
									StringBuilder jsp,
									List<ISysFormTemplateControl> controls)
									throws Exception {
								if (tagNode instanceof SelectTag) {
									SelectTag select = (SelectTag) tagNode;
									TagNodeUtils.setDetailsTableId(idPrefix,
											select);
									doParse(tagNode, jsp);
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
}
