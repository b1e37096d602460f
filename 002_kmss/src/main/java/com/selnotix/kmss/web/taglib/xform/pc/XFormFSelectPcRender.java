/*
 * Renders a multi-select form field as a custom dropdown built from divs, with a search box and
 * one clickable row per configured option. In editing mode it also writes a script include and a
 * hidden input that carries the validate call with the minimum number of picks. Submitted values
 * are read through getValueList and cached in valueList, then reused by the option rows and the
 * view-mode text. View mode prints the names of the chosen options separated by commas, and hidden
 * mode writes one hidden input.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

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

public class XFormFSelectPcRender extends AbstractFieldElementPcRender {
    private XFormFSelectTag select = null;
    /**
     * Cache filled lazily by getValueList; an empty list means either not yet read or nothing
     * selected.
     */
    private List<String> valueList = new ArrayList<String>();
    /**
     * Separator written between option names in view mode.
     */
    private final static String ValSEPARATOR = ",";

    public XFormFSelectPcRender(PageContext pageContext,
            AbstractFieldElementTag fieldTag) {
        super(pageContext, fieldTag);
        this.select = ((XFormFSelectTag) fieldTag);
    }

    @Override
    protected void renderElementInEditingMode(StringBuffer results) throws JspException {
    	// 加上验证方法，验证方法实现多选的验证
        results.append("<script>");
        results.append("Com_IncludeFile('fSelect_script.js','../sys/xform/designer/fSelect/');");
        results.append("</script>");
        // The validated input sits in an invisible div, so it belongs to the form without being
        // shown; its value starts empty.
        results.append("<div id=\"div_").append(this.select.getProperty()).append("\" style=\"display:none\">");
        renderOneHiddenInput(results, "");
        results.append("</div>");
        
        renderWrapElement(results);
        prepareRequired(results);
    }
    
    private void renderOneHiddenInput(StringBuffer results, String fieldValue) throws JspException{
        results.append("<input");
        String leastNItem = this.select.getLeastNItem();
        String subject = this.select.getSubject();
        // A missing leastNItem counts as 1, so the validate call becomes xform_fSelect_script(1).
        leastNItem = leastNItem == null?"1":leastNItem;
        results.append(" validate='xform_fSelect_script(" + leastNItem + ")' ");
        results.append(" subject=\"" + subject + "\"");
        prepareName(results);
        prepareAttribute(results, " type ", "text");
        prepareValue(results, fieldValue);
        results.append(" />");
    }
    
    @Override
    protected void renderElementInViewMode(StringBuffer results) throws JspException {
    	List<String> dList = getValueList();
    	List<String> selectedVals = new ArrayList<String>();
        // Walks the options rather than the values, so names come out in option order, each at
        // most once, and values with no matching option are ignored. Options a:Apple, b:Banana,
        // c:Cherry with values ["c","a"] print "Apple,Cherry".
        for (DataSourceType option : this.select.getOptions()) {
            String optValue = option.getValue();
            for (String dValue : dList) {
                if (optValue.equals(dValue)) {
                    selectedVals.add(option.getName());
                    break;
                }
            }
        }
        
        // The separator goes before every entry after the first, even when that entry's name is
        // empty.
        for (int i = 0; i < selectedVals.size(); i++) {
            if (i > 0)
                results.append(ValSEPARATOR);
            String val = selectedVals.get(i);
            if (StringUtil.isNotNull(val)) {
                results.append(val);
            }
        }
    }

    @Override
    protected String validateMaxLength(SysDictCommonProperty dictProperty) {
    	// Yields null whatever the dictionary property is, in place of the inherited max-length
    	// result.
    	return null;
    }
    
    protected void renderOptionsElement(StringBuffer results) throws JspException {
    	List<String> dList = getValueList();
    	String leastNItem = this.select.getLeastNItem();
    	boolean required = this.select.getRequired();
    	
        int optSize = this.select.getOptions().size();
        results.append("<div class='fs-options'");
        // leastNItem goes on the options div only for a required field, with '1' when none is set;
        // a set value is written without quotes.
        if(required){
            if(StringUtil.isNotNull(leastNItem)){
                results.append(" leastNItem=");
                results.append(leastNItem);
            }else{
                results.append(" leastNItem='1'");
            }
        }
        results.append(" >");
        for (int i = 0; i < optSize; i++) {
            renderOneOption(results, this.select.getOptions().get(i), 
                    dList, "edit", true);
        }
        results.append("</div>");
    }

    private void renderOneOption(StringBuffer results, DataSourceType option, 
            List<String> defaultValueList, String status, Boolean isValidate) throws JspException{
        String optValue = option.getValue();
        results.append("<div data-value='");
        results.append(optValue);
        // With a null list each option's default flag decides; otherwise an option is selected,
        // and gets the selected class, when its value is in the list.
        boolean checked = defaultValueList == null? option.getIsDefault():defaultValueList.contains(optValue);
        if(checked){
            results.append("' class='fs-option selected'");
        }else{
            results.append("' class='fs-option'");
        }
        // Every option row gets the field's validation attributes, since renderOptionsElement
        // always passes true.
        if(isValidate){
        	prepareValidation(results);
    	}
        results.append(">");
        results.append("<span class='fs-checkbox'>");
        results.append("<i></i>");
        results.append("</span>");
        results.append("<div class='fs-option-label'>");
        results.append(option.getName());
        results.append("</div>");
        // Each row carries its option value in a hidden input under the read-only name.
        results.append("<input type='hidden'");
        prepareReadOnlyName(results);
        results.append("value='");
        results.append(optValue);
        results.append("' />");
        results.append("</div>");
    }

    @Override
    protected void prepareOnValueChange(StringBuffer results)
            throws JspException {
        if (StringUtil.isNull(this.select.getOnValueChange())) {
            return;
        }
        prepareAttribute(results, "onchange", this.select.getOnValueChange()
                + "(this.value, this);");
    }
    
    @Override
    protected void renderElementInHiddenMode(StringBuffer results)
            throws JspException {
        results.append("<input");
        prepareName(results);
        prepareValue(results);
        prepareType(results, "hidden");
        results.append(" />");
    }

    
    @Override
    protected void renderElementInReadOnlyMode(StringBuffer results)
            throws JspException {
        
    }

    private List<String> getValueList() {
        // Reads values only while the cache is empty, so an empty result is read again on every
        // call.
        if (valueList.size() == 0)
            valueList.addAll(acquireValueList());
        return valueList;
    }
    
    protected void renderSearchElement(StringBuffer results) throws JspException {
    	// The placeholder comes from a resource key, so it follows the page language.
    	String msg = ResourceUtil.getString("sys-xform-base:XformObject_Lang.FSelectSearch");
        results.append("<div class='fs-search'>");
        results.append("<input type='text' autocomplete='off' placeholder='"+msg+"'>");
        results.append("<i class='fs-search-icon-del'></i>");
        results.append("</div>");
    }
    
    protected void renderLabelWrapElement(StringBuffer results) throws JspException {
        String subject = this.select.getSubject();
        results.append("<div class='fs-label-wrap'>");
        results.append("<div class='fs-label'");
        // The subject becomes the label's tooltip only when set; the label itself starts empty.
        if(StringUtil.isNotNull(subject)){
            results.append(" title=\"" + subject + "\"");
        }
        results.append(">");
        results.append("</div>");
        results.append("<span class='fs-arrow'></span></div>");
    }
    
    protected void renderWrapElement(StringBuffer results) throws JspException {
        // Nesting order: the wrapper, then the label bar, then the hidden dropdown holding the
        // search box and options.
        results.append("<div class='fs-wrap multiple'>");
        renderLabelWrapElement(results);
        renderDropDownElement(results);
        results.append("</div>");
    }
    
    protected void renderDropDownElement(StringBuffer results) throws JspException {
        results.append("<div class='fs-dropdown hidden'>");
        renderSearchElement(results);
        renderOptionsElement(results);
        results.append("</div>");
    }
    
    private String getSelectedText() {
        // Joins the names of the selected options with ";" and cuts the trailing one, giving e.g.
        // "Apple;Cherry"; with nothing selected the fixed prompt text is returned.
        String text = "Select some options";
        StringBuffer buffer = new StringBuffer();
        List<String> dList = getValueList();
        int optSize = this.select.getOptions().size();
        for (int i = 0; i < optSize; i++) {
            DataSourceType option = this.select.getOptions().get(i);
            String optValue = option.getValue();
            boolean checked = dList == null? option.getIsDefault():dList.contains(optValue);
            if(checked){
                buffer.append(option.getName());
                buffer.append(";");
            }
        }
        if(buffer.length() != 0){
            text = buffer.toString();
            text = text.substring(0, text.length()-1);
        }
        return text;
    }
}
