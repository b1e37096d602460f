/*
 * Renders a checkbox group for mobile pages as a mui/form/CheckBoxGroup widget div, or as hidden
 * inputs in hidden mode. getMappingDojoProps builds the widget options, including a store array
 * with one entry per tag option whose checked flag comes from the field's current values. Those
 * values are fetched through getValueList and cached in valueList for the rest of this renderer's
 * life. View mode renders exactly like read-only mode.
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.CheckboxTag;
import com.selnotix.kmss.web.taglib.xform.DataSourceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 类功能描述： 复选框 Tag执行类
 */
public class CheckBoxMobileRender extends AbstractFieldElementMobileRender {

	private CheckboxTag checkbox = null;

	/**
	 * Cache of the field's current values, filled lazily by getValueList.
	 */
	private List<String> valueList = new ArrayList<String>();

	public CheckBoxMobileRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		checkbox = (CheckboxTag) fieldTag;
	}

	@Override
	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		results.append("<div");
		prepareDojoType(results, "mui/form/CheckBoxGroup");
		JSONObject props = this.getMappingDojoProps();
		this.prepareValidateProps(props);
		prepareDojoProperties(results, props);
		prepareOtherAttributes(results);
		results.append("></div>");
	}

	@SuppressWarnings("unchecked")
	private JSONObject getMappingDojoProps() throws JspException {
		List<String> dList = getValueList();
		JSONObject props = new JSONObject();
		props.accumulate("name", checkbox.getProperty());
		if (StringUtil.isNotNull(acquireValue())) {
			props.accumulate("value", acquireValue());
		}
		String mobileRenderType = checkbox.getMobileRenderType();
		if (StringUtil.isNotNull(mobileRenderType)) {
			props.accumulate("renderType", mobileRenderType);
		}
		props.accumulate("mul", Boolean.FALSE);
		props.accumulate("concentrate", checkbox.getConcentrate());
		String alignment = checkbox.getAlignment();
		props.accumulate("alignment", alignment);
		String mobileStyle = checkbox.getMobileStyle();
		if (StringUtil.isNotNull(mobileStyle)) {
			props.accumulate("xformStyle", mobileStyle);
		}
		this.prepareAdditionDojoProps(props);
		// Alignment "v" in any letter case adds a vertical orientation hint after the shared
		// entries.
		if ("v".equalsIgnoreCase(alignment)) {
			props.accumulate("__orient", "vertical");
		}
		// 更新选项值
		JSONArray array = new JSONArray();
		int optSize = checkbox.getOptions().size();
		for (int i = 0; i < optSize; i++) {
			this.prepareOneOption(array, checkbox.getOptions().get(i), dList);
		}
		props.accumulate("store", array);

		return props;
	}

	private void prepareOneOption(JSONArray array, DataSourceType option,
			List<String> defaultValueList) {
		JSONObject optionJ = new JSONObject();
		String name = StringEscapeUtils.unescapeHtml(option.getName());
		// Only carriage returns are removed, so a CRLF in an option name leaves a plain line feed;
		// a null name stays null.
		optionJ.accumulate("text", name != null ? name.replace("\r", "") : name);
		optionJ.accumulate("value", StringEscapeUtils.unescapeHtml(option.getValue()));
		// With a value list, an option is checked when its raw, still-escaped value is in the
		// list, regardless of its default flag; only a null list falls back to the option's
		// default flag.
		boolean checked = defaultValueList==null?option.getIsDefault() :
				defaultValueList.contains(option.getValue());
		optionJ.accumulate("checked", checked);
		array.add(optionJ);
	}

	private List<String> getValueList(){
		// An empty cache triggers a fetch, so a field with no values is fetched again on every
		// call.
		if (valueList.size() == 0) {
			valueList.addAll(this.acquireValueList());
		}
		return valueList;
	}

	@Override
	protected void renderElementInHiddenMode(StringBuffer results)
			throws JspException {
		List<String> dList = getValueList();
		// Array mode writes one hidden input per value under the same name, so values a and b
		// yield two inputs; otherwise all values go into a single input through listToString.
		if (checkbox.getIsArrayValue()) {
			//一个checkbox复用多次放同一个参数，用数组取值
			for (String rtnValue : dList) {
				preparePropertyHiddenHtml(results, checkbox.getProperty(),
						rtnValue);
			}
		} else {
			// 多个值拼接为一个字符串
			preparePropertyHiddenHtml(results, checkbox.getProperty(),
					this.listToString(dList));
		}
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
		results.append("<div");
		prepareDojoType(results, "mui/form/CheckBoxGroup");
		prepareDojoProperties(results, this.getMappingDojoProps());
		prepareOtherAttributes(results);
		results.append("></div>");
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results)
			throws JspException {
		this.renderElementInReadOnlyMode(results);
	}

	@Override
	protected String validateMaxLength(SysDictCommonProperty dictProperty) {
		return null;
	}

	@Override
	protected List<String> doValueOnSeparator(String value) {
		// Without this check, splitting an empty string would give the one-element list [""]
		// instead of no values.
		if ("".equals(value)) {
			return new ArrayList<String>();
		}
		// Splits on semicolons and drops whitespace around them: "a ; b" becomes [a, b].
		String[] values = value.split("\\s*[;]\\s*");
		return Arrays.asList(values);
	}

}
