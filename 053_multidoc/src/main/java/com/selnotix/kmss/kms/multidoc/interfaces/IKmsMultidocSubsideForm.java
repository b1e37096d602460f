/*
 * Extends IExtendForm with a getter and setter for an attached KmsMultidocSubsideForm, so an
 * implementing form can carry one.
 */
package com.selnotix.kmss.kms.multidoc.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.multidoc.forms.KmsMultidocSubsideForm;

public interface IKmsMultidocSubsideForm extends IExtendForm {

	public KmsMultidocSubsideForm getKmsMultidocSubsideForm();

	public void setKmsMultidocSubsideForm(
			KmsMultidocSubsideForm kmsMultidocSubsideForm);
}
