/*
 * Converts a designer tag of type relevance into a wrapper that holds an html:hidden field bound
 * to the control id, plus an include of the relevance script. start writes all the output, while
 * end and filter add nothing. parseDetailsTable rewrites a plain id into the row-indexed form
 * before delegating to parse.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintRelevanceControl implements ISysPrintControl, FilterAction , ISysPrintDetailsTableSupport{

	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if(TagNodeUtils.isType("relevance", tagNode)) {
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
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			String id = tagNode.getAttribute("id");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab());
			jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(id, "relevance", "relevance"));
			// The hidden field's property is the id mapped through getFieldName.
			jsp.append("<html:hidden property='"+
					TagNodeUtils.getFieldName(id)+"'></html:hidden>");
			jsp.append("<script>Com_IncludeFile('relevance_script.js',Com_Parameter.ContextPath+'sys/xform/designer/relevance/','js',true);</script>");
			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());

		}
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix, List<ISysPrintControl> controls)
			throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if(TagNodeUtils.isType("relevance", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				// An id with no dot gets the row path prepended. For example, idPrefix "fd_t" and
				// id "fd_x" become "fd_t.!{index}.fd_x", while ids already containing a dot are
				// left unchanged. The id attribute must be present, since split is called on it
				// directly.
				String[] ids = tagNode.getAttribute("id").split("\\.");
				if(ids.length==1){
					String tagname = ids[0];
					String id = idPrefix + ".!{index}." + tagname;
					tagNode.setAttribute("id", id);
				} 
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}

}
