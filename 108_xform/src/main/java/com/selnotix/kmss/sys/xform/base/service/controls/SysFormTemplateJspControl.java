/*
 * Copies hand-written JSP from a designer control straight into the generated page. The control's
 * input holds the JSP source, HTML-escaped, in its value attribute; filter unescapes it and
 * appends it followed by a line break. start and end write nothing, so the surrounding designer
 * markup never reaches the output. Main forms and details tables take the same path, and idPrefix
 * is not applied.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

public class SysFormTemplateJspControl implements ISysFormTemplateControl, FilterAction, ISysFormTemplateDetailsTableControl {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
		if(node instanceof TagNode){
			TagNode tagNode = (TagNode)node;
			if(TagNodeUtils.isType("jsp", tagNode)){
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		//判断jsptag的类型
		if(node instanceof InputTag) {
			String jspStr = "";
			InputTag jspNode = (InputTag)node;
			// An absent or empty value produces only the line break.
			if(StringUtil.isNotNull(jspNode.getAttribute("value")))
				jspStr = StringEscapeUtils.unescapeHtml(jspNode.getAttribute("value"));
			jsp.append(jspStr).append("\r\n");
		}
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix, List<ISysFormTemplateControl> controls)
			throws Exception {
		if(node instanceof TagNode){
			TagNode tagNode = (TagNode)node;
			if(TagNodeUtils.isType("jsp", tagNode)){
				TagNodeUtils.filterNode(tagNode, lexer, templateJsp, this);
				return true;
			}
		}
		return false;
	}

}
