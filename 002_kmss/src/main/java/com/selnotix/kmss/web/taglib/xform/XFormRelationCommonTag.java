/*
 * Relation control tag that picks a mobile or PC renderer. It exposes text display, text property,
 * click event and dojo type attributes for that renderer to read.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.web.taglib.xform.mobile.XFormRelationMobileCommonRender;
import com.selnotix.kmss.web.taglib.xform.pc.XFormRelationPcCommonRender;

public class XFormRelationCommonTag extends AbstractOptionFieldElementTag {
	
	private boolean textShow = false;

	private String textProperty;

	private String clickEvent;
	
	private String dojoType;

	public String getDojoType() {
		return dojoType;
	}

	public void setDojoType(String dojoType) {
		this.dojoType = dojoType;
	}

	public String getClickEvent() {
		return clickEvent;
	}

	public void setClickEvent(String clickEvent) {
		this.clickEvent = clickEvent;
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
			return new XFormRelationMobileCommonRender(pageContext,this);
		}
		return new XFormRelationPcCommonRender(pageContext,this);
	}

	/**
	 * Returns every field declared here to its default before the parent reset, so a reused tag
	 * instance starts from defaults.
	 */
	@Override
	public void release() {
		textShow = false;
		textProperty = null;
		clickEvent = null;
		dojoType = null;
		super.release();
	}
}
