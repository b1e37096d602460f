/*
 * Renders a generic mobile control whose dojo widget type, mixins, status and extra properties all
 * come from the tag. View and editing modes both call buildHtml, which writes nothing when no dojo
 * type is set; hidden and read-only modes write nothing at all. The data-dojo-props attribute is
 * built here. The JSON of name, value and showStatus loses its braces and is joined with the tag's
 * raw dojo props.
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.XFormControlCommonTag;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 通用组件移动端标签解析器
 */
public class XFormControlCommonMobileRender extends
		AbstractFieldElementMobileRender {

	/**
	 * The same object as the constructor's fieldTag, held with its concrete type for the dojo
	 * getters.
	 */
	private XFormControlCommonTag XFormControlCommonTag = null;

	public XFormControlCommonMobileRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		this.XFormControlCommonTag = (XFormControlCommonTag) fieldTag;
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results)
			throws JspException {
		buildHtml(results);
	}

	@Override
	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		buildHtml(results);
	}

	private void buildHtml(StringBuffer results) throws JspException {
		String dojoType = XFormControlCommonTag.getDojoType();
		//没有代码类型直接退出
		if (StringUtil.isNull(dojoType))
			return;
		results.append("<div");
		prepareDojoType(results, dojoType);
		String mixin = XFormControlCommonTag.getDojoMixins();
		if(StringUtil.isNotNull(mixin)) {
			// The mixins string is appended as given, without escaping.
			results.append(" ").append("data-dojo-mixins=\"").append(
					mixin).append("\"");
		}
		JSONObject props = getMappingDojoProps();
		// This calls the no-argument prepareOtherAttributes below, which returns the tag's
		// dojoProps text, not the inherited overload that takes results.
		String dojoProperties  = getXSelectDojoProerties(props,prepareOtherAttributes());
		results.append(" ").append("data-dojo-props=\"").append(
				dojoProperties).append("\"");
		results.append("></div>");

	}

	/**
	 * 组合html设置的参数和自定义标签的参数
	 */
	private String getXSelectDojoProerties(JSONObject props, String prepareOtherAttributes) {
		String dojoProperties = "";
		String jsonStr = props.toString();
		if( StringUtil.isNotNull(jsonStr) )
			jsonStr = jsonStr.substring(1,jsonStr.length()-1);
		// Decoding before XML-escaping keeps entities from being doubled: "&quot;" becomes '"' and
		// then "&quot;" again inside the double-quoted attribute.
		dojoProperties += StringUtil.XMLEscape(jsonStr+","+StringEscapeUtils.unescapeHtml(prepareOtherAttributes));
		return dojoProperties;
	}

	private JSONObject getMappingDojoProps() {
		JSONObject props = new JSONObject();
		props.accumulate("name", XFormControlCommonTag.getProperty());
		String val = acquireValue();
		// value is added even when empty, while showStatus is added only when the tag sets one.
		props.accumulate("value", val);
		if( StringUtil.isNotNull(XFormControlCommonTag.getShowStatus()) ) {
			props.accumulate( "showStatus", XFormControlCommonTag.getShowStatus() );
		}
		return props;
	}

	@Override
	protected void renderElementInHiddenMode(StringBuffer results)
			throws JspException {
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
	}

	@Override
	protected List<String> doValueOnSeparator(String value) {
		List<String> vals = new ArrayList<String>();
		if( StringUtil.isNotNull(value) )
			vals.add( value );
		return vals;
	}

	protected String prepareOtherAttributes(){
		String otherAttrs = "";
		// A null or empty dojoProps becomes an empty string, so the join never appends the text
		// null.
		if( StringUtil.isNull(XFormControlCommonTag.getDojoProps()) )
			return otherAttrs;
		otherAttrs = XFormControlCommonTag.getDojoProps();
		return otherAttrs;
	}
}
