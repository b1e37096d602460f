/*
 * Multi-line text field tag that picks a mobile or PC renderer from the inherited mobile flag and
 * carries a mobileStyle attribute for the renderers to read.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.web.taglib.xform.mobile.TextareaMobileRender;
import com.selnotix.kmss.web.taglib.xform.pc.TextareaPcRender;

/**
 * 文本输入框控件
 * 
 */
public class TextareaTag extends AbstractFieldElementTag {
	@Override
	protected IFieldElementRender getFieldElementRender() {
		if(mobile){
			return new TextareaMobileRender(pageContext,this);
		}
		return new TextareaPcRender(pageContext,this);
	}

	private String mobileStyle;

	public String getMobileStyle() {
		return mobileStyle;
	}

	public void setMobileStyle(String mobileStyle) {
		this.mobileStyle = mobileStyle;
	}
}
