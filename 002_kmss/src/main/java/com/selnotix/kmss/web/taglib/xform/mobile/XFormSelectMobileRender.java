/*
 * Renders a relation-select field for mobile pages as an empty div with the RelationSelect dojo
 * type. Its data-dojo-props attribute carries the field's name, text name, value and display text,
 * plus an optional binding, status and summary. These props are gathered into a JSON object and
 * its outer braces are dropped. The tag's extra element properties are then appended after a
 * comma, and the whole string is XML-escaped to sit inside the double-quoted attribute. View and
 * editing modes write the same markup.
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.XFormSelectTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 自定义选择器在移动端的数据渲染
 * 
 *
 */
public class XFormSelectMobileRender extends SelectMobileRender {

	/**
	 * The parent's field tag, cast once in the constructor so the select-specific getters can be
	 * reached.
	 */
	private XFormSelectTag XFormSelect = null;

	public XFormSelectMobileRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		XFormSelect = (XFormSelectTag) fieldTag;
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results) throws JspException {

		results.append("<div");
		prepareDojoType(results, "sys/xform/mobile/controls/RelationSelect");
		JSONObject props = getMappingDojoProps();
		String  dojoProperties = getXSelectDojoProerties(props, prepareOtherAttributes());
		results.append(" ").append("data-dojo-props=\"").append(dojoProperties).append("\"");
		results.append("></div>");

	}

	@Override
	protected void renderElementInEditingMode(StringBuffer results) throws JspException {

		results.append("<div");
		prepareDojoType(results, "sys/xform/mobile/controls/RelationSelect");
		JSONObject props = getMappingDojoProps();
		String  dojoProperties = getXSelectDojoProerties(props, prepareOtherAttributes());
		results.append(" ").append("data-dojo-props=\"").append(dojoProperties).append("\"");
		results.append("></div>");

	}

	/**
	 * Turns the JSON into a bare property list: {"name":"a"} becomes "name":"a", followed by a
	 * comma and the HTML-unescaped extra attributes; an empty JSON object "{}" leaves an empty
	 * list before that comma.
	 */
	private String getXSelectDojoProerties(JSONObject props, String prepareOtherAttributes) {
		String dojoProperties = "";
		String jsonStr = props.toString();
		if (StringUtil.isNotNull(jsonStr)) {
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		}
		dojoProperties += StringUtil.XMLEscape(jsonStr + "," + StringEscapeUtils.unescapeHtml(prepareOtherAttributes));
		return dojoProperties;
	}

	/**
	 * 选择器的值映射到json上面
	 * 
	 * @return
	 */
	private JSONObject getMappingDojoProps() {
		JSONObject props = new JSONObject();
		props.accumulate("name", XFormSelect.getProperty());
		props.accumulate("textName", XFormSelect.getTextProperty());
		//实际的值
		String val = acquireValue();
		if (StringUtil.isNotNull(val)) {
			// The stored value may arrive HTML-escaped; it is unescaped here because the joined
			// property string is escaped again as a whole.
			val = StringEscapeUtils.unescapeHtml(val);
		}
		//显示的值
		String textValue = acquireValue(XFormSelect.getTextProperty(), "");
		props.accumulate("value", val);
		props.accumulate("text", textValue);
		String bindDom = XFormSelect.getBindDom();
		if (StringUtil.isNotNull(bindDom)) {
			props.accumulate("bindDom", bindDom);
		}
		if (StringUtil.isNotNull(XFormSelect.getShowStatus())) {
			props.accumulate("showStatus", XFormSelect.getShowStatus());
		}

		// 加入摘要字段的参数
		if (StringUtil.isNotNull(acquireSubject())) {
			// The summary is trimmed, and each encoded CR/LF pair becomes a <br/> line break.
			String subject = acquireSubject().trim().replaceAll("&amp;#13;&amp;#10;", "<br/>");
			props.accumulate("subject", subject);
		}
		return props;
	}

	protected String prepareOtherAttributes() {
		if (StringUtil.isNull(XFormSelect.getHtmlElementProperties())) {
			return "";
		}
		return XFormSelect.getHtmlElementProperties();
	}
}
