/*
 * Form for a deadline configuration header, with fdRefer, fdType and a list of detail row forms.
 * The list is an AutoArrayList created with KmImissiveDeadLineConfigDetailForm as its element
 * class. On conversion, a list convertor turns that list into the model's fdDetails, with
 * "kmImissiveDeadLineConfig" as its second argument.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveDeadLineConfig;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class KmImissiveDeadLineConfigForm extends ExtendForm {
    protected String fdRefer;
    protected String fdType;
    protected List fdDetails = new AutoArrayList(
    		KmImissiveDeadLineConfigDetailForm.class);

	public String getFdRefer() {
		return fdRefer;
	}

	public void setFdRefer(String fdRefer) {
		this.fdRefer = fdRefer;
	}
	
	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public List getFdDetails() {
		return fdDetails;
	}

	public void setFdDetails(List fdDetails) {
		this.fdDetails = fdDetails;
	}

	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdRefer = null;
		this.fdType = null;
		// Clears the existing list in place rather than replacing it, so the AutoArrayList with
		// its element class stays attached to the form.
		this.fdDetails.clear();

		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return KmImissiveDeadLineConfig.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	public FormToModelPropertyMap getToModelPropertyMap() {
		if(toModelPropertyMap==null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
        	// Replaces the inherited handling of fdDetails with the list-to-list convertor, so
        	// each row form becomes a detail model.
        	toModelPropertyMap.put("fdDetails", new FormConvertor_FormListToModelList("fdDetails","kmImissiveDeadLineConfig"));
		}
		return toModelPropertyMap;
	}
}
