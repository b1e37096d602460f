/*
 * Extends IExtendForm with string accessors for main and customer id and name; the main name has
 * only a getter here.
 */
package com.selnotix.kmss.kms.lservice.forms;

import com.selnotix.kmss.common.forms.IExtendForm;

public interface IProducerForm extends IExtendForm {
	public String getFdMainId();
	public void setFdMainId(String value);
	public String getFdMainName();
	public String getFdCustomerId();
	public void setFdCustomerId(String value);
	public String getFdCustomerName();
	public void setFdCustomerName(String value);
}
