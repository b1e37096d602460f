/*
 * Renders a select field, either a dropdown or a list. isShowPleaseSelect and getMul turn unset
 * attributes into defaults of true and false. getFieldElementRender picks the mobile renderer
 * first, then the new or classic PC renderer according to useNewStyle.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.web.taglib.xform.mobile.SelectMobileRender;
import com.selnotix.kmss.web.taglib.xform.pc.SelectNewPcRender;
import com.selnotix.kmss.web.taglib.xform.pc.SelectPcRender;

/**
 * 下拉/滚动的选择框处理类
 * 
 */
public class SelectTag extends AbstractOptionFieldElementTag {

	private Boolean showPleaseSelect = null;

	/**
	 * 设置下拉/滚动的选择框是否显示默认选项
	 * 
	 * @param showPleaseSelect
	 *            下拉/滚动的选择框是否显示默认选项
	 */
	public void setShowPleaseSelect(Boolean showPleaseSelect) {
		this.showPleaseSelect = showPleaseSelect;
	}

	/**
	 * 获取下拉/滚动的选择框是否显示默认选项，未设置时为true
	 * 
	 * @return 下拉/滚动的选择框是否显示默认选项
	 */
	public Boolean isShowPleaseSelect() {
		// If never set, the default option is shown.
		if (showPleaseSelect == null) {
			return true;
		}
		return showPleaseSelect;
	}

	public Boolean mul = null;

	public Boolean getMul() {
		// If never set, the field is single-select.
		if (mul == null) {
			return false;
		}
		return mul;
	}

	public void setMul(Boolean mul) {
		this.mul = mul;
	}

	protected IFieldElementRender getFieldElementRender() {
		// The mobile check comes first, so useNewStyle only affects PC rendering.
		if (mobile) {
			return new SelectMobileRender(pageContext, this);
		} else if (this.getUseNewStyle()) {
			return new SelectNewPcRender(pageContext, this);
		}
		return new SelectPcRender(pageContext, this);
	}

	public void release() {
		super.release();
		// Resetting to null makes isShowPleaseSelect return true again for the next use.
		showPleaseSelect = null;
	}

	public Boolean useNewStyle = false;

	public Boolean getUseNewStyle() {
		return useNewStyle;
	}

	public void setUseNewStyle(Boolean useNewStyle) {
		this.useNewStyle = useNewStyle;
	}
	
	/**
	 * 移动端样式
	 */
	private String mobileStyle;

	public String getMobileStyle() {
		return mobileStyle;
	}

	public void setMobileStyle(String mobileStyle) {
		this.mobileStyle = mobileStyle;
	}
}
