/*
 * Reuses every field of KmsLogAppForm; only the model class becomes KmsLogAppMonth.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.kms.log.model.KmsLogAppMonth;

public class KmsLogAppMonthForm extends KmsLogAppForm {

	@Override
	public Class getModelClass() {
		return KmsLogAppMonth.class;
	}

}
