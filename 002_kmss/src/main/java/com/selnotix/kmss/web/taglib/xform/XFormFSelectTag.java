/*
 * Drop-down select tag that picks a mobile or PC renderer. It adds attributes for a minimum item
 * count, a please-select option, multiple selection and a mobile style.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.web.taglib.xform.mobile.XFormFSelectMobileRender;
import com.selnotix.kmss.web.taglib.xform.pc.XFormFSelectPcRender;

/**
 * 下拉选框定制标签
 *
 */
public class XFormFSelectTag extends AbstractOptionFieldElementTag {

	public String getLeastNItem() {
		return leastNItem;
	}

	public void setLeastNItem(String leastNItem) {
		this.leastNItem = leastNItem;
	}
	
	@Override
	protected IFieldElementRender getFieldElementRender() {
		if(mobile){
			return new XFormFSelectMobileRender(pageContext,this);
		}
		return new XFormFSelectPcRender(pageContext,this);
	}

	private String leastNItem;

	private Boolean showPleaseSelect = null;

	public void setShowPleaseSelect(Boolean showPleaseSelect) {
		this.showPleaseSelect = showPleaseSelect;
	}

	/**
	 * An unset value counts as true, so the please-select option shows by default.
	 */
	public Boolean isShowPleaseSelect() {
		if (showPleaseSelect == null) {
			return true;
		} else {
			return showPleaseSelect;
		}
	}

	/**
	 * Only leastNItem is cleared here, before the parent reset.
	 */
	@Override
	public void release() {
		leastNItem = null;
		super.release();
	}

	public Boolean mul = null;

	/**
	 * Null defaults to true, so multiple selection is on unless it is set to false.
	 */
	public Boolean getMul() {
		if (mul == null) {
			return true;
		} else {
			return mul;
		}
	}

	public void setMul(Boolean mul) {
		this.mul = mul;
	}

	private String mobileStyle;

	public String getMobileStyle() {
		return mobileStyle;
	}

	public void setMobileStyle(String mobileStyle) {
		this.mobileStyle = mobileStyle;
	}

}
