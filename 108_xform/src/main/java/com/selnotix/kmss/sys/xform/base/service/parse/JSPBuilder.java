/*
 * Fluent writer that appends JSP markup to a caller-supplied StringBuilder, with every method
 * returning the same builder so calls chain. A tag is written as beginTag, then attributes, then
 * closeTag or endTag. Attribute values are XML-escaped, and attributes whose value fails
 * StringUtil.isNotNull are skipped entirely. Fixed prefixes of CRLF and tabs indent begun and
 * ended content.
 */
package com.selnotix.kmss.sys.xform.base.service.parse;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.util.StringUtil;

import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;

public class JSPBuilder {

	public static final String ENTER = "\r\n";
	
	public static final String TAB = "\t";
	
	/**
	 * The buffer belongs to the caller; the builder only appends, so any content already in it is
	 * kept.
	 */
	private final StringBuilder jsp;
	
	public JSPBuilder(StringBuilder jsp) {
		this.jsp = jsp;
	}
	
	public JSPBuilder html(String html, boolean escape) {
		if (escape) {
			this.jsp.append(StringUtil.XMLEscape(html));
		} else {
			this.jsp.append(html);
		}
		return this;
	}
	
	public JSPBuilder html(String html) {
		return html(html, false);
	}
	
	public JSPBuilder attr(String name, String value) {
		// Only the value is escaped; the name is written raw, so callers must pass valid attribute
		// names.
		if (StringUtil.isNotNull(value)) {
			html(" ").html(name).html("=\"").html(value, true).html("\"");
		}
		return this;
	}
	
	/**
	 * For "required", the node is first adjusted by TagNodeUtils.fixRequired, and its _required
	 * attribute wins when present. Otherwise the node's attribute of the same name is copied.
	 */
	public JSPBuilder attr(String name, TagNode tagNode) {
		// 修正必填属性
		if ("required".equalsIgnoreCase(name)) {
			TagNodeUtils.fixRequired(tagNode);
			Attribute req = tagNode.getAttributeEx("_required");
			if (req != null){
				return attr(name, req.getValue());
			}
		}
		return attr(name, tagNode.getAttribute(name));
	}
	
	public JSPBuilder property(TagNode tagNode) {
		return attr("property", ParseUtils.getFieldName(tagNode));
	}
	
	/**
	 * 处理自定义样式
	 * @param tagNode
	 * @return
	 */
	public JSPBuilder style(TagNode tagNode) {
		return attr("style", tagNode);
	}
	
	/**
	 * 必填属性
	 * @param tagNode
	 * @return
	 */
	public JSPBuilder required(TagNode tagNode) {
		return attr("required", tagNode);
	}
	
	public JSPBuilder subject(String subject) {
		return attr("subject", subject).attr("title", subject);
	}

	public JSPBuilder beginTag(String tagName){
		// The tag is left open so attributes can follow; closeTag or endTag() must finish it.
		return html("\r\n\t\t\t\t<").html(tagName);
	}
	
	public JSPBuilder closeTag() {
		return html(">");
	}
	
	public JSPBuilder endTag(String tagName) {
		return html("\r\n\t\t\t\t</").html(tagName).html(">\r\n");
	}
	
	/**
	 * Self-closes the currently open tag, whereas endTag(name) writes a separate closing tag on a
	 * new indented line.
	 */
	public JSPBuilder endTag() {
		return html(" />");
	}
	
	/**
	 * 禁用加载数据字典
	 * @return
	 */
	public JSPBuilder disableLoadDataDict() {
		return attr("isLoadDataDict", "false");
	}
	
	public JSPBuilder showStatus(String status) {
		return attr("showStatus", status);
	}
	
	public JSPBuilder begin(String html) {
		return html("\r\n\t\t\t").html(html);
	}
	
	public JSPBuilder begin(Node node) {
		return begin(node.toHtml());
	}
	
	public JSPBuilder begin(ParseElement elem) {
		return begin(elem.getNode());
	}
	
	public JSPBuilder end(String html) {
		return html("\r\n\t\t\t").html(html).html("\r\n");
	}
	
	public JSPBuilder end(Node node) {
		return end(node.toHtml());
	}
	
	public JSPBuilder end(ParseElement elem) {
		return end(elem.getNode());
	}
	
	public JSPBuilder readOnly(String readOnly) {
		// Only the exact string "true" marks the field read-only. The added showStatus value is an
		// EL expression resolved from the request scope when the generated JSP runs.
		if ("true".equals(readOnly)) {
			attr("showStatus", "${requestScope['SysForm.showStatus']}");
		}
		return this;
	}
	
	public JSPBuilder readOnly(TagNode tagNode) {
		return readOnly(tagNode.getAttribute("_readOnly"));
	}

	/**
	 * 校验器
	 * @param vals
	 * @return
	 */
	public JSPBuilder validators(String vals) {
		return attr( "validators", vals );
	}	
	
	public JSPBuilder onValueChange(String onValueChange) {
		return attr("onValueChange", onValueChange);
	}

	public JSPBuilder align(String align){
		return attr("align",align);
	}

	/**
	 * 添加回车换行
	 * @return
	 */
	public JSPBuilder addEnter() {
		return html(ENTER);
	}
}
