/*
 * Renders a select-type form field as HTML into a StringBuffer, in one of four display modes.
 * Editing mode writes a select with its options, an optional empty first option and the required
 * marker. Read-only mode writes a disabled select followed by a hidden input that carries the
 * value. Hidden mode writes only that hidden input, and view mode writes the label of the matching
 * option. Editing, read-only and view modes choose options through isSelected, which compares
 * numerically when the dictionary property type is "Double".
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.DataSourceType;
import com.selnotix.kmss.web.taglib.xform.SelectTag;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * SelectTag的显示生成器
 */
public class SelectPcRender extends AbstractFieldElementPcRender {

	/**
	 * The base class's field tag cast to SelectTag once in the constructor, so that the option
	 * list and select-only flags can be read.
	 */
	private SelectTag select = null;

	public SelectPcRender(PageContext pageContext,
			AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		select = (SelectTag) fieldTag;
	}

	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		results.append("<select");
		prepareName(results);
		prepareAdditionalAttributes(results);
		prepareValidation(results);
		prepareSelectStyle(results);
		prepareClassName(results);
		results.append(">");
		// The empty-valued first option lets a user leave the field unset. Its text is the
		// locale-specific resource page.firstOption.
		if (select.isShowPleaseSelect()) {
			// 选择
			String firstOption = ResourceUtil.getString(
					"page.firstOption", pageContext.getRequest()
							.getLocale());
			results.append("<option value=\"\">").append(
					firstOption).append("</option>");
		}
		// The field value is read once and compared with every option in prepareOneOption.
		String defaultValue = acquireValue();
		int optSize = select.getOptions().size();
		for (int i = 0; i < optSize; i++) {
			prepareOneOption(results,
					select.getOptions().get(i),
					defaultValue);
		}
		results.append("</select>");
		prepareRequired(results);
	}

	protected void renderElementInHiddenMode(StringBuffer results)
			throws JspException {
		results.append("<input");
		prepareName(results);
		prepareValue(results);
		prepareType(results, "hidden");
		results.append(" />");
	}

	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
		results.append("<select");
		prepareReadOnlyName(results);
		prepareAdditionalAttributes(results);
		prepareStyle(results);
		// Browsers do not submit a disabled select, so the hidden input appended at the end
		// carries the value under the field name.
		results.append(" disabled");
		results.append(">");
		String defaultValue = acquireValue();
		int optSize = select.getOptions().size();
		for (int i = 0; i < optSize; i++) {
			prepareOneOption(results,
					select.getOptions().get(
							i), defaultValue);
		}
		results.append("</select>");
		renderElementInHiddenMode(results);
	}

	private void prepareOneOption(StringBuffer results,
			DataSourceType option, String defaultValue)
			throws JspException {
		results.append("<option");
		String optValue = option.getValue();
		// Double quotes become &quot; so the value can sit in a quoted attribute. The escaped form
		// is also the one compared for selection.
		optValue = optValue.replaceAll("\"", "&quot;");
		// With no field value, the option's own isDefault flag decides selection. Otherwise the
		// field value, with single quotes turned into &#39;, is compared with the escaped option
		// value.
		Boolean selected = StringUtil.isNull(defaultValue) ? option
				.getIsDefault() : isSelected(defaultValue.replaceAll("'",
				"&#39;"), optValue);
		if (selected) {
			results.append(" selected");
		}
		prepareAttribute(results, "value", optValue);
		results.append(">").append(option.getName()).append("</option>");
	}

	/**
	 * When the field value is non-empty and the dictionary property type is "Double", both strings
	 * are parsed as doubles and compared through BigDecimal, so "1.0" matches "1". Text that is
	 * not a number throws NumberFormatException there. In every other case exact string equality
	 * decides, so "1.0" does not match "1", and a null field value matches nothing.
	 */
	private boolean isSelected(String defaultValue, String optValue) {
		if (StringUtil.isNotNull(defaultValue)) {
			SysDictCommonProperty propertyByField = TagUtils
					.getPropertyByField(
							(HttpServletRequest) pageContext.getRequest(),
							select.getProperty());
			if (propertyByField != null
					&& "Double".equals(propertyByField.getType())) {
				BigDecimal data1 = new BigDecimal(Double.valueOf(
						defaultValue).doubleValue());
				BigDecimal data2 = new BigDecimal(Double.valueOf(optValue)
						.doubleValue());
				if (data1.compareTo(data2) == 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		return optValue.equals(defaultValue);
	}

	@Override
	protected void prepareOnValueChange(StringBuffer results) throws JspException {
		if (StringUtil.isNull(select
				.getOnValueChange()))
			return;
		String changeFun = select
				.getOnValueChange();
		// A bare function name such as onCity becomes "onCity(this.value, this);". Text that
		// already holds a parenthesis is used as written.
		if (changeFun.indexOf("(") == -1) {
			changeFun = changeFun
					+ "(this.value, this);";
		}
		prepareAttribute(results, "onchange", changeFun);
	}

	@Override
	protected List<String> doValueOnSeparator(String value) {
		// A select holds one value, so the value is returned whole and not split.
		List<String> rtnList = new ArrayList<String>();
		rtnList.add(value);
		return rtnList;
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results) throws JspException {
		String value = acquireValue();
		if(StringUtil.isNotNull(value)){
			// Escaped as in editing mode, so that it can equal the escaped option values.
			value = value.replaceAll("'", "&#39;");
		}
		if(select.getUseNewStyle()){
			results.append("<span class='selectViewText'>");
		}
		// Only the first matching option's name is written. If no option matches, only the
		// optional span is output.
		for (DataSourceType option : select.getOptions()) {
			String optValue = option.getValue();
			optValue = optValue.replaceAll("\"", "&quot;");
			if (isSelected(value, optValue)) {
				results.append(option.getName());
				break;
			}
		}
		if(select.getUseNewStyle()){
			results.append("</span>");
		}
		String htmlElementProperties = select.getHtmlElementProperties();
		// Only when the element properties contain the exact text isUseXForm='true' is a hidden
		// input added, carrying the value and every option in data-enum-options.
		if(StringUtil.isNotNull(htmlElementProperties) && htmlElementProperties.indexOf("isUseXForm='true'")>-1){
			results.append("<input");
			prepareName(results);
			prepareValue(results);
			prepareType(results, "hidden");
			String optionsStr =getAllOptionsStr();
			prepareAttribute(results, "data-enum-options", optionsStr);
			results.append(" />");
		}
	}

	private String getAllOptionsStr() {
		StringBuffer optionsStr = new  StringBuffer();
		for (DataSourceType option : select.getOptions()) {
			String optValue = option.getValue();
			optValue = optValue.replaceAll("\"", "&quot;");
			// Each option becomes name|value, with options joined by semicolons. For example,
			// options (Yes,1) and (No,0) give "Yes|1;No|0".
			optionsStr.append(option.getName()).append("|").append(option.getValue()).append(";");
		}
		// Drops the trailing semicolon. With no options the result is the empty string.
		if(optionsStr.length()>0){
			return optionsStr.substring(0, optionsStr.length()-1);
		}else{
			return optionsStr.toString(); 
		}
	}

	@Override
	protected String validateMaxLength(SysDictCommonProperty dictProperty) {
		// Gives null for select fields, whatever the dictionary property holds.
		return null;
	}

}
