/*
 * One named operation, with a value and a selection flag, inside a KmsLogExtend. Its property map
 * sends only the parent's id to the form, as fdExtendId.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.log.forms.KmsLogExtendItemForm;

public class KmsLogExtendItem extends BaseModel {

	/**
	 * 扩展操作名称
	 */
	protected String fdOperateName;

	/**
	 * 扩展操作值
	 */
	protected String fdOperateValue;

	/**
	 * Back reference to the owning module group. It is set apart from that group's itemList, so
	 * both sides must be set.
	 */
	protected KmsLogExtend fdExtend;

	/**
	 * 是否选择模块
	 */
	protected String isSelected;

	public Class getFormClass() {
		return KmsLogExtendItemForm.class;
	}

	public String getFdOperateName() {
		return fdOperateName;
	}

	public void setFdOperateName(String fdOperateName) {
		this.fdOperateName = fdOperateName;
	}

	public String getFdOperateValue() {
		return fdOperateValue;
	}

	public void setFdOperateValue(String fdOperateValue) {
		this.fdOperateValue = fdOperateValue;
	}

	public KmsLogExtend getFdExtend() {
		return fdExtend;
	}

	public void setFdExtend(KmsLogExtend fdExtend) {
		this.fdExtend = fdExtend;
	}

	/**
	 * The selection flag is a String, not a Boolean, so callers compare text values.
	 */
	public String getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdExtend.fdId", "fdExtendId");
		}
		return toFormPropertyMap;
	}
}
