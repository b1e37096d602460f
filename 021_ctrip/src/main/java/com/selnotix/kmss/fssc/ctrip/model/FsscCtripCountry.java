/*
 * Holds one service country as an attachment-capable model with a numeric country id and Chinese
 * and English names. It keeps the inherited form mapping without adding entries and owns a
 * per-instance attachment form map.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripCountryForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.util.AutoHashMap;

/**
 * 摘要说明：携程服务国家 Model
 *
 */

@SuppressWarnings("serial")
public class FsscCtripCountry extends BaseModel implements IAttachment {

	/**
	 * Static and shared by every instance. It is filled once on first use with only the inherited
	 * entries.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap = null;

	@Override
	public Class<FsscCtripCountryForm> getFormClass() {
		return FsscCtripCountryForm.class;
	}

	@Override
	public com.selnotix.kmss.common.convertor.ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

		}
		return toFormPropertyMap;
	}
	
	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}
	
	/*国家代码*/
	private Integer fdCountryId;
	/**
	 * This id is an Integer, unlike the String country id stored on FsscCtripCity.
	 */
	public Integer getFdCountryId() {
		return fdCountryId;
	}
	public void setFdCountryId(Integer fdCountryId) {
		this.fdCountryId = fdCountryId;
	}
	
	/*名称*/
	private String fdName;
	public String getFdName() {
		return fdName;
	}
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	
	/*英文名*/
	private String fdNameEn;
	public String getFdNameEn() {
		return fdNameEn;
	}
	public void setFdNameEn(String fdNameEn) {
		this.fdNameEn = fdNameEn;
	}
	
	
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/**
	 * Each instance creates its own map when it is built, and getAttachmentForms returns that same
	 * object.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);
	
}
