/*
 * Converts a designer element of type datetime into JSP. start echoes the element's tag with its
 * first pixel width removed, filter replaces each inner input tag with a wrapped xform:datetime
 * tag, and end echoes the node it is given. In a details table the same filter runs through a loop
 * callback, after the input's id has been given the table prefix.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

public class SysFormTemplateDatetimeControl implements
		ISysFormTemplateControl, FilterAction,
		ISysFormTemplateDetailsTableControl {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("datetime", tagNode)) {
				TagNodeUtils.removeDesignAttrs(tagNode);
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		// The node passed to end is echoed whole, the same way start echoed its tag, followed by a
		// line break.
		jsp.append(node.toHtml()).append("\r\n");
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		if (node instanceof InputTag) {
			InputTag input = (InputTag) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					TagNodeUtils.buildControlWrapHTMLBegin(input
							.getAttribute("id"), "xform_datetime", "datetime"));
			jsp.append("<xform:datetime");
			TagNodeUtils.setProperty(jsp, input);
			TagNodeUtils.setStyle(jsp, input);
			TagNodeUtils.setAttribute(jsp, "required", input);
			String showScheduling = input.getAttribute("showscheduling");
			if (StringUtil.isNotNull(showScheduling)) {
				jsp
						.append(" ")
						.append("showScheduling")
						.append("=\"")
						.append(StringUtil.XMLEscape(showScheduling))
						.append("\"");
			}
			TagNodeUtils.setReadOnly(jsp, input);
			// Title, subject and placeholder are written as xform:subject EL lookups keyed by the
			// input id, not as raw attribute text. tipInfo only decides whether a placeholder is
			// emitted.
			TagNodeUtils
					.setTitleAndSubject(
							jsp,
							"${xform:subject('"
									+ input.getAttribute("id")
									+ "','label')}");
			String tipInfo = input.getAttribute("tipInfo");
			if (StringUtil.isNotNull(tipInfo)) {
				TagNodeUtils.setAttribute(jsp, "placeholder",
						"${xform:subject('" + input.getAttribute("id")
								+ "','tipInfo')}");

			}
			TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
			// businessType picks the picker mode: timeDialog gives time, dateDialog gives date,
			// and any other or missing value gives datetime.
			if ("timeDialog".equals(input.getAttribute("businessType"))) {
				jsp.append(" dateTimeType=\"time\" isLoadDataDict=\"false\" />");
			} else if ("dateDialog".equals(input.getAttribute("businessType"))) {
				jsp.append(" dateTimeType=\"date\" isLoadDataDict=\"false\" />");
			} else {
				jsp.append(" dateTimeType=\"datetime\" isLoadDataDict=\"false\" />");
			}
			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
			// The isMark markup is appended after the wrapper has been closed.
			jsp.append(TagNodeUtils.buildControlIsMarkHtml(input));
		}
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		String html = node.toHtml();
		// 去掉style中的宽度
		Pattern p = Pattern
				.compile("\\w*((?i)width\\s*:\\s*\\d+px\\s*(;)?)\\w*");
		// Only the first width given in px is dropped, so the designer's fixed width is not
		// carried over. For example, <div style="width:200px;height:20px"> becomes <div
		// style="height:20px">. The replace removes every copy of that exact matched text, and
		// widths in other units are kept.
		Matcher m = p.matcher(html);
		if (m.find()) {
			if (m.groupCount() >= 1) {
				html = html.replace(m.group(1), "");
			}
		}
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(html);
	}

	@Override
	public boolean parseDetailsTable(Node node, final Lexer lexer,
			StringBuilder templateJsp, final String idPrefix,
			final List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("datetime", tagNode)) {
				TagNodeUtils.loopForDetailsTable(this, tagNode, lexer,
						templateJsp, idPrefix, controls, new LoopAction() {
							@Override
							public boolean action(Node aTagNode, Lexer lexer,
									StringBuilder jsp,
									List<ISysFormTemplateControl> controls)
									throws Exception {
								// Only input tags are taken by this callback; returning false
								// reports the node as not handled.
								if (aTagNode instanceof InputTag) {
									InputTag input = (InputTag) aTagNode;
									TagNodeUtils.setDetailsTableId(idPrefix,
											input);
									filter(aTagNode, jsp);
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
