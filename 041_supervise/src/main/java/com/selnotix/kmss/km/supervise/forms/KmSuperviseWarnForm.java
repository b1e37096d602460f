/*
 * Binds the supervision warning form to KmSuperviseWarn and declares no fields of its own.
 */
package com.selnotix.kmss.km.supervise.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseWarn;

/**
 * 督办预警 Form
 */
public class KmSuperviseWarnForm extends ExtendForm {

	@Override
	public Class<KmSuperviseWarn> getModelClass() {
		return KmSuperviseWarn.class;
	}
}
