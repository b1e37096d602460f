/*
 * Renders a relation field on mobile using whatever dojo widget type the tag names. Editing,
 * read-only and view modes run the same steps. Each skips output when no dojo type is set and
 * builds name, text-name, validation, value, text, status and alignment props in
 * getMappingDojoProps. Those props are merged with the tag's HTML element properties in
 * getCommonDojoProerties. Hidden mode defers to the inherited hidden-field output.
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.XFormRelationCommonTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

public class XFormRelationMobileCommonRender extends AbstractFieldElementMobileRender {
	private XFormRelationCommonTag xFormRelationCommon = null;

	public XFormRelationMobileCommonRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		xFormRelationCommon = (XFormRelationCommonTag) fieldTag;
	}

	@Override
	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		String dojoType = xFormRelationCommon.getDojoType();
		//没有代码类型直接退出
		if (StringUtil.isNull(dojoType))
			return;
		results.append("<div");
		prepareDojoType(results, dojoType);
		JSONObject props = getMappingDojoProps();
		// The data-dojo-props attribute is written directly here; neither prepareDojoProperties
		// nor the inherited prepareOtherAttributes(results) is called.
		String dojoProperties  = getCommonDojoProerties(props,prepareOtherAttributes());
		results.append(" ").append("data-dojo-props=\"").append(
				dojoProperties).append("\"");
		results.append("></div>");
	}

	@Override
	protected void renderElementInHiddenMode(StringBuffer results)
			throws JspException {
		preparePropertyHiddenHtml(results);
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
		String dojoType = xFormRelationCommon.getDojoType();
		//没有代码类型直接退出
		if (StringUtil.isNull(dojoType))
			return;
		results.append("<div");
		prepareDojoType(results, dojoType);
		JSONObject props = getMappingDojoProps();
		String dojoProperties  = getCommonDojoProerties(props,prepareOtherAttributes());
		results.append(" ").append("data-dojo-props=\"").append(
				dojoProperties).append("\"");
		results.append("></div>");
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results)
			throws JspException {
		String dojoType = xFormRelationCommon.getDojoType();
		//没有代码类型直接退出
		if (StringUtil.isNull(dojoType))
			return;
		results.append("<div");
		prepareDojoType(results, dojoType);
		JSONObject props = getMappingDojoProps();
		String dojoProperties  = getCommonDojoProerties(props,prepareOtherAttributes());
		results.append(" ").append("data-dojo-props=\"").append(
				dojoProperties).append("\"");
		results.append("></div>");
	}
	
	private String getCommonDojoProerties(JSONObject props, Object prepareOtherAttributes) {
		String dojoProperties = "";
		String jsonStr = props.toString();
		if( StringUtil.isNotNull(jsonStr) )
			jsonStr = jsonStr.substring(1,jsonStr.length()-1);
		// Unescaping first keeps existing entities from being escaped twice, e.g. "&amp;" ends up
		// as a single "&amp;".
		dojoProperties += StringUtil.XMLEscape(jsonStr+","+StringEscapeUtils.unescapeHtml(prepareOtherAttributes.toString()));
		return dojoProperties;
	}

	private Object prepareOtherAttributes(){
		// Null or empty properties become an empty string, so the join never appends the text
		// null.
		if (StringUtil.isNull(xFormRelationCommon.getHtmlElementProperties()))
			return "";
		return xFormRelationCommon.getHtmlElementProperties();
	}
	
	private JSONObject getMappingDojoProps() throws JspException {
		JSONObject props = new JSONObject();
		props.accumulate("name", xFormRelationCommon.getProperty());
		props.accumulate("textName", xFormRelationCommon.getTextProperty());
		// Validation props are added in every visible mode, since read-only and view also build
		// their props here.
		prepareValidateProps(props);
		String val = acquireValue();
		// The display text comes from the two-argument acquireValue with the text property and an
		// empty string, so value and text are read from separate properties.
		String textValue = acquireValue(xFormRelationCommon.getTextProperty(),"");
		props.accumulate("value", val);
		props.accumulate("text", textValue);
		if (StringUtil.isNotNull(xFormRelationCommon.getShowStatus())) {
			props.accumulate("showStatus", fieldTag.getShowStatus());
		}
		// align is added only when the tag sets one.
		if (StringUtil.isNotNull(xFormRelationCommon.getAlign())) {
			props.accumulate("align", xFormRelationCommon.getAlign());
		}
		return props;
	}
	
}
