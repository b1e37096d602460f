/*
 * Persistent model of one value entry in a custom main-data definition. It holds display text, a
 * stored value, a numeric order, the owning SysFormMainDataCustom, and an optional entry it
 * cascades from. The display text passes through SysLangUtil on both read and write. The property
 * map turns the cascade and owner references into form ids and a name.
 */
package com.selnotix.kmss.sys.xform.maindata.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.xform.maindata.forms.SysFormMainDataCustomListForm;

/**
 * 自定义主数据
 */
public class SysFormMainDataCustomList extends BaseModel {

	private static final long serialVersionUID = -3078073203074403407L;
	// 级联控件
	protected SysFormMainDataCustomList fdCascade = null;
	// 名称
	protected String fdValueText = null;
	// 值
	protected String fdValue = null;
	// 排序号
	protected Long fdOrder = null;
	// 自定义主数据
	protected SysFormMainDataCustom sysFormMainDataCustom = null;

	public SysFormMainDataCustom getSysFormMainDataCustom() {
		return sysFormMainDataCustom;
	}

	public void setSysFormMainDataCustom(SysFormMainDataCustom sysFormMainDataCustom) {
		this.sysFormMainDataCustom = sysFormMainDataCustom;
	}

	/**
	 * The cascade points to another entry of this same type, so entries can form a chain. Its id
	 * and display text reach the form as fdCascadeId and fdCascadeName.
	 */
	public SysFormMainDataCustomList getFdCascade() {
		return fdCascade;
	}

	public void setFdCascade(
			SysFormMainDataCustomList fdCascade) {
		this.fdCascade = fdCascade;
	}

	public String getFdValueText() {
		// Returns what SysLangUtil gives for this object and the property "fdValueText", with the
		// stored field passed along.
		return SysLangUtil.getPropValue(this, "fdValueText", fdValueText);
	}

	public void setFdValueText(String fdValueText) {
		this.fdValueText = fdValueText;
		// The field is set first, and then the same text is also handed to SysLangUtil under this
		// property name.
		SysLangUtil.setPropValue(this, "fdValueText", fdValueText);
	}

	public String getFdValue() {
		return fdValue;
	}

	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	public Long getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Long fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Class getFormClass() {
		return SysFormMainDataCustomListForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on first use without a lock. It adds the cascade id, the cascade display text and
		// the owner id to the base entries.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCascade.fdId", "fdCascadeId");
			toFormPropertyMap.put("fdCascade.fdValueText", "fdCascadeName");
			toFormPropertyMap.put("sysFormMainDataCustom.fdId", "sysFormMainDataCustomId");
		}
		return toFormPropertyMap;
	}
}
