/*
 * Persists one log entry with a center code and a status, tied to its owning KmImissiveRegQu
 * through a back reference. Its form class and property map follow the same pattern as the parent,
 * with a shared map that copies only the base mappings.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveRegQuForm;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

public class KmImissiveRegQuLogDetail extends BaseModel implements InterceptFieldEnabled {

	private String fdCenterCode;

	protected String fdStatus;

	public String getFdCenterCode() {
		return fdCenterCode;
	}

	public void setFdCenterCode(String fdCenterCode) {
		this.fdCenterCode = fdCenterCode;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * The owning record; the parent's logDetails list holds the other side of this link, so both
	 * sides need setting when an entry is added.
	 */
	private KmImissiveRegQu kmImissiveRegQu;

	public KmImissiveRegQu getKmImissiveRegQu() {
		return kmImissiveRegQu;
	}

	public void setKmImissiveRegQu(KmImissiveRegQu kmImissiveRegQu) {
		this.kmImissiveRegQu = kmImissiveRegQu;
	}

	@Override
    public Class getFormClass() {
		return KmImissiveRegQuForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call and then shared by all instances.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

		}
		return toFormPropertyMap;
	}
}
