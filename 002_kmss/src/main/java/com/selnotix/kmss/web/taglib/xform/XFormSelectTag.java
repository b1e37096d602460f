/*
 * Multi-value selection tag built on SelectTag that picks a mobile or PC renderer. It adds text
 * display, text property and bound-DOM attributes.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.web.taglib.xform.mobile.XFormSelectMobileRender;
import com.selnotix.kmss.web.taglib.xform.pc.XFormSelectPcRender;

/**
 * 多值选择框（原来操作下拉框）
 * 
 */
public class XFormSelectTag extends SelectTag {
	private boolean textShow = false;

	private String textProperty;

	private String bindDom;

	public String getBindDom() {
		return bindDom;
	}

	public void setBindDom(String bindDom) {
		this.bindDom = bindDom;
	}

	public String getTextProperty() {
		return textProperty;
	}

	public void setTextProperty(String textProperty) {
		this.textProperty = textProperty;
	}

	public boolean isTextShow() {
		return textShow;
	}

	public void setTextShow(boolean textShow) {
		this.textShow = textShow;
	}
	
	@Override
	protected IFieldElementRender getFieldElementRender() {
		if(mobile){
			return new XFormSelectMobileRender(pageContext,this);
		}
		return new XFormSelectPcRender(pageContext,this);
	}

	/**
	 * Resets the three attributes declared here before the parent reset, so a reused instance does
	 * not keep them.
	 */
	@Override
	public void release() {
		textShow = false;
		textProperty = null;
		bindDom = null;
		super.release();
	}
}
