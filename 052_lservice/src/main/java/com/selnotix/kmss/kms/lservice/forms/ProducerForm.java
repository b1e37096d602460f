/*
 * Abstract base form for IProducerForm: keeps main and customer id and name plus a creation time
 * as strings, and adds a setter for the main name.
 */
package com.selnotix.kmss.kms.lservice.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public abstract class ProducerForm extends ExtendForm implements IProducerForm {

	private String fdCustomerName;
	private String fdCustomerId;
	private String fdMainId;
	private String fdMainName;

	@Override
	public String getFdCustomerName() {
		return fdCustomerName;
	}

	@Override
	public void setFdCustomerName(String fdCustomerName) {
		this.fdCustomerName = fdCustomerName;
	}

	@Override
	public String getFdCustomerId() {
		return fdCustomerId;
	}

	@Override
	public void setFdCustomerId(String fdCustomerId) {
		this.fdCustomerId = fdCustomerId;
	}

	@Override
	public String getFdMainId() {
		return fdMainId;
	}

	@Override
	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	@Override
	public String getFdMainName() {
		return fdMainName;
	}

	public void setFdMainName(String fdMainName) {
		this.fdMainName = fdMainName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * Declared after its accessors; reset clears it along with the other four fields.
	 */
	private String docCreateTime;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.docCreateTime = null;
		this.fdCustomerName = null;
		this.fdCustomerId = null;
		this.fdMainId = null;
		this.fdMainName = null;
		super.reset(mapping, request);
	}
}
