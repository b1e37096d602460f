/*
 * Turns a designer "relationRule" tag into JSP markup. An input element inside the tag becomes a
 * wrapped block that shows the fields named in its expression, plus a script that starts the rule
 * once the page is ready. parse and parseDetailsTable recognise the tag and pass this object on as
 * the FilterAction or through a LoopAction. Its start, filter and end all route to doParse, which
 * ignores any node that is not an input tag, so only the input produces output. The class keeps no
 * state between calls.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

public class SysFormTemplateRelationRuleControl implements
		ISysFormTemplateControl, FilterAction,
		ISysFormTemplateDetailsTableControl {

	/**
	 * Claims the node only when it is a tag of type relationRule. Returning false lets the caller
	 * offer the node to other controls. fixRequired runs on the tag before filterNode walks its
	 * content.
	 */
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("relationRule", tagNode)) {
				// 修复控件显示样式
				TagNodeUtils.fixRequired(tagNode);
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads op, destdomId, bindEvent, binddomId and id from the input. Each name wrapped in dollar
	 * signs in op is collected once. For example, op "$a$ + $b$ > $a$" gives the set {a, b} and
	 * strFields "a;b", in HashSet iteration order, so that order is not fixed.
	 */
	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		if (node instanceof InputTag) {
			InputTag select = (InputTag) node;
			// 获取控件属性
			String ops = select.getAttribute("op");
			String destdomId = select.getAttribute("destdomId");
			String bindEvent = select.getAttribute("bindEvent");
			String binddomId = select.getAttribute("binddomId");
			// 提取表达式中以$包围的字段
			Pattern p = Pattern.compile("\\$(.*?\\S)\\$");
			// A null op is matched as empty text, so no fields are found and strFields stays
			// empty. The regex group is non-greedy and must end with a non-space character.
			Matcher m = p.matcher(ops == null ? "" : ops);
			Set<String> fieldSet = new HashSet<String>();
			while (m.find()) {
				// 表达式里的字段
				fieldSet.add(m.group(1));
			}
			String strFields = "";
			for (String s : fieldSet) {
				strFields += s + ";";
			}
			// Drops the trailing semicolon left by the loop. When no fields were found, the string
			// is empty and nothing is cut.
			if (StringUtil.isNotNull(strFields)) {
				strFields = strFields.substring(0, strFields.length() - 1);
			}
			// The id is used both for the wrapper and as the last argument of the script
			// constructor.
			String assemblyId = select.getAttribute("id");
			// 拼接html
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(TagNodeUtils.buildControlWrapHTMLBegin(
									select.getAttribute("id"),
									"relationRule", "relationRule"));
			// ====================== 根据权限显示 Begin ======================
			jsp.append("<xform:viewShow>");
			// 查询条件字段
			jsp.append(
					"<xform:viewValueTag fields=\"" + strFields + "\" />");
			jsp.append("</xform:viewShow>");
			// ====================== 根据权限显示  End ======================
			// 调用前台js。拼合表达式。动态加载控件数据
			jsp.append("<script>" + "$(function(){"
					+ "new RelationRuleRun('" + binddomId + "','" + bindEvent
					+ "','" + destdomId + "','" + ops + "','" + assemblyId + "');"
					+ "});" + "</script>");
			// The inline RelationRuleRun call is deferred by the $(function(){}) wrapper. It
			// receives the raw op text and the attribute values as single-quoted string arguments.
			// The two includes below load the shared relation script and the rule script.
			jsp.append("\r\n").append(
					"<script>Com_IncludeFile('relation_run.js','../sys/xform/designer/relation/');</script>");
			jsp.append("\r\n")
					.append("<script>Com_IncludeFile('relation_rule_run.js','../sys/xform/designer/relation_rule/');</script>");
			// Closes the wrapper opened by buildControlWrapHTMLBegin, so the two calls must stay
			// paired.
			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		}

	}

	/**
	 * start, filter and end all delegate to doParse. Because doParse acts only on an InputTag, it
	 * does not matter which callback receives the input.
	 */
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
		doParse(node, jsp);

	}

	/**
	 * Inside a detail table, every inner tag gets its id rewritten with the row prefix before the
	 * input check. Non-input tags therefore also get prefixed ids but return false, and only the
	 * input is rendered.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, final String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("relationRule", tagNode)) {
				TagNodeUtils.loopForDetailsTable(this, tagNode, lexer,
						templateJsp, idPrefix, controls, new LoopAction() {
							@Override
							public boolean action(Node tagNode, Lexer lexer,
									StringBuilder jsp,
									List<ISysFormTemplateControl> controls)
									throws Exception {
								// Non-tag nodes such as text are not claimed.
								if (tagNode instanceof TagNode) {
									TagNode node = (TagNode) tagNode;
									TagNodeUtils.setDetailsTableId(idPrefix,
											node);
									if (!(node instanceof InputTag)) {
										return false;
									}
									doParse(node, jsp);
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
