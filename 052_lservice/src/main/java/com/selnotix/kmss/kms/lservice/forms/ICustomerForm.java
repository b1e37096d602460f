/*
 * Extends IExtendForm with string getters and setters for a model id and a model name.
 */
package com.selnotix.kmss.kms.lservice.forms;

import com.selnotix.kmss.common.forms.IExtendForm;

public interface ICustomerForm extends IExtendForm {
	public String getFdModelId();
	public void setFdModelId(String value);
	public String getFdModelName();
	public void setFdModelName(String value);
}
