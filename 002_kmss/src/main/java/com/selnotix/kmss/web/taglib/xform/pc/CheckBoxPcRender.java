/*
 * Renders a checkbox field tag as a group of checkboxes, one per option, for edit, read-only,
 * hidden and view modes. The submitted value travels in hidden inputs rather than in the
 * checkboxes: one hidden input per value when the tag is array-valued, or one joined string
 * otherwise. In edit mode the option loop must run before the hidden block, because
 * renderOneCheckBox fills specialValueList with values that the block then writes. The current
 * values are fetched through getValueList and reused by later calls on the same renderer.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.CheckboxTag;
import com.selnotix.kmss.web.taglib.xform.DataSourceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class CheckBoxPcRender extends AbstractFieldElementPcRender {

	/**
	 * Cache of the field's current values, filled by getValueList.
	 */
	private List<String> valueList = new ArrayList<String>();
	/**
	 * Values gathered while rendering editable checkboxes: each checked option not in the
	 * no-changed list, plus 'false' for each unchecked option of a boolean field.
	 */
	private List<String> specialValueList = new ArrayList<String>();

	private CheckboxTag checkbox = null;

	public CheckBoxPcRender(PageContext pageContext,
			AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		checkbox = (CheckboxTag) fieldTag;
	}

	@Override
	protected void prepareOnValueChange(StringBuffer results)
			throws JspException {
	}

	/**
	 * Gives null here for checkboxes in place of a max-length check.
	 */
	@Override
	protected String validateMaxLength(SysDictCommonProperty dictProperty) {
		return null;
	}

	@Override
	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		List<String> dList = getValueList();
		int optSize = this.checkbox.getOptions().size();
		for (int i = 0; i < optSize; i++) {
			renderOneCheckBox(results,
					this.checkbox.getOptions().get(i), dList,
					"edit",true);
		}
		// Hidden inputs inside a div whose id is 'div_' plus the property carry the values to
		// submit: first the no-changed values, then those collected in specialValueList.
		results.append("<div id=\"div_").append(this.checkbox.getProperty()).append(
				"\" style=\"display:none\">");
		if (this.checkbox.getIsArrayValue().booleanValue()) {
			for (String rtnValue : this.checkbox.getNoChangedValueList()) {
				renderOneHiddenInput(results, rtnValue);
			}

			for (String rtnValue : this.specialValueList) {
				renderOneHiddenInput(results, rtnValue);
			}
		} else {
			String rtnNoChangesValues = listToString(this.checkbox
					.getNoChangedValueList());
			String rtnSpecialValues = listToString(this.specialValueList);
			// In the single-string case, the two joined lists are linked by ';' only when both are
			// non-empty; for example 'a' and 'b' give 'a;b', while '' and 'b' give just 'b'.
			if (!"".equals(rtnNoChangesValues) & !"".equals(rtnSpecialValues)) {
				renderOneHiddenInput(results, rtnNoChangesValues + ";"
						+ rtnSpecialValues);
			} else {
				renderOneHiddenInput(results, rtnNoChangesValues
						+ rtnSpecialValues);
			}
		}
		results.append("</div>");

		prepareRequired(results);
	}

	@Override
	protected void renderElementInHiddenMode(StringBuffer results)
			throws JspException {
		List<String> dList = getValueList();

		if (this.checkbox.getIsArrayValue().booleanValue()) {
			for (String rtnValue : dList) {
				renderOneHiddenInput(results, rtnValue);
			}
		} else {
			renderOneHiddenInput(results, listToString(dList));
		}
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
		List<String> dList = getValueList();
		for (DataSourceType rtnOpt : this.checkbox.getOptions()) {
			renderOneCheckBox(results, rtnOpt, dList, "readOnly",false);
		}
		// The checkboxes above are disabled, and browsers do not submit disabled inputs, so the
		// hidden inputs keep the value in the form.
		renderElementInHiddenMode(results);
	}

	private void renderOneCheckBox(StringBuffer results,
			DataSourceType option, List<String> defaultValueList, String status,Boolean isValidate)
			throws JspException {
		String optValue = option.getValue();
		results.append("<label  style='margin-right: 18px;display: inline-block;height:20px;line-height:20px;'><input style='display: inline-block;vertical-align: middle;margin-right: 5px;'");
		prepareType(results, "checkbox");
		// With no value list, the option's isDefault flag decides; otherwise the option is checked
		// when its value appears in the list.
		boolean checked = defaultValueList == null ? option
				.getIsDefault().booleanValue() : defaultValueList
				.contains(optValue);
		prepareReadOnlyName(results);
		if ("readOnly".equalsIgnoreCase(status)) {
			results.append(" disabled");
		} else if ("edit".equalsIgnoreCase(status)) {
			String dType = acquireDataType();
			// Options in the no-changed list stay disabled while editing, so they cannot be
			// toggled; the other options get the __cbClick handler.
			if (this.checkbox.getNoChangedValueList().contains(optValue)) {
				results.append(" disabled");
			} else {
				prepareCheckBoxClick(results, dType);
			}

			if (checked) {
				if (!this.checkbox.getNoChangedValueList().contains(optValue))
					this.specialValueList.add(optValue);
			} else if ("boolean".equalsIgnoreCase(dType)) {
				this.specialValueList.add("false");
			}

		}

		if (checked) {
			results.append(" checked");
		}

		prepareValue(results, optValue);
		if(isValidate)
			prepareValidation(results);
		prepareStyle(results);
		prepareAdditionalAttributes(results);

		results.append(" />").append("<span>"+option.getName()+"</span>").append("</label>");
		// Vertical layout breaks the line after each option except the last, which is found by
		// equals against the final element of the options list.
		if (this.checkbox.isVertical()
				&& (!option.equals(this.checkbox
						.getOptions().get(this.checkbox.getOptions().size() - 1))))
			results.append("<br>");
	}

	/**
	 * Builds the onclick call. For example, data type 'String', not array-valued and no
	 * onValueChange gives __cbClick(this.name.substring(1),'String',false,null); where the first
	 * argument is the checkbox's own name without its first character.
	 */
	private void prepareCheckBoxClick(StringBuffer results, String type) {
		StringBuffer buf = new StringBuffer(80);
		buf.append("__cbClick(this.name.substring(1),");
		buf.append("'").append(type).append("',");
		buf.append(this.checkbox.getIsArrayValue().booleanValue() ? "true" : "false")
				.append(",");
		buf.append(
				this.checkbox.getOnValueChange() == null ? "null" : this.checkbox
						.getOnValueChange()).append(");");
		prepareAttribute(results, "onclick", buf.toString());
	}

	private void renderOneHiddenInput(StringBuffer results, String fieldValue)
			throws JspException {
		results.append("<input");
		prepareName(results);
		prepareType(results, "hidden");
		prepareValue(results, fieldValue);
		results.append(" />");
	}

	@Override
	protected List<String> doValueOnSeparator(String value) {
		// Splits on ';' and drops the whitespace around it, so 'a ; b;c' gives [a, b, c]. The list
		// is fixed-size, trailing empty pieces are lost, and an empty string gives one empty
		// element.
		String[] values = value.split("\\s*[;]\\s*");
		return Arrays.asList(values);
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results)
			throws JspException {
		List<String> dList = getValueList();

		boolean isMulti = false;
		for (DataSourceType option : this.checkbox.getOptions()) {
			String optValue = option.getValue();
			Boolean hasItem = Boolean.valueOf(false);
			// Checked options appear as a checkbox whose click sets it back to checked; unchecked
			// ones appear disabled unless concentrate is set, in which case they are skipped
			// entirely.
			if (dList.contains(optValue)) {
				results.append(
						"<label><input type=checkbox checked onclick='this.checked=true' style='margin-right: 5px;'>").append(option.getName());
				hasItem = Boolean.valueOf(true);
			}
			else if (!this.checkbox.getConcentrate().booleanValue()) {
				results.append(
						"<label style='display:inline-block'><input type=checkbox disabled style='margin-right: 5px;'>").append(option.getName());
				hasItem = Boolean.valueOf(true);
			}

			if (!hasItem.booleanValue())
				continue;
			if (this.checkbox.isVertical())
				results.append("&nbsp;</label><br>");
			else
				results.append("&nbsp;</label> ");
		}
	}

	private List<String> getValueList() {
		// Refills only while the cache is empty, so an empty result is fetched again on every
		// call.
		if (this.valueList.size() == 0) {
			this.valueList.addAll(acquireValueList());
		}
		return this.valueList;
	}

}
