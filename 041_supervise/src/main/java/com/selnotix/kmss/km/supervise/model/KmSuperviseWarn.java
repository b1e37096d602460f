/*
 * Persists a supervision warning with only the inherited fields, converted through
 * KmSuperviseWarnForm.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseWarnForm;

/**
 * 督办预警
 */
public class KmSuperviseWarn extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<KmSuperviseWarnForm> getFormClass() {
		return KmSuperviseWarnForm.class;
	}
}
