/*
 * Turns a base-data dialog field tag into HTML for its view, edit, hidden and read-only modes,
 * through the mode hooks it overrides from AbstractFieldElementPcRender. Edit and read-only modes
 * share two builders. One builds a textarea and the other a single-line input, and each wraps a
 * hidden id input, the name element and an icon div in one outer div. The tag's useNewStyle flag
 * splits each builder. The new style writes a hidden element carrying the real name, plus a
 * visible 'mf_' element with data attributes; the old style writes a single read-only element. The
 * constructor can switch that flag off, so it shapes every later render call.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.BaseDataDialogTag;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class BaseDataDialogPcRender extends AbstractFieldElementPcRender {
	
	/**
	 * The field tag passed to the constructor, held as BaseDataDialogTag for its dialog-specific
	 * getters and setters.
	 */
	private BaseDataDialogTag dialog = null;
	
	public BaseDataDialogPcRender(PageContext pageContext,AbstractFieldElementTag fieldTag){
		super(pageContext,fieldTag);
		dialog = (BaseDataDialogTag)fieldTag;
		// When the response already carries X-UA-Compatible with the value IE=5, new-style markup
		// is turned off for this tag, so both builders fall back to the old read-only element with
		// the click handler on the outer div.
		HttpServletResponse resp=(HttpServletResponse)pageContext.getResponse();
		String XUACompatible=resp.getHeader("X-UA-Compatible");
		if("IE=5".equals(XUACompatible)){
			dialog.setUseNewStyle(false);
		}
	}

	/**
	 * Left empty, so this renderer writes nothing at this step.
	 */
	@Override
	protected void prepareOnValueChange(StringBuffer results)
			throws JspException {
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results)
			throws JspException {
		// View mode shows only the name text: sourceName, when set, replaces propertyName as the
		// key handed to acquireValue, with the tag's nameValue passed alongside.
		String name = StringUtil.isNotNull(dialog.getSourceName())?dialog.getSourceName():dialog.getPropertyName();		
		results.append(acquireValue(name, dialog.getNameValue()));
	}

	@Override
	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		results.append("<script>Com_IncludeFile('dialog.js'); Com_IncludeFile('dialog_base_data.js');</script>");
		// Editing passes true for both flags, so validation attributes are written and the old
		// style puts the dialog click on the outer div; prepareRequired then follows the element.
		if(dialog.isTextarea()){
			addReadOnlyTextareaPropertyeNameHtml(results,true,true);
		}else{
			addReadOnlyInputPropertyeNameHtml(results,true,true);
		}
		
		this.prepareRequired(results);
	}

	@Override
	protected void renderElementInHiddenMode(StringBuffer results)
			throws JspException {
		addHiddenPropertyeIdHtml(results);
		addHiddenPropertyeNameHtml(results);
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
		// A missing style defaults to width:100% and is written back into the tag before the
		// builders run; both flags are false, so no validation and no outer-div click.
		String style = dialog.getStyle();
		if(StringUtil.isNull(style)){
			style = "width:100%";
			dialog.setStyle(style);
		}
		if(dialog.isTextarea()){
			addReadOnlyTextareaPropertyeNameHtml(results,false, false);
		}else{
			addReadOnlyInputPropertyeNameHtml(results, false, false);
		}
	}
	
	/**
	 * Builds the multi-line variant. In the old style, the dialog script goes on the outer div's
	 * onclick only while editing, and the textarea gets name, class and readOnly. In the new
	 * style, the click sits on the icon div in every mode. The visible textarea then has no name,
	 * only data-propertyId, data-propertyName, data-splitChar and data-isMulti, beside a hidden
	 * textarea that carries the name and the value.
	 */
	protected void addReadOnlyTextareaPropertyeNameHtml(StringBuffer results,boolean needValidation, boolean inEditing) throws JspException {
		results.append("<div class='inputselectmul' ");
		if(inEditing && ! dialog.isUseNewStyle()){
			results.append("onclick=\"" + dialog.getDialogJs() + "\" ");
		}
		prepareStyle(results);
		results.append(">");
		addHiddenPropertyeIdHtml(results);
		if(dialog.isUseNewStyle()){
			results.append("<div class=\"textarea\" style=\"overflow:auto;\">");
			results.append("<textarea style=\"display:none;\"");
			prepareAttribute(results,"xform-type", "newAddressHidden");
			prepareAttribute(results, "xform-name", dialog.getPropertyName());
			prepareAttribute(results, "name", dialog.getPropertyName());
			// The hidden element gets validation attributes whatever needValidation says; the flag
			// governs only the visible element further down.
			prepareValidation(results);
			prepareAdditionalAttributes(results);
			prepareOtherAttributes(results);
			results.append(">");
			results.append(acquireValue(dialog.getPropertyName(), dialog.getNameValue()));
			results.append("</textarea>");
			results.append("<textarea xform-type=\"newAddress\" xform-newdialog=\"true\"");
			prepareAttribute(results,"xform-name", "mf_" + dialog.getPropertyName());
		}else{
			results.append("<div class='textarea' style='padding-right:5px;'><textarea");
		}
		// In the new style this applies to the visible 'mf_' textarea, since the hidden one had
		// its own call above.
		prepareAdditionalAttributes(results);
		if(dialog.isUseNewStyle()){
			prepareAttribute(results,"data-propertyId", dialog.getPropertyId());
			prepareAttribute(results,"data-propertyName", dialog.getPropertyName());
			prepareAttribute(results,"data-splitChar", dialog.getSplitChar());
			prepareAttribute(results, "data-isMulti", dialog.isMulSelect());
		}else{
			prepareAttribute(results, "name", dialog.getPropertyName());
			prepareAttribute(results, "class", dialog.getClassName());
		}
		if(needValidation){
			prepareValidation(results);
		}
		prepareOtherAttributes(results);
		if(dialog.isUseNewStyle()){
			results.append(">");
		}else{
			results.append(" readOnly>");
		}
		results.append(acquireValue(dialog.getPropertyName(), dialog.getNameValue()));
		results.append("</textarea></div>");
		results.append("<div ");
		prepareAttribute(results, "class", dialog.getIcon());
		if(dialog.isUseNewStyle()){
			results.append("onclick=\"" + dialog.getDialogJs() + "\" ");
		}
		results.append(" ></div>");
		results.append("</div>");
	}
	
	protected void addReadOnlyInputPropertyeNameHtml(StringBuffer results, boolean needValidation,boolean inEditing)
			throws JspException {
		// The outer class reflects the mode: inputselectsgl while editing, inputselectsglreadonly
		// otherwise.
		results.append("<div class='"+ (inEditing ? "inputselectsgl" : "inputselectsglreadonly") + "' ");
		if (inEditing && ! dialog.isUseNewStyle()) {
			results.append("onclick=\"" + dialog.getDialogJs() + "\" ");
		}
		prepareStyle(results);
		results.append(">");
		addHiddenPropertyeIdHtml(results);
		if (dialog.isUseNewStyle()) {
			results.append("<div class=\"input\" style=\"overflow:visible;\">");
			results.append("<input style=\"display:none;\"");
			prepareAttribute(results, "xform-type", "newAddressHidden");
			prepareAttribute(results, "xform-name", dialog.getPropertyName());
			prepareAttribute(results, "type", "text");
			prepareAttribute(results, "name", dialog.getPropertyName());
			prepareValue(results, dialog.getPropertyName(), dialog.getNameValue());
			prepareValidation(results);
			prepareAdditionalAttributes(results);
			results.append("/>");
			results.append("<input xform-type=\"newAddress\" xform-newdialog=\"true\"");
			prepareAttribute(results,"xform-name", "mf_" + dialog.getPropertyName());
		} else {
			results.append("<div class=\"input\" ><input");
		}
		prepareAdditionalAttributes(results);
		// The old-style input carries the name and value itself, while the new-style visible input
		// carries neither and leaves them to the hidden input above.
		if (dialog.isUseNewStyle()) {
			prepareAttribute(results, "data-propertyId", dialog.getPropertyId());
			prepareAttribute(results, "data-propertyName", dialog.getPropertyName());
			prepareAttribute(results, "data-splitChar", dialog.getSplitChar());
			prepareAttribute(results, "data-isMulti", dialog.isMulSelect());
		} else {
			prepareAttribute(results, "name", dialog.getPropertyName());
			prepareValue(results, dialog.getPropertyName(), dialog.getNameValue());
		}
		prepareType(results, "text");
		if (needValidation) {
			prepareValidation(results);
		}
		prepareOtherAttributes(results);
		if (dialog.isUseNewStyle()) {
			results.append("/></div>");
		} else {
			results.append(" readOnly /></div>");
		}
		results.append("<div ");
		prepareAttribute(results, "class", dialog.getIcon());
		if (dialog.isUseNewStyle()) {
			results.append("onclick=\"" + dialog.getDialogJs() + "\" ");
		}
		results.append(" ></div>");
		results.append("</div>");
	}
	
	/**
	 * Hidden mode writes this next to the id input, placing the name value under propertyName.
	 */
	protected void addHiddenPropertyeNameHtml(StringBuffer results)
			throws JspException {
		results.append("<input");
		prepareAttribute(results, "name", dialog.getPropertyName());
		prepareValue(results, dialog.getPropertyName(), dialog.getNameValue());
		prepareType(results, "hidden");
		results.append(" />");
	}

	/**
	 * Writes the id value under propertyId; every builder starts with it, so the id is present in
	 * edit, read-only and hidden modes.
	 */
	protected void addHiddenPropertyeIdHtml(StringBuffer results)
			throws JspException {
		results.append("<input");
		prepareAttribute(results, "name", dialog.getPropertyId());
		prepareValue(results, dialog.getPropertyId(), dialog.getIdValue());
		prepareType(results, "hidden");
		results.append(" />");
	}

	/**
	 * A plain link that runs the dialog script, labelled by the 'dialog.selectOrg' resource
	 * string.
	 */
	protected void addSelectButtonHtml(StringBuffer results) {
		results.append("<a href=\"javascript:void(0)\" onclick=\"");
		results.append(dialog.getDialogJs());
		results.append("\">").append(ResourceUtil.getString("dialog.selectOrg")).append("</a>");
	}

}
