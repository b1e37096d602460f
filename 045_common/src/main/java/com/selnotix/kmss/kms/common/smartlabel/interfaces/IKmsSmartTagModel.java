/*
 * Implemented by main models that carry one SmartTag; the core service reads and replaces it here
 * and ignores models without this interface.
 */
package com.selnotix.kmss.kms.common.smartlabel.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.common.smartlabel.model.SmartTag;

public interface IKmsSmartTagModel extends IBaseModel {

	void setSmartTag(SmartTag smartTag);
	
	SmartTag getSmartTag();


}
