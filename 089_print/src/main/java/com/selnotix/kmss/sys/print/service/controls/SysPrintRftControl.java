/*
 * Converts a designer tag of type rtf into an xform:rtf rich-text tag for print pages. parse
 * claims the tag through filterNode, and only start writes output, through doParse. Explicit
 * pHeight and pWidth values take precedence over height and width.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintRftControl implements ISysPrintControl, FilterAction {

	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if(TagNodeUtils.isType("rtf", tagNode)) {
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

	public void start(Node node, StringBuilder jsp) throws Exception {
		// The node is cast without a type check, so start expects a TagNode. Any other node type
		// raises ClassCastException.
		doParse((TagNode) node, jsp);
	}

	private void doParse(TagNode tagNode, StringBuilder jsp) {
		jsp.append("\r\n");
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"), "xform_rtf", "rtf"));
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("<xform:rtf");
		TagNodeUtils.setProperty(jsp, tagNode);
		String height = tagNode.getAttribute("pHeight");
		String width = tagNode.getAttribute("pWidth");
		String needFilter = tagNode.getAttribute("needFilter");
		// pHeight is used when non-empty, otherwise height. For example, pHeight "" and height
		// "200" give height "200".
		TagNodeUtils.setAttribute(jsp, "height", StringUtil.isNull(height)?tagNode.getAttribute("height")
				:height);
		TagNodeUtils.setAttribute(jsp, "required", tagNode);
		TagNodeUtils.setAttribute(jsp, "width", StringUtil.isNull(width)? tagNode.getAttribute("width")
				:width);
		// needFilter defaults to "true" when the tag leaves it empty.
		TagNodeUtils.setAttribute(jsp, "needFilter", StringUtil.isNull(needFilter)?"true"
				:needFilter);
		// The xform:rtf tag is self-closed with the Default toolbar set, then followed by
		// </xformflag>.
		jsp.append(" toolbarSet=\"Default\" />");
		jsp.append("\r\n").append("</xformflag>");
	}

}
