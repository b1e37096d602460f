/*
 * Binds the supervision concern form to its model class, KmSuperviseConcern, and adds no fields of
 * its own.
 */
package com.selnotix.kmss.km.supervise.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseConcern;

/**
 * 督办关注 Form
 */
public class KmSuperviseConcernForm extends ExtendForm {

	@Override
	public Class<KmSuperviseConcern> getModelClass() {
		return KmSuperviseConcern.class;
	}
}
