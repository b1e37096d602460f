/*
 * Renders a relation field whose value is stored under the tag's property and whose display text
 * is stored under getTextProperty. Editing mode writes an empty div that carries the value, layout
 * direction, click handler and text property name as attributes, plus a hidden text input when
 * text display is on. Hidden, read-only and view modes each write a hidden value input. Read-only
 * and view then print the text when text display is on, while hidden mode adds it as a second
 * hidden input.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.XFormRelationCommonTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class XFormRelationPcCommonRender extends AbstractFieldElementPcRender {

    private XFormRelationCommonTag xFormRelationCommon = null;

    public XFormRelationPcCommonRender(PageContext pageContext,
            AbstractFieldElementTag fieldTag) {
        super(pageContext, fieldTag);
        this.xFormRelationCommon = ((XFormRelationCommonTag) fieldTag);
    }

    /**
     * Left empty, so no change-handler attribute is written for this field in any mode.
     */
    @Override
	protected void prepareOnValueChange(StringBuffer results)
			throws JspException {
	}
    
    @Override
    protected void renderElementInEditingMode(StringBuffer results)
            throws JspException {
    	String value = acquireValue();
    	String textProperty = this.xFormRelationCommon.getTextProperty();
    	// The text is read with an empty default, so a missing text value is sent as "".
    	String textValue = acquireValue(textProperty, "");
        
    	results.append("<div");
        prepareAdditionalAttributes(results);
        // alignment is "V" for a vertical layout and "H" for any other.
        if(xFormRelationCommon.isVertical()){
        	prepareAttribute(results, "alignment", "V");
        }else {
        	prepareAttribute(results, "alignment", "H");
        }
        prepareAttribute(results, "hiddenvalue", value);
        // onclick is written only when a click event is set.
        if (StringUtil.isNotNull(xFormRelationCommon.getClickEvent())) {
            prepareAttribute(results, "onclick", xFormRelationCommon.getClickEvent());	
        }
        prepareValidation(results);
        prepareStyle(results);
        prepareAttribute(results, "textName", textProperty);
        results.append(">");
        results.append("</div>");
    	if(xFormRelationCommon.isTextShow()){
    	    results.append("<input type='hidden'");
    	    prepareAttribute(results, "name", textProperty);
    	    prepareAttribute(results, "value", textValue);
    	    results.append("/>");
    	}
    }

    @Override
    protected void renderElementInHiddenMode(StringBuffer results)
            throws JspException {
        results.append("<input");
        prepareName(results);
        // textName links the value input to the property that holds its display text.
        prepareAttribute(results, "textName", this.xFormRelationCommon.getTextProperty());
        prepareValue(results);
        prepareAdditionalAttributes(results);
        prepareType(results, "hidden");
        results.append(" />");
        if(xFormRelationCommon.isTextShow()){
        	results.append("<input");
        	prepareAttribute(results, "name", this.xFormRelationCommon.getTextProperty());
            prepareAttribute(results, "value", acquireValue(this.xFormRelationCommon.getTextProperty(), ""));
            prepareAdditionalAttributes(results);
            prepareType(results, "hidden");
            results.append(" />");
        }
    }

    @Override
    protected void renderElementInReadOnlyMode(StringBuffer results)
            throws JspException {
    	results.append("<input");
    	prepareName(results);
    	prepareAttribute(results, "textName", this.xFormRelationCommon.getTextProperty());
    	prepareValue(results);
    	prepareAdditionalAttributes(results);
        prepareType(results, "hidden");
    	results.append(" />");
    	if(xFormRelationCommon.isTextShow()){
        	String text = acquireValue(this.xFormRelationCommon.getTextProperty(), "");
            results.append(text);
        }
    }

    @Override
    protected void renderElementInViewMode(StringBuffer results)
            throws JspException {
        String textProperty = this.xFormRelationCommon.getTextProperty();
        String textValue = acquireValue(textProperty, "");
    	results.append("<input");
        prepareName(results);
        prepareAttribute(results, "textName", this.xFormRelationCommon.getTextProperty());
        prepareValue(results);
        prepareAdditionalAttributes(results);
        prepareType(results, "hidden");
        // View mode also stores the text on the value input as textValue, besides printing it
        // below when text display is on.
        prepareAttribute(results, "textValue", textValue);
    	results.append(" />");
        if(xFormRelationCommon.isTextShow()){
        	String text = acquireValue(this.xFormRelationCommon.getTextProperty(), "");            
            results.append(text);
        }
    }
}
