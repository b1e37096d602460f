/*
 * Carries the string fields of one KmsIntegralTargetDetail entry (create time, value, target,
 * source, rule, type and owner) between the request and the model. Every field is a string filled
 * through its setter, and reset nulls them all before calling the parent's reset. The conversion
 * map keeps the parent's entries and adds one rule for ownerId.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTargetDetail;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsIntegralTargetDetailForm extends ExtendForm {
	
	protected String docCreateTime = null;	
	public String getDocCreateTime() {
		return docCreateTime;
	}
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	protected String fdValue = null;	
	public String getFdValue(){
		return fdValue;
	}
	public void setFdValue(String fdValue){
		this.fdValue = fdValue;
	}
	
	protected String fdTarget = null;	
	public String getFdTarget(){
		return fdTarget;
	}
	public void setFdTarget(String fdTarget){
		this.fdTarget = fdTarget;
	}
	
	protected String fdSource = null;	
	public String getFdSource(){
		return fdSource;
	}
	public void setFdSource(String fdSource){
		this.fdSource = fdSource;
	}
	
	protected String fdRule = null;	
	public String getFdRule(){
		return fdRule;
	}
	public void setFdRule(String fdRule){
		this.fdRule = fdRule;
	}
	
	protected String type = null;	
	public String getType(){
		return type;
	}
	public void setType(String type){
		this.type = type;
	}
	
	/**
	 * Id whose entry in the map below feeds the model's owner property.
	 */
	protected String ownerId = null;	
	public String getOwnerId(){
		return ownerId;
	}
	public void setOwnerId(String ownerId){
		this.ownerId = ownerId;
	}
	
	/**
	 * Display name paired with ownerId; it has no entry of its own in the map below.
	 */
	protected String ownerName = null;
	
	public String getOwnerName() {
		return ownerName;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	/**
	 * Nulls every field declared in this class, then lets the parent clear its own.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		docCreateTime = null;
		fdValue = null;
		fdTarget = null;
		fdSource = null;
		fdRule = null;
		type = null;
		ownerId = null;
		ownerName = null;
		super.reset(mapping, request);
	}
	
	public Class getModelClass() {
		return KmsIntegralTargetDetail.class;
	}
	
	
	/**
	 * Static, so it is built on the first call and shared by all instances.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Copies the parent's entries first so they still apply; a later put with the same key
			// would replace one of them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Maps ownerId to the model property owner, with SysOrgElement as the class given to
			// the convertor.
			toModelPropertyMap.put("ownerId", new FormConvertor_IDToModel(
					"owner", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}

}
