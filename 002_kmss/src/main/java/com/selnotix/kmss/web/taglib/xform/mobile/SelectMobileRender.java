/*
 * Renders a select field as a mobile div for the mui/form/Select widget, with its settings passed
 * as dojo properties. Editing, read-only and view modes all build their props in
 * getMappingDojoProps, which gathers name, value, flags, style and an option store filled by
 * prepareOneOption. Editing also adds validation props, and read-only and view may force
 * showStatus. Hidden mode defers to the inherited hidden-field output.
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.DataSourceType;
import com.selnotix.kmss.web.taglib.xform.SelectTag;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

public class SelectMobileRender extends AbstractFieldElementMobileRender {
	
	public SelectMobileRender(PageContext pageContext,
			AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		// The cast throws ClassCastException unless the tag is a SelectTag; every render method
		// reads options and flags through this field.
		select = (SelectTag)fieldTag;
	}
	
	
	private SelectTag select = null;

	@Override
	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		results.append("<div");
		prepareDojoType(results, "mui/form/Select");
		// Validation props are added only here, so read-only and view output carries none.
		JSONObject props = getMappingDojoProps();
		prepareValidateProps(props);
		prepareDojoProperties(results, props);
		prepareOtherAttributes(results);
		results.append("></div>");
	}

	private JSONObject getMappingDojoProps() throws JspException  {
		JSONObject props = new JSONObject();
		props.accumulate("name",select.getProperty());
		// The presence test reads acquireValue(), but the emitted value is the tag's own
		// getValue() with HTML entities decoded, so "&amp;" is sent as "&".
		if(StringUtil.isNotNull(acquireValue()))
			props.accumulate("value",StringEscapeUtils.unescapeHtml(select.getValue()));
		props.accumulate("mul",select.getMul());
		props.accumulate("showPleaseSelect", select.isShowPleaseSelect());
		String mobileStyle = select.getMobileStyle();
		if (StringUtil.isNotNull(mobileStyle))
			props.accumulate("xformStyle", mobileStyle);
		prepareAdditionDojoProps(props);
		JSONArray array = new JSONArray();
		// The empty-valued prompt option goes in only for single selects that ask for it; with mul
		// true or showPleaseSelect false the store holds just the tag's options, in their declared
		// order.
		if(!select.getMul() && select.isShowPleaseSelect()){
			//添加第一个提示选项
			JSONObject firstOption = new JSONObject();
			firstOption.accumulate("value", "");
			firstOption.accumulate("text", ResourceUtil.getString("page.firstOption", pageContext.getRequest().getLocale()));
			array.add(firstOption);
		}
		int optSize = select.getOptions().size();
		for( int i = 0 ; i < optSize ; i++ ) {
			prepareOneOption( array, select.getOptions().get(i) );
		}
		props.accumulate("store",array);
		
		String title = select.getTitle();
		if(StringUtil.isNotNull(title))
			props.put("subject", StringEscapeUtils.unescapeHtml(title));
		return props;
	}
	
	private void prepareOneOption( JSONArray array ,DataSourceType option ){
		JSONObject optionJ = new JSONObject();
		String name = option.getName();
		if(StringUtil.isNotNull(name))
			name = StringEscapeUtils.unescapeHtml(name);
		// A null name stays null; otherwise carriage returns are dropped, so "A\r\nB" is sent as
		// "A\nB".
		optionJ.accumulate("text", name==null?name:name.replace("\r","") );
		String value = option.getValue();
		if(StringUtil.isNotNull(value))
			value = StringEscapeUtils.unescapeHtml(value);
		optionJ.accumulate("value", value );
		array.add(optionJ);
	}

	@Override
	protected void renderElementInHiddenMode(StringBuffer results)
			throws JspException {
		preparePropertyHiddenHtml(results);
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
		results.append("<div");
		prepareDojoType(results, "mui/form/Select");
		JSONObject obj = new JSONObject();
		obj = getMappingDojoProps();
		// The match is the literal substring isUseXForm='true' with single quotes; any other
		// spelling leaves showStatus as built.
		if(StringUtil.isNotNull(select.getHtmlElementProperties())){
			if(select.getHtmlElementProperties().indexOf("isUseXForm='true'") > -1){
				obj.put("showStatus", "readOnly");
			}
		}
		prepareDojoProperties(results, obj);
		prepareOtherAttributes(results);
		results.append("></div>");
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results)
			throws JspException {
		renderElementInReadOnlyMode(results);
	}

	@Override
	protected String validateMaxLength(SysDictCommonProperty dictProperty) {
		return null;
	}

	@Override
	protected List<String> doValueOnSeparator(String value) {
		List<String> rtnList = new ArrayList<String>();
		rtnList.add(value);
		return rtnList;
	}
}
