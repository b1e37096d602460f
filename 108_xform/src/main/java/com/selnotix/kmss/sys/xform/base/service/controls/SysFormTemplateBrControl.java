/*
 * Writes a "brcontrol" line-break element back into the JSP as plain HTML. It is used for the main
 * form through parse and for detail tables through parseDetailsTable. Both pass the node to
 * TagNodeUtils.filterNode with this object as the FilterAction. start serializes the opening tag
 * after stripping a pixel width and height. end writes the node it receives unchanged, on a new
 * tabbed line.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

/**
 * 换行组件解析
 * 
 */
public class SysFormTemplateBrControl implements ISysFormTemplateControl, FilterAction, ISysFormTemplateDetailsTableControl {
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("brcontrol", tagNode)) {
			    TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

    @Override
    public void end(Node node, StringBuilder jsp) throws ParserException {
        // The node's HTML is written verbatim after a line break and the element tab.
        jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(node.toHtml());
    }

    @Override
    public void filter(Node node, StringBuilder jsp) throws ParserException {
        // nothing
    }

    @Override
    public void start(Node node, StringBuilder jsp) throws ParserException {
        TagNode tagNode = (TagNode) node;
        TagNodeUtils.removeDesignAttrs(tagNode);
        String html=tagNode.toHtml();
		// The first "width:Npx" declaration found, with an optional ";", is removed.
		// String.replace then removes every identical copy. For example, style="width:120px;
		// height:30px;display:inline-block" loses "width:120px;", and the height step below leaves
		// style=" display:inline-block".
		Pattern w_pattern= Pattern.compile("\\w*((?i)width\\s*:\\s*\\d+px\\s*(;)?)\\w*");
		Matcher w_matcher=w_pattern.matcher(html);
	    if(w_matcher.find()){
	    	if(w_matcher.groupCount()>=1){
	    		html=html.replace(w_matcher.group(1), "");
	    	}
	    }
	    Pattern h_pattern= Pattern.compile("\\w*((?i)height\\s*:\\s*\\d+px\\s*(;)?)\\w*");
	    Matcher h_matcher=h_pattern.matcher(html);
	    if(h_matcher.find()){
	    	if(h_matcher.groupCount()>=1){
	    		html=html.replace(h_matcher.group(1), "");
	    	}
	    }
	    //需在主表中隐藏时，改为不显示
		if (ParseUtils.isHideInMainModel(tagNode)) {
			// Every "inline-block" in the serialized tag is switched to "none", which hides the
			// element in the main form.
			html = html.replace("inline-block","none");
		}
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(html);
    }

	
	/**
	 * Works the same as parse. idPrefix is not used, so the node keeps its id inside detail
	 * tables.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("brcontrol", tagNode)) {
			    TagNodeUtils.filterNode(tagNode, lexer, templateJsp, this);
				return true;
			}
		}
		return false;
	}
}
