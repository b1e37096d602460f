/*
 * Renders a single-choice radio field as a mui/form/RadioGroup Dojo div for mobile pages.
 * getMappingDojoProps builds the shared props, including a store array with one entry for each tag
 * option, where each entry is marked checked against the current value. Editing mode adds
 * validation props. Read-only and view modes render the same group without them. Hidden mode
 * writes only a hidden field, and the value is never split.
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.DataSourceType;
import com.selnotix.kmss.web.taglib.xform.RadioTag;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 单选框解析器
 */

public class RadioMobileRender extends AbstractFieldElementMobileRender {

	/**
	 * This is the same object as fieldTag, cast in the constructor to reach the radio-specific
	 * getters.
	 */
	private RadioTag radio = null;

	public RadioMobileRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		this.radio = (RadioTag) fieldTag;
	}

	@Override
	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		results.append("<div");
		prepareDojoType(results, "mui/form/RadioGroup");
		JSONObject props = getMappingDojoProps();
		prepareValidateProps(props);
		prepareDojoProperties(results, props);
		prepareOtherAttributes(results);
		results.append("></div>");
	}

	private JSONObject getMappingDojoProps() throws JspException {
        JSONObject props = new JSONObject();
        props.accumulate("name", radio.getProperty());
        // The value is set only when it is non-empty. acquireValue is called again for each option
        // below.
        if (StringUtil.isNotNull(acquireValue())) {
            props.accumulate("value", acquireValue());
        }
        String mobileRenderType = radio.getMobileRenderType();
        if (StringUtil.isNotNull(mobileRenderType)) {
            props.accumulate("renderType", mobileRenderType);
        }
        // mul is always false, so the group allows only one choice.
        props.accumulate("mul", Boolean.FALSE);
        props.accumulate("concentrate", radio.getConcentrate());
        props.accumulate("alignment", radio.getAlignment());

        String mobileStyle = radio.getMobileStyle();
        if (StringUtil.isNotNull(mobileStyle)) {
            props.accumulate("xformStyle", mobileStyle);
        }

        prepareAdditionDojoProps(props);
        JSONArray array = new JSONArray();
        // Options are added in tag order, and the store is added after the additional props.
        for(int i = 0, optSize = radio.getOptions().size(); i < optSize; i++) {
            DataSourceType option = radio.getOptions().get(i);
            prepareOneOption(array, option, acquireValue());
        }
        props.accumulate("store", array);
        return props;
    }

	/**
	 * With no current value, the option's default flag decides whether it is checked. Otherwise it
	 * is checked only when its value equals the current value exactly. For example, value "2" with
	 * options "1" and "2" checks only the second. Text and value are HTML-unescaped, and carriage
	 * returns are removed from the text, e.g. "A\r\nB" becomes "A\nB".
	 */
	private void prepareOneOption(JSONArray array, DataSourceType option, String defaultValue) {
        JSONObject optionJ = new JSONObject();
        String name = StringEscapeUtils.unescapeHtml(option.getName());
        optionJ.accumulate("text", name !=null ? name.replace("\r", ""):name);
        optionJ.accumulate("value", StringEscapeUtils.unescapeHtml(option.getValue()));
        boolean checked = StringUtil.isNull(defaultValue) ? option.getIsDefault().booleanValue()
                : option.getValue().equals(defaultValue);
        optionJ.accumulate("checked", checked);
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
		prepareDojoType(results, "mui/form/RadioGroup");
		prepareDojoProperties(results, getMappingDojoProps());
		prepareOtherAttributes(results);
		results.append("></div>");

	}

	@Override
	protected void renderElementInViewMode(StringBuffer results) throws JspException {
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
