package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.web.taglib.xform.mobile.RadioMobileRender;
import com.selnotix.kmss.web.taglib.xform.pc.RadioPcRender;

/**
 * 单选框标签
 */
public class RadioTag extends AbstractOptionFieldElementTag {

	/**
	 * Whether the options are shown for a form that is only a mock-up: the real value is then
	 * kept in a hidden field.
	 */
	private boolean mock = false;

	private String mobileRenderType = null;

	private String mobileStyle;

	public boolean getMock() {
		return mock;
	}

	public void setMock(boolean mock) {
		this.mock = mock;
	}

	public String getMobileRenderType() {
		return mobileRenderType;
	}

	public void setMobileRenderType(String mobileRenderType) {
		this.mobileRenderType = mobileRenderType;
	}

	public String getMobileStyle() {
		return mobileStyle;
	}

	public void setMobileStyle(String mobileStyle) {
		this.mobileStyle = mobileStyle;
	}

	@Override
	protected IFieldElementRender getFieldElementRender() {
		if (mobile) {
			return new RadioMobileRender(pageContext, this);
		} else {
			return new RadioPcRender(pageContext, this);
		}
	}

	@Override
	public void release() {
		super.release();
		mock = false;
		mobileRenderType = null;
		mobileStyle = null;
	}
}
