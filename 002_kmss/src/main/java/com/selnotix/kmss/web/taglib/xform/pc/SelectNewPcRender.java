/*
 * Renders a select field in editing mode as a div-based dropdown instead of a native select
 * element. A hidden div holds a narrow text input that carries the field's name, value, validation
 * and other attributes. After it comes a wrapper with an empty label area and a hidden options
 * panel. Options come from the select tag's list. An option is marked selected when its escaped
 * value is in the list from acquireValueList, or by its default flag when that list is null.
 * Read-only mode writes nothing.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.DataSourceType;
import com.selnotix.kmss.web.taglib.xform.SelectTag;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class SelectNewPcRender extends SelectPcRender {

	/**
	 * The same object as fieldTag, cast once; the constructor throws ClassCastException for other
	 * tag types.
	 */
	private SelectTag select = null;

	public SelectNewPcRender(PageContext pageContext,AbstractFieldElementTag fieldTag) {
		super(pageContext,fieldTag);
		this.select = (SelectTag) fieldTag;
	}
	
	@Override
	protected void renderElementInEditingMode(StringBuffer results) throws JspException {
		// The designer select script is included before the markup it works on.
		results.append("<script>");
		results.append("Com_IncludeFile('select_script.js','../sys/xform/designer/');");
		results.append("</script>");
		results.append("<div id=\"div_").append(select.getProperty()).append("\" class='select hiddenEle'>");
		renderOneHiddenInput(results);
		results.append("</div>");
		renderWrapElement(results);
		prepareRequired(results);
	}
	
	/**
	 * This input carries the field's name and value and is placed inside the hidden div.
	 */
	private void renderOneHiddenInput(StringBuffer results) throws JspException{
		results.append("<input");
		prepareSubject(results);
		prepareValidation(results);
		prepareTitle(results);
		prepareName(results);
		this.prepareAttribute(results, " type ", "text");
		this.prepareAttribute(results, " style ", "width:5px");
		prepareOnValueChange(results);
		prepareValue(results);
		prepareOtherAttributes(results);
		results.append("/>");
	}
	
	protected void renderWrapElement(StringBuffer results) throws JspException {
		results.append("<div class='fs-wrap select'");
		prepareClassName(results);
		results.append(">");
		renderLabelWrapElement(results);
		renderDropDownElement(results);
		results.append("</div>");
	}

	/**
	 * The label div is written with no text; only title and subject attributes are set on it.
	 */
	protected void renderLabelWrapElement(StringBuffer results)
			throws JspException {
		results.append("<div class='fs-label-wrap'>");
		results.append("<div class='fs-label'");
		prepareTitle(results);
		prepareSubject(results);
		results.append(">");
		results.append("</div>");
		results.append("<span class='fs-arrow'></span>");
		results.append("</div>");
	}

	protected void renderDropDownElement(StringBuffer results)
			throws JspException {
		results.append("<div class='fs-dropdown hidden'>");
		renderOptionsElement(results);
		results.append("</div>");
	}

	/**
	 * renderDefaultOption opens the fs-options div, and the closing tag after the loop ends it, so
	 * the two must stay paired.
	 */
	protected void renderOptionsElement(StringBuffer results)
			throws JspException {
		List<String> dList = acquireValueList();
		int i = 0;
		int optSize = select.getOptions().size();

		renderDefaultOption(results);
		for (; i < optSize; i++) {
			renderOneOption(results, select.getOptions()
					.get(i), dList, "edit");
		}
		results.append("</div>");
	}
	
	/**
	 * Writes an option with an empty data-value and localized "page.firstOption" text. Its hidden
	 * input shares the "__" + property name used by every option.
	 */
	private void renderDefaultOption(StringBuffer results)
			throws JspException{
		String firstOption  = ResourceUtil.getString("page.firstOption",pageContext.getRequest().getLocale());
		results.append("<div class='fs-options'>");
		results.append("<div data-value=").append("'' class='fs-option' title='"+firstOption+"'>");
		results.append("<span class='fs-checkbox'><i></i></span>");
		results.append("<div class='fs-option-label'>").append(firstOption).append("</div>");
		results.append("<input type='hidden'");
		prepareAttribute(results, "name", "__" + fieldTag.getProperty());
		results.append("value='' />");
		results.append("</div>");
	}
	
	/**
	 * The value is XSS-escaped before the membership test, so defaultValueList entries are
	 * compared against escaped values.
	 */
	private void renderOneOption(StringBuffer results,
			DataSourceType option, List<String> defaultValueList, String usage)
			throws JspException {
		String optValue = StringUtil.XSSEscape(option.getValue());
		results.append("<div data-value=\"");
		results.append(optValue + "\"");
		boolean checked;
		if (defaultValueList == null) {
			checked = (option.getIsDefault().booleanValue());
		} else
			checked = (defaultValueList.contains(optValue));

		if (checked)
			results.append(" class='fs-option selected'");
		else {
			results.append(" class='fs-option'");
		}
		String name = StringUtil.XSSEscape(option.getName());
		prepareAttribute(results, "title",name);
		results.append(">");
		results.append("<span class='fs-checkbox'>");
		results.append("<i></i>");
		results.append("</span>");
		results.append("<div class='fs-option-label'>");
		results.append(name);
		results.append("</div>");
		results.append("<input type='hidden'");
		prepareAttribute(results, "name", "__" + fieldTag.getProperty());
		results.append("value=\"");
		results.append(optValue + "\"");
		results.append(" />");
		results.append("</div>");
	}
	
	/**
	 * Overridden with an empty body, so read-only mode produces no markup.
	 */
	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results) throws JspException{
		
	}
	
}
