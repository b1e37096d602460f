/*
 * Renders an fSelect tag as an xform:fSelect drop-down with a "please select" entry. The options
 * come from the tag's items attribute. parse claims the tag and passes it to
 * TagNodeUtils.filterNode, which calls back start and end. start writes the original tag, a
 * control wrapper, the select element and one simpleDataSource for each item. parseDetailsTable
 * first sets the details-table id and then takes the same path.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintFSelectControl implements ISysPrintControl, FilterAction,
		ISysPrintDetailsTableSupport {

	@SuppressWarnings("unchecked")
	private Map propertyMap;

	@SuppressWarnings("unchecked")
	public SysPrintFSelectControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	public SysPrintFSelectControl() {
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if(TagNodeUtils.isType("fSelect", tagNode)){
				TagNodeUtils.filterNode(tagNode, lexer, jsp,this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws Exception {
		if(node instanceof TagNode){
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(tagNode.toHtml());
		}
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					tagNode.toHtml());
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					TagNodeUtils.buildControlWrapHTMLBegin(tagNode
							.getAttribute("id"), "xform_fSelect", "fSelect"));
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					"<xform:fSelect ");
			TagNodeUtils.setProperty(jsp, tagNode);
			TagNodeUtils.setStyle(jsp, tagNode);
			TagNodeUtils.setTitleAndSubject(jsp,tagNode.getAttribute("label"));
			TagNodeUtils.setAttribute(jsp,"showPleaseSelect","true");
			jsp.append(">");
			
			String items = tagNode.getAttribute("items");
			if(StringUtil.isNotNull(items)){
				// Items arrive HTML-escaped with one entry per line. They are unescaped and CRLF
				// or LF breaks become ";" so a single split on ";" handles both.
				items = StringEscapeUtils.unescapeHtml(items);
				items = items.replaceAll("\r\n",";").replaceAll("\n",";");
				String[] texts = items.split(";");
				
				String itemValues = tagNode.getAttribute("itemValues");
				itemValues = StringEscapeUtils.unescapeHtml(itemValues);
				
				for(int i = 0; i < texts.length; i ++){
					String text = texts[i];
					// Empty entries, for example from consecutive line breaks, produce no option.
					if(StringUtil.isNotNull(text)){
						String key = "";
						String value = "";
						String[] keyValues = text.split("\\|");
						
						// "Yes|1" gives display text "Yes" and value "1". An entry without a pipe,
						// such as "Red", uses "Red" for both. Text after a second pipe is dropped.
						if(keyValues.length > 1){
							key = keyValues[0];
							value = keyValues[1];
						}
						else{
							value = keyValues[0];
							key = value;
						}
						// The value sits in a single-quoted attribute, so its apostrophes become
						// &apos;. The display text is fully HTML-escaped because it is element
						// content.
						jsp.append("<xform:simpleDataSource value='" + value.replace("'", "&apos;") + "'>" + StringEscapeUtils.escapeHtml(key));
						jsp.append("</xform:simpleDataSource>");
					}
				}
				
			}
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
			"</xform:fSelect>").append("\r\n");
			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		}
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("fSelect", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}
