/*
 * A desktop-only selection-dialog field tag that always uses the PC dialog renderer. It carries
 * the id and name properties, their values, the script that opens the dialog, and flags for
 * multi-select, textarea and new style. The tag body is buffered so that its text can serve as the
 * dialog script.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.pc.DialogPcRender;

import javax.servlet.jsp.JspException;

public class DialogTag extends AbstractFieldElementTag {

	protected String icon;

	protected String dialogJs;

	protected String propertyId;

	protected String propertyName;

	protected String idValue;

	protected String nameValue;

	public String getIcon() {
		// A null or blank icon falls back to selectitem.
		if (StringUtil.isNull(icon)) {
			return "selectitem";
		}
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDialogJs() {
		return dialogJs;
	}

	public void setDialogJs(String dialogJs) {
		this.dialogJs = dialogJs;
	}

	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

	public String getPropertyId() {
		return propertyId;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getIdValue() {
		return idValue;
	}

	public void setIdValue(String idValue) {
		this.idValue = idValue;
	}

	public String getNameValue() {
		return nameValue;
	}

	public void setNameValue(String nameValue) {
		this.nameValue = nameValue;
	}

	protected boolean mulSelect = false;

	public void setMulSelect(boolean mulSelect) {
		this.mulSelect = mulSelect;
	}

	public boolean isMulSelect() {
		return mulSelect;
	}

	/**
	 * Separator for multiple selected values; it defaults to a semicolon, and release restores
	 * that default.
	 */
	protected String splitChar = ";";

	public void setSplitChar(String splitChar) {
		this.splitChar = splitChar;
	}

	public String getSplitChar() {
		return splitChar;
	}

	
	protected boolean isTextarea=false;
	
	public void setTextarea(boolean isTextarea){
		this.isTextarea = isTextarea;
	}
	
	public boolean isTextarea(){
		return isTextarea;
	}
	
	@Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

	@Override
    public int doAfterBody() throws JspException {
		// The trimmed body text becomes the dialog script only when the dialogJs attribute was not
		// given or was empty, so an attribute value wins over the body. The body is evaluated once
		// because SKIP_BODY is returned.
		if ((getDialogJs() == null || "".equals(getDialogJs()))
				&& getBodyContent() != null)
			dialogJs = getBodyContent().getString().trim();
        return SKIP_BODY;
    }
        

	@Override
	protected IFieldElementRender getFieldElementRender() {
		// The mobile flag is ignored; the same renderer is returned in every case.
		return new DialogPcRender(pageContext, this);
	}

	@Override
	public void release() {
		super.release();
		mulSelect = false;
		dialogJs = null;
		propertyId = null;
		propertyName = null;
		idValue = null;
		nameValue = null;
		isTextarea = false;
		icon = null;
		splitChar = ";";
		useNewStyle = false;
	}

	protected boolean useNewStyle = false;

	public boolean isUseNewStyle() {
		return useNewStyle;
	}

	public void setUseNewStyle(boolean useNewStyle) {
		this.useNewStyle = useNewStyle;
	}
}
