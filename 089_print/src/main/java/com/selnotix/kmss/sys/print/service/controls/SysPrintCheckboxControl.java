/*
 * Renders a checkbox form tag as an xform:checkbox JSP element with one option per line of the
 * tag's items attribute. parse hands matching tags to TagNodeUtils.filterNode. Its start callback
 * writes the echoed tag, the control wrapper and the options, and its end callback echoes the tag
 * again.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintCheckboxControl implements ISysPrintControl, FilterAction,
		ISysPrintDetailsTableSupport {

	private Map propertyMap;

	public SysPrintCheckboxControl() {
	}

	public SysPrintCheckboxControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("checkbox", tagNode)) {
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
			// 画出标签内的内容
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(tagNode.toHtml());
		}
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {

	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// 画出标签
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(tagNode.toHtml());

			String items = tagNode.getAttribute("items");
			// The items attribute must be present. Entities are unescaped and each CRLF becomes a
			// single LF, so the split below sees one line per option.
			items = StringEscapeUtils.unescapeHtml(items);
			// 将回车换行统一为换行
			items = items.replaceAll("\r\n", "\\\n");
			String[] texts = items.split("\\n");
			String itemValues = tagNode.getAttribute("itemValues");
			itemValues = StringEscapeUtils.unescapeHtml(itemValues);

			jsp.append("\r\n")
					.append(TagNodeUtils.getElementTab())
					.append(
							TagNodeUtils.buildControlWrapHTMLBegin(tagNode
									.getAttribute("id"), "xform_checkbox",
									"checkbox"));
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					"<xform:checkbox ");
			TagNodeUtils.setProperty(jsp, tagNode);
			TagNodeUtils.setStyle(jsp, tagNode);
			// The data type written for the control is fixed to String.
			TagNodeUtils.setAttribute(jsp, "dataType", "String");
			TagNodeUtils.setAttribute(jsp, "alignment", tagNode);
			TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
			jsp.append(">");
			jsp.append("\r\n");
			for (int i = 0; i < texts.length; i++) {
				String text = texts[i];
				// 碰到解析结果为空时不予渲染
				if (StringUtil.isNotNull(text)) {
					// Each line is either "label|value" or a bare label used for both. So "Yes|1"
					// shows Yes with value 1, and "Maybe" uses Maybe for both; any parts after a
					// second "|" are dropped.
					String[] keyValues = text.split("\\|");
					String key;
					String value = "";
					if (keyValues.length > 1) {
						key = keyValues[0];
						value = keyValues[1];
					} else {
						key = value = keyValues[0];
					}
					// The value sits inside single quotes, so each single quote in it is written
					// as &apos;.
					jsp.append("<xform:simpleDataSource value='").append(value.replace("'", "&apos;"))
							.append("'>").append(key);
					jsp.append("</xform:simpleDataSource>");
				}
			}
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					"</xform:checkbox>");
			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		}
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("checkbox", tagNode)) {
				// The id is adjusted for details-table use before the normal parse path runs.
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}

}
