/*
 * Records a log key, a person id and a month as a persistable model paired with KmsLogMedalForm,
 * whose model-to-form mapping copies the inherited one unchanged.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.log.forms.KmsLogMedalForm;

@SuppressWarnings("unchecked")
public class KmsLogMedal extends BaseModel {

	protected String fdLogKey;//日志fdKey

    public String getFdLogKey() {
		return fdLogKey;
	}

	public void setFdLogKey(String fdLogKey) {
		this.fdLogKey = fdLogKey;
	}

	protected String fdPersonId;//人员

	public String getFdPersonId() {
		return fdPersonId;
	}

	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}

	/**
	 * Kept as a String; the code here imposes no month format.
	 */
	protected String fdMonth;

	public String getFdMonth() {
		return fdMonth;
	}

	public void setFdMonth(String fdMonth) {
		this.fdMonth = fdMonth;
	}


	public Class getFormClass() {
		return KmsLogMedalForm.class;
	}

    /**
     * Shared by every instance; filled from the parent mapping once, on the first call, then
     * reused.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}
