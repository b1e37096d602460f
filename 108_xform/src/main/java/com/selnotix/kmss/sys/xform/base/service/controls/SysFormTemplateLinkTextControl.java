/*
 * Turns a linkLabel into a link whose text comes from an xform:lang tag. doParse reads the label's
 * fd_values JSON into a field, strips design attributes and passes the label to filterNode with
 * this object as the filter. start writes the opening markup without fixed pixel widths, filter
 * rewrites the link, and end writes the closing markup.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.tags.LabelTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

/**
 * 超链接式表单
 * 
 */
public class SysFormTemplateLinkTextControl implements ISysFormTemplateControl, FilterAction, ISysFormTemplateDetailsTableControl {

	/**
	 * Holds the JSON of the label being parsed; each doParse replaces it before filterNode runs,
	 * and filter reads its id.
	 */
	private JSONObject fd_values = new JSONObject(); 	

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
		if(node instanceof LabelTag){
			LabelTag linkControl = (LabelTag)node;
			if(TagNodeUtils.isType("linkLabel", linkControl)){
				doParse(linkControl,lexer,jsp);
				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 超链接式表单
	 * @param tag
	 * @param lexer
	 * @param jsp
	 * @throws ParserException
	 */
	private void doParse(LabelTag tag, Lexer lexer, StringBuilder jsp) throws ParserException{
		// The fd_values attribute must be present; encoded CR LF pairs become an escaped <br>, so
		// a&#13;&#10;b reads as a<br>b once unescaped into JSON.
		String tem_value = tag.getAttribute("fd_values").replaceAll("&#13;&#10;", HtmlUtils.htmlEscape("<br>"));
		String fdValue = HtmlUtils.htmlUnescape(tem_value);
		fd_values =  JSONObject.fromObject(fdValue);
		TagNodeUtils.removeDesignAttrs(tag);
		TagNodeUtils.filterNode(tag, lexer, jsp, this);
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		if(node instanceof LinkTag){
			LinkTag link = (LinkTag)node;
			link.removeAttribute("onclick");
			String html = link.toHtml();
			
			// When _href is set, the live href is dropped and _href and _target are renamed in the
			// markup text, so the output link points at the stored target.
			if(StringUtil.isNotNull(link.getAttribute("_href"))) {
				link.removeAttribute("href");
				html = link.toHtml();
				html = html.replaceAll("_href", "href").replaceAll("_target", "target");
			}
			jsp.append(StringEscapeUtils.unescapeXml(html));
			jsp.append("<xform:lang id='"+fd_values.optString("id","")+"' option='content'/>");
			jsp.append("</a>");
		}
	}
	
	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		jsp.append(node.toHtml()).append("\r\n");
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		String html = node.toHtml();
		// Only these two spellings are removed: WIDTH: 120px; goes, Width: 120px; stays.
		html = html.replaceAll("WIDTH: \\d+px;", "");
		html = html.replaceAll("width: \\d+px;", "");
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(html);
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix, List<ISysFormTemplateControl> controls)
			throws Exception {
		if(node instanceof LabelTag){
			LabelTag linkControl = (LabelTag)node;
			if(TagNodeUtils.isType("linkLabel", linkControl)){
				doParse(linkControl,lexer,templateJsp);
				return true;
			}
		}
		return false;
	}


}
