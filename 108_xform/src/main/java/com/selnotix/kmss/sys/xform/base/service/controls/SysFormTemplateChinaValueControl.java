/*
 * Converts a chinaValue designer element into a read-only xform:xtext JSP field inside a control
 * wrapper, preceded by a script include. parse fixes the required flag and hands the element to
 * TagNodeUtils.filterNode with this object as the FilterAction. parseDetailsTable first applies
 * the details-table id prefix. The start callback strips design attributes, echoes the opening tag
 * and then writes the field; end echoes the closing tag, and filter writes nothing.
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
import org.htmlparser.util.ParserException;

public class SysFormTemplateChinaValueControl implements ISysFormTemplateControl, ISysFormTemplateDetailsTableControl, FilterAction{

	private static final String TYPE = "chinaValue";
	
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType(TYPE, tagNode)) {
                TagNodeUtils.fixRequired(tagNode);
                TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
                return true;
            }
        }
        return false;
	}

	private void doParse(TagNode tagNode, StringBuilder jsp) throws ParserException{
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
                TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"),
                        "xform_chinavalue", "chinavalue"));
		jsp.append("\r\n").append("<script>Com_IncludeFile('chinaValue_script.js','../sys/xform/designer/chinaValue/');</script>").append("\r\n");
		jsp.append("<xform:xtext");
		// A missing class attribute becomes an empty string, so both style values read
		// "inputread_normal " instead of containing null.
		String className = tagNode.getAttribute("class") == null ? "" : tagNode.getAttribute("class");
		TagNodeUtils.setAttribute(jsp, "editReadOnlyStyle", "inputread_normal "+className);
        TagNodeUtils.setAttribute(jsp, "className", "inputread_normal "+className);
        String dataType = tagNode.getAttribute("dataType");
        // dataType falls back to String when the source attribute is null or empty.
        TagNodeUtils.setAttribute(jsp, "dataType", StringUtil.isNull(dataType)?"String":dataType);
        // relatedid, chinavalue and isrow are packed into one double-quoted htmlElementProperties
        // value. isrow is true only when chinavalue_mode equals isRow exactly, including letter
        // case.
        jsp.append(" htmlElementProperties=\"");
        jsp.append(" relatedid='"+tagNode.getAttribute("relatedid")+"' chinavalue='true'");
        String mode = tagNode.getAttribute("chinavalue_mode");
        boolean isRow = "isRow".equals(mode);
        jsp.append(" isrow='"+isRow+"'");
        jsp.append(" \"");
        // showStatus='readOnly' is written for every element, whatever the source tag contains.
        jsp.append(" showStatus='readOnly' ");
        TagNodeUtils.setProperty(jsp, tagNode);
        String canShow = tagNode.getAttribute("canShow");
        String style = tagNode.getAttribute("style");
        // 不显示时把样式中的display值替换为none
        if(StringUtil.isNotNull(canShow) && canShow.equalsIgnoreCase("false") && style != null){
	    	Pattern p = Pattern.compile("\\w*((?i)DISPLAY\\s*:\\s*(\\S*)\\s*;?)\\w*");
	    	Matcher m = p.matcher(style);
	    	while (m.find()) {
	    		String noneStr = "none";
	    		if(m.group(2).indexOf(";")>=0){
	    			noneStr += ";";
	    		}
	    		// Only the value inside the matched declaration is replaced, and the semicolon
	    		// check puts back the separator that \S* swallowed.
	    		style = style.replace(m.group(1),m.group(1).replace(m.group(2),noneStr));
	    	}
    	}
        TagNodeUtils.setStyle(jsp, style);
        TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
        TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
        jsp.append(" />");
        jsp.append("\r\n")
        .append(TagNodeUtils.buildControlWrapHTMLEnd());
	}
	
	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		// Design attributes are removed before toHtml, so they do not appear in the echoed opening
		// tag.
		if (node instanceof TagNode) {
            TagNodeUtils.removeDesignAttrs((TagNode) node);
        }
        jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(node.toHtml());
        if (node instanceof TagNode) {
            doParse((TagNode) node, jsp);
        }
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(node.toHtml());
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType(TYPE, tagNode)) {
            	TagNodeUtils.setDetailsTableId(idPrefix, tagNode);
            	TagNodeUtils.filterNode(tagNode, lexer, templateJsp, this);
            	return true;
            }
		}
		return false;
	}
}
