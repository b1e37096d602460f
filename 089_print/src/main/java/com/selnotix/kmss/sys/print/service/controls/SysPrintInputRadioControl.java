/*
 * Converts inputRadio tags that carry an items attribute into an xform:radio JSP element inside
 * the online-control wrapper. start echoes the original tag, splits items into lines and writes
 * one xform:simpleDataSource per non-blank line. The option's value and label text are escaped
 * separately for a JSP attribute and for body text. parseDetailsTable adjusts the tag's id and
 * then runs the same parse path.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

/**
 * inputRadio标签转义
 */
public class SysPrintInputRadioControl implements ISysPrintControl,
		FilterAction, ISysPrintDetailsTableSupport {
	public SysPrintInputRadioControl() {
	}

	private Map propertyMap;

	public SysPrintInputRadioControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		// Tags whose items attribute is empty are not claimed, so parse returns false for them.
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("inputRadio", tagNode)
					&& StringUtil.isNotNull(tagNode.getAttribute("items"))) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab());
			jsp.append(tagNode.toHtml());
		}
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab());
			jsp.append(node.toHtml());

			String items = tagNode.getAttribute("items");
			// HTML entities are decoded, and the replacement turns each CRLF into a plain newline
			// so the split below yields one entry per line.
			items = StringEscapeUtils.unescapeHtml(items).replaceAll("\r\n",
					"\\\n");
			String[] texts = StringEscapeUtils.unescapeHtml(items).split("\\n");

			String itemValues = tagNode.getAttribute("itemValues");
			itemValues = StringEscapeUtils.unescapeHtml(itemValues);

			jsp.append("\r\n").append(TagNodeUtils.getElementTab());
			jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(
					tagNode.getAttribute("id"), "xform_radio", "radio")); // add
																			// wrap_online_control
			jsp.append("\r\n").append(TagNodeUtils.getElementTab());
			jsp.append("<xform:radio ");
			TagNodeUtils.setProperty(jsp, tagNode);
			TagNodeUtils.setStyle(jsp, tagNode);
			TagNodeUtils.setAttribute(jsp, "alignment", tagNode);
			TagNodeUtils.setTitleAndSubject(jsp,
					tagNode.getAttribute("label"));

			jsp.append(">");
			jsp.append("\r\n");

			String key = null;
			String value = null;
			// Blank lines are skipped. "Yes|1" shows "Yes" with value "1"; "Maybe" uses "Maybe"
			// for both; parts after the second "|" are ignored.
			for (int i = 0; i < texts.length; i++) {
				String text = texts[i];
				if (StringUtil.isNotNull(text)) {
					String[] keyValues = text.split("\\|");
					key = value = "";
					if (keyValues.length > 1) {

						key = keyValues[0];
						value = keyValues[1];
					} else {
						key = keyValues[0];
						value = keyValues[0];
					}

					jsp.append((new StringBuilder()).append(
							"<xform:simpleDataSource value='")
							.append(escapeJspAttribute(value))
							.append("'>").append(escapeJspText(key))
							.toString());
					jsp.append("</xform:simpleDataSource>");

				}
			}

			jsp.append("\r\n").append(TagNodeUtils.getElementTab());
			jsp.append("</xform:radio>");
			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		}
	}

	/**
	 * Backslashes are escaped first so the ones added later are not doubled. Quotes, $ and # are
	 * escaped, and scriptlet delimiters are broken, e.g. "a'b" becomes "a\'b" and "${x}" becomes
	 * "\${x}".
	 */
	private static String escapeJspAttribute(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\"", "\\\"").replace("$", "\\$")
				.replace("#", "\\#").replace("<%", "<\\%")
				.replace("%>", "%\\>");
	}

	/**
	 * Replaces & first so the entities produced for < and > are not escaped again, e.g. "<b>"
	 * becomes "&lt;b&gt;". $ and # are also escaped.
	 */
	private static String escapeJspText(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("$", "\\$")
				.replace("#", "\\#");
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("inputRadio", tagNode)) {
				// The id is adjusted before parse checks items, so a tag without items keeps the
				// changed id even though false is returned.
				TagNodeUtils.setDetailsTableId(tagNode);
				return this.parse(tagNode, lexer, templateJsp, controls);
			}
		}
		return false;
	}
}
