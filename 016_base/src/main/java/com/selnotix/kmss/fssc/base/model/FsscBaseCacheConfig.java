/*
 * Persistent model for one cached environment value. It holds a property name and its value, a
 * last-time stamp, an expiry, a random string and an app type, plus a map of attachment forms. Its
 * model-to-form mapping is a single static map built lazily and shared by every instance. That map
 * copies only the parent's entries and adds none of its own. The attachment map is created in the
 * constructor.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseCacheConfigForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.util.AutoHashMap;

/**
 * 缓存环境变量
 */
public class FsscBaseCacheConfig
		extends BaseModel
		implements IAttachment {

	/**
	 * Static, so one map serves all instances; it is filled on the first getToFormPropertyMap
	 * call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public Class<FsscBaseCacheConfigForm> getFormClass() {
		return FsscBaseCacheConfigForm.class;
	}

    @Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// On the first call, the parent's entries are copied into a new map. Later calls return
		// that same instance unchanged.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

	private AutoHashMap attachmentForms;

	public FsscBaseCacheConfig() {
		// This is the only assignment and there is no setter, so getAttachmentForms never returns
		// null. The map is constructed with AttachmentDetailsForm as its form class.
		attachmentForms = new AutoHashMap(
				AttachmentDetailsForm.class);
	}

    @Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	/**
	 * 属性名称
	 */
	private String fdProperty;

	public String getFdProperty() {
		return fdProperty;
	}

	public void setFdProperty(String fdProperty) {
		this.fdProperty = fdProperty;
	}

	/**
	 * 属性值
	 */
	private String fdValue;

	public String getFdValue() {
		return fdValue;
	}

	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	/**
	 * 最后时间
	 */
	private Long fdLastLongTime;

	public Long getFdLastLongTime() {
		return fdLastLongTime;
	}

	public void setFdLastLongTime(Long fdLastLongTime) {
		this.fdLastLongTime = fdLastLongTime;
	}

	private Long fdExpiresIn;

	public Long getFdExpiresIn() {
		return fdExpiresIn;
	}

	public void setFdExpiresIn(Long fdExpiresIn) {
		this.fdExpiresIn = fdExpiresIn;
	}

	/** 随机数 */
	private String fdRandom;

	public String getFdRandom() {
		return fdRandom;
	}

	public void setFdRandom(String fdRandom) {
		this.fdRandom = fdRandom;
	}

	/** 类型 */
	private String fdAppType;

	public String getFdAppType() {
		return fdAppType;
	}

	public void setFdAppType(String fdAppType) {
		this.fdAppType = fdAppType;
	}

    public AutoHashMap getAttachmentForms() {
        return attachmentForms;
    }
}
