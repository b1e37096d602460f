/*
 * Renders an xform radio-button group as HTML, writing one labelled input per option in editing,
 * read-only and view modes. In editing and read-only modes, prepareOneRadio decides which option
 * is checked using the checkValue field, so only the first matching option gets the checked
 * attribute. isChecked compares the stored value with each option value, numerically when the
 * dictionary property has type "Double". In mock mode, the visible radios get the read-only name,
 * and in editing mode a hidden, checked radio inside a hidden div carries the field's value.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.DataSourceType;
import com.selnotix.kmss.web.taglib.xform.RadioTag;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class RadioPcRender extends AbstractFieldElementPcRender{

	/**
	 * Holds the first option value written as checked. While it is non-null, no later option is
	 * checked, and nothing in this class resets it.
	 */
	private String checkValue=null;

	private RadioTag radio=null;

	public RadioPcRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		radio=(RadioTag)fieldTag;
	}

	protected void renderElementInEditingMode(StringBuffer results) throws JspException {
		String defaultValue=acquireValue();
		int optSize = radio.getOptions().size();
		for(int i = 0; i < optSize; i++){
			// The last-item flag suppresses the trailing <br> after the final option in vertical
			// layout.
			prepareOneRadio(results, radio.getOptions().get(i), defaultValue, "", true, (i+1)==optSize);
		}
		// mock屏蔽时的隐藏域
		if(radio.getMock()){
			// The div id is "div_" plus the property name, and the div is hidden with
			// display:none.
			results.append("<div id=\"div_").append(radio.getProperty()).append("\" style=\"display:none\">");
			renderOneHiddenInput(results, defaultValue);
			results.append("</div>");
		}
		prepareRequired(results);

	}
	@Override
	protected List<String> doValueOnSeparator(String value) {
		List<String> rtnList = new ArrayList<String>();
		rtnList.add(value);
		return rtnList;
	}

	private void prepareCheckBoxClick(StringBuffer results, String dType){

		StringBuffer buf = new StringBuffer(80);
		// The generated script passes the element name without its first character, the data type
		// quoted, and the onValueChange name unquoted, or the literal null when none is set.
		buf.append("__rdClick(this.name.substring(1),");
		buf.append("'"+dType+"',");
		buf.append(radio.getOnValueChange()==null?"null":radio.getOnValueChange()).append(");");
		prepareAttribute(results,"onclick",buf.toString());
	}
	@Override
	protected void renderElementInHiddenMode(StringBuffer results) throws JspException {
		results.append("<input");
		prepareName(results);
		prepareValue(results);
		prepareType(results, "hidden");
		results.append(" />");
	}

	protected void renderElementInReadOnlyMode(StringBuffer results) throws JspException {
		String defaultValue=acquireValue();
		int optSize = radio.getOptions().size();
		for(int i = 0; i < optSize; i++){
			prepareOneRadio(results, radio.getOptions().get(i),defaultValue,"readOnly",false, (i+1)==optSize);
		}
		// Read-only radios are disabled and so not submitted by the browser; the hidden input
		// carries the value instead.
		renderElementInHiddenMode(results);
	}

	private void prepareOneRadio(StringBuffer results,DataSourceType option,String defaultValue,String status,Boolean isValidate, Boolean isLastItem) throws JspException {
		results.append("<label class=\"lui-lbpm-radio\"><input");
		prepareType(results, "radio");
		if(radio.getMock()){
			// Mock radios always use the read-only name. In editing mode their clicks go through
			// __rdClick, and in read-only mode they are disabled.
			if("readOnly".equalsIgnoreCase(status)){
				results.append(" disabled");
			}else{
				String dType = acquireDataType();
				prepareCheckBoxClick(results,dType);
			}
			prepareReadOnlyName(results);
		} else if("readOnly".equalsIgnoreCase(status)){
			prepareReadOnlyName(results);
			results.append(" disabled");
		}else{
			prepareName(results);
		}
		String optValue = option.getValue();
		if(checkValue==null){
			boolean checked;
			// With an empty stored value, the option's isDefault flag decides; otherwise isChecked
			// compares the values.
			if (StringUtil.isNull(defaultValue))
				checked = option.getIsDefault().booleanValue();
			else
				checked = isChecked(defaultValue, optValue);
			if(checked){
				results.append(" checked");
				checkValue = optValue;
			}
		}
		prepareValue(results, null, optValue);
		// Only editing mode passes true, so read-only radios get no validation attributes.
		if(isValidate){
			prepareValidation(results);
		}
		prepareStyle(results);
		prepareAdditionalAttributes(results);
		results.append(" /><span class=\"radio-label\">").append(option.getName()).append("</span></label>");
		if(radio.isVertical()&&!isLastItem){
			results.append("<br>");
		}
	}

	private void renderOneHiddenInput(StringBuffer results, String fieldValue)throws JspException{
		results.append("<input");
		prepareName(results);
		prepareValue(results, fieldValue);
		prepareType(results, "radio");
		prepareAttribute(results, "checked", true);
		results.append(" />");
	}
	protected void prepareOnValueChange(StringBuffer results)throws JspException{
		if(StringUtil.isNull(radio.getOnValueChange())){
			return;
		}
		// The handler receives the clicked value and every element that shares the group's name.
		prepareAttribute(results,"onclick",new StringBuilder().append(radio.getOnValueChange()).append("(this.value, document.getElementsByName(this.name));").toString());
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results)
			throws JspException {
		String value=acquireValue();
		int i=0;
		for(DataSourceType option:radio.getOptions()){
			i++;
			String optValue=option.getValue();
			Boolean hasItem=false;
			// The matching option is shown checked. Other options are shown disabled unless
			// concentrate is true, in which case they are omitted.
			if(isChecked(value, optValue)){
				results.append("<label><input type=radio checked >");
				results.append(option.getName());
				hasItem=true;
			}else{
				if(radio.getConcentrate()==false){
					results.append("<label><input type=radio disabled>");
					results.append(option.getName());
					hasItem=true;
				}
			}
			if(!hasItem){
				continue;
			}
			// Compares against the total option count, so in vertical layout every shown option
			// except the last in the list gets a <br>.
			if(radio.isVertical()&&radio.getOptions()!=null&&i!=radio.getOptions().size()){
				results.append("&nbsp;</label><br>");
			}else{
				results.append("&nbsp;</label> ");
			}
		}
		renderElementInHiddenMode(results);
	}
	protected String validateMaxLength(SysDictCommonProperty dictProperty){
		return null;
	}

	/*
	 * 判断radio.property值为Double类型时，比较值相等.
	 */
    private boolean isChecked(String defaultValue, String optValue) {
        if (StringUtil.isNotNull(defaultValue)) {
            SysDictCommonProperty propertyByField = TagUtils
                    .getPropertyByField((HttpServletRequest) pageContext.getRequest(), radio.getProperty());
            // Double properties are compared numerically, so a stored "1.0" matches option "1":
            // both become BigDecimal 1, and compareTo ignores scale. Option values that are not
            // made only of digits never match on this path.
            if (propertyByField != null && "Double".equals(propertyByField.getType())) {
                BigDecimal data1 = new BigDecimal(Double.valueOf(defaultValue));
                if (!optValue.matches("^[0-9]+$"))
                    return false;
                BigDecimal data2 = new BigDecimal(Double.valueOf(optValue));
                if (data1.compareTo(data2) == 0)
                    return true;
                else
                    return false;
            }
        }
        // Otherwise this is an exact string match, and a null stored value matches no option.
        return optValue.equals(defaultValue);
    }
}
