/*
 * Lets a form expose its nested share form for reading.
 */
package com.selnotix.kmss.kms.common.interfaces;

import com.selnotix.kmss.kms.common.forms.KmsShareMainForm;

public interface IKmsShareMainForm {

	public KmsShareMainForm getShareForm();

}
