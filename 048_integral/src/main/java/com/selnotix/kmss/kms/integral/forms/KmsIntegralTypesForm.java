/*
 * Holds a list of KmsIntegralTypeForm rows so several integral types travel in one request; reset
 * empties that list before the parent's reset.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralType;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsIntegralTypesForm extends ExtendForm {
	
	/**
	 * Built with the raw AutoArrayList type, so the element type is not checked at compile time.
	 */
	protected List<KmsIntegralTypeForm> kmsIntegralTypeForms = new AutoArrayList(
			KmsIntegralTypeForm.class);

	public List<KmsIntegralTypeForm> getKmsIntegralTypeForms() {
		return kmsIntegralTypeForms;
	}

	public void setKmsIntegralTypeForms(
			List<KmsIntegralTypeForm> kmsIntegralTypeForms) {
		this.kmsIntegralTypeForms = kmsIntegralTypeForms;
	}

	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Empties the current list object in place rather than replacing it, so a list passed in
		// through the setter is cleared as well.
		kmsIntegralTypeForms.clear();
		super.reset(mapping, request);
	}

	/**
	 * Reports KmsIntegralType even though the form holds a list of rows for that type.
	 */
	public Class getModelClass() {
		return KmsIntegralType.class;
	}
}
