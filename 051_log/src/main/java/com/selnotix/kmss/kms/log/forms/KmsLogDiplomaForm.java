/*
 * Adds a log key, a person id and a month, all strings, to the inherited document base-info form
 * fields, and maps the result to KmsLogDiploma. reset clears these three fields before the
 * superclass reset runs. The converter map is a static copy of the superclass map, built on the
 * first call.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.kms.log.model.KmsLogDiploma;
import com.selnotix.kmss.sys.doc.forms.SysDocBaseInfoForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmsLogDiplomaForm extends SysDocBaseInfoForm{

	protected String fdLogKey;
	protected String fdPersonId;
	protected String fdMonth;
		
	public String getFdLogKey() {
		return fdLogKey;
	}

	public void setFdLogKey(String fdLogKey) {
		this.fdLogKey = fdLogKey;
	}

	public String getFdPersonId() {
		return fdPersonId;
	}

	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}

	public String getFdMonth() {
		return fdMonth;
	}

	public void setFdMonth(String fdMonth) {
		this.fdMonth = fdMonth;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdLogKey = null;
		fdPersonId = null;
		fdMonth = null;
		super.reset(mapping, request);
	}
	
	private static FormToModelPropertyMap toModelPropertyMap;
	public Class getModelClass() {
		return KmsLogDiploma.class;
	}
	
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Nothing is added after the copy, so conversion uses only the entries SysDocBaseInfoForm
		// supplies.
		if(toModelPropertyMap==null){
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());  
		}
		return toModelPropertyMap;
	}
}
