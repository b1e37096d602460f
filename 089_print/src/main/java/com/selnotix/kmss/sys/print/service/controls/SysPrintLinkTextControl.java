/*
 * Copies "linkLabel" tags into the JSP and rewrites the anchors inside them. start writes the
 * opening tag on a new indented line, filter writes each inner node, and end writes the closing
 * tag followed by a line break. An anchor that carries "_href" loses its href and onclick, and
 * then its "_href" and "_target" attributes are renamed to href and target.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.nodes.TextNode;

public class SysPrintLinkTextControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport {
	
	private JSONObject fd_values = new JSONObject();

	private Map propertyMap;

	public SysPrintLinkTextControl() {
	}

	public SysPrintLinkTextControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("linkLabel", tagNode)) {
				doParse(tagNode, lexer, jsp);
				return true;
			}
		}
		return false;
	}
	
	private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp) throws Exception {
		TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws Exception {
		jsp.append(node.toHtml()).append("\r\n");
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode link = (TagNode) node;

			// Only anchor tags are written by this branch; any other tag name matched here is
			// dropped.
			if ("a".equalsIgnoreCase(link.getTagName())) {
				String html = link.toHtml();
				if (StringUtil.isNotNull(link.getAttribute("_href"))) {
					// The live href and onclick are removed first, so renaming "_href" does not
					// leave two href attributes; e.g. <a href="#" onclick="f()" _href="/d"
					// _target="_blank"> becomes <a href="/d" target="_blank">.
					link.removeAttribute("href");
					link.removeAttribute("onclick");
					html = link.toHtml();
					// The replacement runs on the whole HTML string, so any "_href" or "_target"
					// text inside the anchor is renamed too.
					html = html.replaceAll("_href", "href").
							replaceAll("_target", "target");
				} 
				// Entities such as &amp; are turned back into their characters before writing.
				jsp.append(StringEscapeUtils.unescapeXml(html));
			}
		} else if (node instanceof TextNode) {
			// Text and any other node types are copied as their HTML.
			jsp.append(node.toHtml());
		}else {
			jsp.append(node.toHtml());
		}
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		String html = node.toHtml();
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(html);
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("linkLabel", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode,lexer,templateJsp, controls);
				return true;
			}
		}
		return false;
	}

}
