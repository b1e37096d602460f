/*
 * Renders a design-time prompt control as a label with an icon, followed by a content div, with
 * the prompt script included first. parse and parseDetailsTable record the tag id and parse its
 * fd_values attribute into JSON. filterNode then calls start, filter and end, which read that id
 * and JSON from instance fields. Because this state lives on the object, one prompt must finish
 * before the next one is parsed on the same instance.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.LabelTag;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

public class SysFormTemplatePromptControl implements ISysFormTemplateControl,
		FilterAction,ISysFormTemplateDetailsTableControl {

	/**
	 * doParse replaces this for each prompt. filter reads only its "id" key, for the xform:lang
	 * tag.
	 */
	private JSONObject fd_values = new JSONObject();
	/**
	 * Id of the current prompt. It names the label, and with "_content" added it names the div.
	 */
	private String id = "";

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("prompt", tagNode)) {
				id = tagNode.getAttribute("id");
				doParse(tagNode, lexer, jsp);
				return true;
			}else {
				return false;
			}
		}
		return false;
	}

	/**
	 * 增加标签节点的flagid属性
	 * @throws Exception 
	 * **/
	private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp)
			throws Exception {
		// 换行符统一替换为<br>
		String tem_value=tagNode.getAttribute("fd_values")
		.replaceAll("&#13;&#10;", HtmlUtils.htmlEscape("<br>"))
		.replaceAll("&#10;", HtmlUtils.htmlEscape("<br>"));
		// Line breaks are stored as "&#13;&#10;" or "&#10;". They are first turned into an escaped
		// "<br>" and then unescaped along with the rest, so the JSON text holds "<br>" instead of
		// a raw newline.
		String fdValue = HtmlUtils.htmlUnescape(tem_value);
		fd_values = JSONObject.fromObject(fdValue);
		TagNodeUtils.removeDesignAttrs(tagNode);
		// flagid keeps the id on the output tag after removeDesignAttrs has run.
		tagNode.setAttribute("flagid", id);
		TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		if (node instanceof LabelTag) {
			LabelTag label = (LabelTag) node;
			label.setAttribute("name",id);
			label.removeAttribute("class");
			//删除设计时添加的parent_style里的样式
			label.removeAttribute("parent_style");
			label.removeAttribute("parent_class");
			String html = label.toHtml();
			// The label HTML is XML-unescaped, so entity-encoded text is written as raw
			// characters.
			jsp.append(StringEscapeUtils.unescapeXml(html));
			jsp.append("\r\n").append("<img src=\"${KMSS_Parameter_ContextPath}sys/xform/designer/prompt/icon-prompt@2x.png\">");
			// The icon goes just before the explicit closing label tag, so it appears inside the
			// label.
			jsp.append("\r\n").append("</label>").append("\r\n");
		}
		if (node instanceof Div) {
			Div div = (Div) node;
			((Div)node).setAttribute("name", id+"_content");
			div.removeAttribute("parent_style");
			div.removeAttribute("parent_class");
			String html = div.toHtml();
			jsp.append(StringEscapeUtils.unescapeXml(html));
			// Content comes from an xform:lang tag keyed by the id in fd_values. An empty id is
			// used when that key is missing.
			jsp.append(new StringBuilder("<xform:lang id='").append(fd_values.optString("id", ""))
			.append("' option='content'/>").toString());
			jsp.append("\r\n").append("</div>");
		}
		boolean isText =node instanceof TextNode;
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		// The script include is written before the tag every time a prompt starts.
		jsp.append(getIncludeFileConditionStr());
		TagNode tagNode = (TagNode) node;
		// isPrint holds a scriptlet that writes the HTML-escaped "method" request parameter each
		// time the page runs, or an empty string when it is absent.
		tagNode.setAttribute("isPrint",
				"<%=org.springframework.web.util.HtmlUtils.htmlEscape(org.apache.commons.lang.StringUtils.defaultString(request.getParameter(\"method\")))%>");
		String html = node.toHtml();
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(html);
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		jsp.append(node.toHtml()).append("\r\n");
	}

	private String getIncludeFileConditionStr(){
		String condition="\r\n"+
		"\t\r\n"+
		"\t\t\t<script>Com_IncludeFile('prompt_script.js','../sys/xform/designer/prompt/');</script>\r\n";
		return condition;
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if(TagNodeUtils.isType("prompt", tagNode)){
				// idPrefix is applied before the id is read, so the name, the "_content" name and
				// flagid all use the prefixed id.
				TagNodeUtils.setDetailsTableId(idPrefix, tagNode);
				id = tagNode.getAttribute("id");
				doParse(tagNode, lexer, templateJsp);
				return true;
			}
		}
		return false;
	}

}
