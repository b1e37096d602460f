/*
 * Converts a designer tag of type relationRule into print markup: a wrapper, an xform:viewShow
 * listing the fields the rule expression references, and scripts that start a RelationRuleRun in
 * the page. All three FilterAction callbacks call doParse. doParse writes only for nodes whose tag
 * name is input, so the output comes from whichever input tags filterNode passes to these
 * callbacks. parseDetailsTable adjusts the node with setDetailsTableId and then reuses parse.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysPrintRelationRuleControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport{

	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if(TagNodeUtils.isType("relationRule", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	public void end(Node node, StringBuilder jsp) throws Exception {
		doParse(node, jsp);
	}

	public void filter(Node node, StringBuilder jsp) throws Exception {
		doParse(node, jsp);
	}

	public void start(Node node, StringBuilder jsp) throws Exception {
		doParse(node, jsp);
	}
	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		if(node instanceof TagNode) {
			TagNode tagNode= (TagNode) node;
			// Non-input nodes reaching any callback produce no output.
			if("input".equalsIgnoreCase(tagNode.getTagName())){
				String ops = tagNode.getAttribute("op");
				String destdomId = tagNode.getAttribute("destdomId");
				String bindEvent= tagNode.getAttribute("bindEvent");
				String binddomId= tagNode.getAttribute("binddomId");
				// The lazy pattern captures each run between a pair of $ signs, ending on a
				// non-space character. For example, op "$fd_a$>$fd_b$&&$fd_a$" yields fd_a and
				// fd_b. The set drops the repeated fd_a. Because it is a HashSet, the order of the
				// listed fields is not fixed.
				Pattern p = Pattern.compile("\\$(.*?\\S)\\$");  
				Matcher m = p.matcher(ops == null ? "" : ops);  
				Set<String> fieldSet = new HashSet<String>();
				while (m.find()){ 
					fieldSet.add(m.group(1));
				}

				String strFields = "";
				for(String s:fieldSet){
					strFields += (s+";");
				}
				// Removes the trailing separator, so "fd_a;fd_b;" becomes "fd_a;fd_b". An empty
				// string stays empty.
				if(StringUtil.isNotNull(strFields)){
					strFields = strFields.substring(0, strFields.length()-1);
				}
				String tableId = tagNode.getAttribute("tableId");
				String nodeId = tagNode.getAttribute("id");
				String assemblyId = "";
				// An id that already contains !{index} is used as is. Otherwise the row path is
				// assembled, for example tableId "fd_t" and id "fd_r" give "fd_t.!{index}.fd_r". A
				// missing tableId becomes the text null in that path.
				if(StringUtil.isNotNull(nodeId)&&nodeId.contains("!{index}")){
					assemblyId = nodeId;
				}else{
					assemblyId = tableId + ".!{index}." + tagNode.getAttribute("id");
				}
				jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
						TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"), "relationRule", "relationRule"));
				jsp.append("<xform:viewShow>");
				jsp.append("<xform:viewValueTag fields=\"" + strFields + "\" />");
				jsp.append("</xform:viewShow>");
				// The attribute values are placed unescaped inside single-quoted JavaScript string
				// literals. The constructor call runs once the page is ready, through the
				// $(function) wrapper.
				jsp.append("<script>$(function(){new RelationRuleRun('" + binddomId + "'"
						+ ",'" + bindEvent + "','" + destdomId + "','"
					   + ops + "','" + assemblyId + "');"
					+ "});</script>");
				// Both relation_run.js and relation_rule_run.js are included after the constructor
				// script; the RelationRuleRun call is deferred to page ready.
				jsp.append("\r\n").append("<script>Com_IncludeFile('relation_run.js','../sys/xform/designer/relation/');</script>");
				jsp.append("\r\n").append("<script>Com_IncludeFile('relation_rule_run.js','../sys/xform/designer/relation_rule/');</script>");
				jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());

				
			}
		}
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix, List<ISysPrintControl> controls)
			throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if(TagNodeUtils.isType("relationRule", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}

}
