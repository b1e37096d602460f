/*
 * Plain input field tag that hands rendering to a mobile or PC renderer, chosen by the inherited
 * mobile flag.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.web.taglib.xform.mobile.TextMobileRender;
import com.selnotix.kmss.web.taglib.xform.pc.TextPcRender;

/**
 * 输入框控件
 * 
 */
public class TextTag extends AbstractFieldElementTag {
	@Override
	protected IFieldElementRender getFieldElementRender() {
		if(mobile){
			return new TextMobileRender(pageContext,this);
		}
		return new TextPcRender(pageContext,this);
	}



}
