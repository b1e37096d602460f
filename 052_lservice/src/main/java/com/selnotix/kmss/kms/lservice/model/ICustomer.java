/*
 * Model contract that extends the base model with the id and class name of the model it is tied
 * to.
 */
package com.selnotix.kmss.kms.lservice.model;

import com.selnotix.kmss.common.model.IBaseModel;

public interface ICustomer extends IBaseModel {

	public String getFdModelId();

	public void setFdModelId(String fdModelId);

	public String getFdModelName();

	public void setFdModelName(String fdModelName);
}
