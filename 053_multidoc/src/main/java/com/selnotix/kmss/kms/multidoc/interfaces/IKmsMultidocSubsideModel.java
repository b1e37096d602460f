/*
 * Model contract adding a getter and setter for an attached KmsMultidocSubside to IBaseModel's
 * members.
 */
package com.selnotix.kmss.kms.multidoc.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;

public interface IKmsMultidocSubsideModel extends IBaseModel {

	public KmsMultidocSubside getKmsMultidocSubSide();

	public void setKmsMultidocSubside(KmsMultidocSubside mainModel);
}
