/*
 * Converts a designer element of type divcontrol into a styled div that wraps other controls.
 * doParse writes the wrapper and an open div tag, skips ahead through parseRightConfig and then
 * closes the opening tag. Next, TagNodeUtils.loopDoParse passes each inner node to the registered
 * controls, and finally the closing div and wrapper end are written. The same path serves details
 * tables, where nested controls are called through parseDetailsTable with the table's id prefix.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

/**
 * 模板分栏控件解析
 * 
 */
public class SysFormTemplateDivControl implements ISysFormTemplateControl,
		ISysFormTemplateDetailsTableControl {

	private static final Log log = LogFactory
			.getLog(SysFormTemplateDivControl.class);

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("divcontrol", tagNode)) {
				doParse(tagNode, lexer, jsp, controls, false, null);
				return true;
			}
		}
		return false;
	}

	private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp,
			final List<ISysFormTemplateControl> controls,
			final boolean isDetail, final String tableId) throws Exception {
		String tagName = tagNode.getTagName();
		// The call order matters. start leaves the div tag open, parseRightConfig moves the lexer
		// without writing anything, and endStart closes the tag before any child markup is added.
		start(tagNode, jsp);
		Node node = parseRightConfig(tagNode, lexer, jsp);
		endStart(jsp);
		node = TagNodeUtils.loopDoParse(tagName, node, lexer, jsp,
				new LoopAction() {
					@Override
					public boolean action(Node tagNode, Lexer lexer,
							StringBuilder jsp,
							List<ISysFormTemplateControl> controls)
							throws Exception {
						// The first control that reports the node as handled wins, so the order of
						// the list decides priority. A false result means no control took the
						// node.
						for (ISysFormTemplateControl control : controls) {
							if (isDetail) {
								if (control instanceof ISysFormTemplateDetailsTableControl) {
									ISysFormTemplateDetailsTableControl c = ((ISysFormTemplateDetailsTableControl) control);
									if (c.parseDetailsTable(tagNode, lexer,
											jsp, tableId, controls)) {
										return true;
									}
								}
							} else {
								if (control.parse(tagNode, lexer, jsp, controls)) {
									return true;
								}
							}
						}
						return false;
					}
				}, controls);
		end(node, jsp);
	}

	private final void end(Node node, StringBuilder jsp) throws ParserException {
		log.debug("DIV控件结束！");
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("</div>")
				.append("\r\n");
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
	}

	private final void start(Node node, StringBuilder jsp)
			throws ParserException {
		log.debug("DIV控件开始...");
		if (node instanceof TagNode) {
			String id = ((TagNode) node).getAttribute("id");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					TagNodeUtils.buildControlWrapHTMLBegin(id, "divcontrol",
							"div"));
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					"<div ");
			// Width, height, overflow and border size come straight from the tag. groundStyle and
			// customCss are appended verbatim only when set, so they must carry their own
			// semicolons to combine with other rules.
			jsp.append(" id='" + id + "' ");
			jsp.append(" style='");
			String width = ((TagNode) node).getAttribute("width");
			jsp.append("width:" + width + ";");
			String height = ((TagNode) node).getAttribute("height");
			jsp.append("height:" + height + ";");
			String overflow = ((TagNode) node).getAttribute("overflow");
			jsp.append("overflow:" + overflow + ";");
			String borderSize = ((TagNode) node).getAttribute("borderSize");
			jsp.append("border-width:" + borderSize + ";");
			String groundStyle = ((TagNode) node).getAttribute("groundStyle");
			if (StringUtil.isNotNull(groundStyle)) {
				jsp.append(groundStyle);
			}
			String customCss = ((TagNode) node).getAttribute("customCss");
			if (StringUtil.isNotNull(customCss)) {
				jsp.append(customCss);
			}
			jsp.append("'");
		}
	}

	private final void endStart(StringBuilder jsp) {
		jsp.append(">");
	}

	private final void appendAttrs(String prefix, List<?> attrs,
			StringBuilder jsp) {
		String prefixLo = prefix.toLowerCase();
		String prefixUp = prefix.toUpperCase();
		for (Iterator<?> it = attrs.iterator(); it.hasNext();) {
			Attribute attr = (Attribute) it.next();
			String name = attr.getName();
			String value = attr.getValue();
			if (StringUtil.isNotNull(value)) {
				if (name.startsWith(prefix) || name.startsWith(prefixUp)
						|| name.startsWith(prefixLo)) {
					TagNodeUtils.setAttribute(jsp, name, value);
					if (log.isDebugEnabled()) {
						log.debug("设置属性 " + name + " = " + value);
					}
				}
			}
		}
	}

	private final Node parseRightConfig(TagNode tagNode, Lexer lexer,
			StringBuilder jsp) throws ParserException {
		// Nodes read here are not written to jsp. Everything between the div tag and the first
		// form-design control, or the matching close tag, is therefore skipped.
		Node node = tagNode;
		// index tracks nesting depth and starts at 1 for the div that is already open. For
		// example, a nested <DIV makes it 2, a </DIV brings it back to 1, and the next </DIV makes
		// it 0 and stops on that closing node.
		int index = 1;
		String tagName = tagNode.getTagName();
		String start = "<" + tagName;
		String end = "</" + tagName;
		while ((node = lexer.nextNode()) != null) {
			if (node instanceof TagNode) {
				TagNode tNode = (TagNode) node;
				// 遇到结束控件，结束本次处理
				if (TagNodeUtils.isFormDesign(tNode)) {
					return node;
				}
			}
			// The node's html is upper-cased before it is matched against the opening and closing
			// tag prefixes.
			String html = node.toHtml().toUpperCase();
			if (html.startsWith(start)) {
				index++;
			} else if (html.startsWith(end)) {
				index--;
			}
			if (index == 0) {
				break;
			}
		}
		// If input runs out before either stop condition, the returned node is null.
		return node;
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, final String idPrefix,
			final List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("divcontrol", tagNode)) {
				// The prefix is applied to the div's own id before doParse runs, and it is then
				// passed down so nested controls get the same prefix.
				TagNodeUtils.setDetailsTableId(idPrefix, tagNode);
				doParse(tagNode, lexer, templateJsp, controls, true, idPrefix);
				return true;
			}
		}
		return false;
	}
}
