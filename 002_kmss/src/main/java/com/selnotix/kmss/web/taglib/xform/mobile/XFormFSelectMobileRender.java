/*
 * Renders an FSelect field on mobile. Editing mode uses the
 * sys/xform/mobile/controls/fSelect/FSelect widget with validation props. Read-only and view modes
 * use mui/form/Select with the same props minus validation. getMappingDojoProps gathers name,
 * value, mul, prompt and leastNItem settings, style, additional props and an option store, and
 * hidden mode defers to the inherited hidden-field output. Unlike the plain select renderer,
 * values, the title and option values pass through without HTML unescaping.
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.DataSourceType;
import com.selnotix.kmss.web.taglib.xform.XFormFSelectTag;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class XFormFSelectMobileRender extends AbstractFieldElementMobileRender {
	
	public XFormFSelectMobileRender(PageContext pageContext,
			AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		// Throws ClassCastException unless the tag is an XFormFSelectTag.
		select = (XFormFSelectTag)fieldTag;
	}
	
	
	private XFormFSelectTag select = null;

	@Override
	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		results.append("<div");
		prepareDojoType(results, "sys/xform/mobile/controls/fSelect/FSelect");
		JSONObject props = getMappingDojoProps();
		prepareValidateProps(props);
		prepareDojoProperties(results, props);
		prepareOtherAttributes(results);
		results.append("></div>");
	}

	private JSONObject getMappingDojoProps() throws JspException  {
		JSONObject props = new JSONObject();
		props.accumulate("name",select.getProperty());
		if(StringUtil.isNotNull(acquireValue()))
			props.accumulate("value",acquireValue());
		props.accumulate("mul",select.getMul());
		props.accumulate("showPleaseSelect", select.isShowPleaseSelect());
		props.accumulate("leastNItem", select.getLeastNItem());
		String mobileStyle = select.getMobileStyle();
		if (StringUtil.isNotNull(mobileStyle))
			props.accumulate("xformStyle", mobileStyle);
		prepareAdditionDojoProps(props);
		JSONArray array = new JSONArray();
		// The prompt option goes in only for single selects with showPleaseSelect; a multi-select
		// never gets it.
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
			props.put("subject", title);
		return props;
	}
	
	private void prepareOneOption( JSONArray array ,DataSourceType option ){
		JSONObject optionJ = new JSONObject();
		String name = option.getName();
		// Only carriage returns are removed from the text, so "A\r\nB" becomes "A\nB"; a null name
		// stays null.
		optionJ.accumulate("text", name==null?name:name.replace("\r","") );
		optionJ.accumulate("value", option.getValue() );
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
		// Read-only output names mui/form/Select, not the FSelect widget used for editing.
		prepareDojoType(results, "mui/form/Select");
		prepareDojoProperties(results, getMappingDojoProps());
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
		// The whole value, even null, is the only entry; nothing is split.
		rtnList.add(value);
		return rtnList;
	}
}
