/*
 * Holds one person's points detail entry as text fields and binds it to the
 * KmsIntegralPersonDetail model. Each property is a plain string with a getter and setter. reset
 * nulls every property and then calls the parent's reset. The conversion map adds nothing of its
 * own: it is a copy of the parent's map, built once and shared by all instances.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonDetail;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 个人获得积分明细
 */
public class KmsIntegralPersonDetailForm extends ExtendForm {

	private static final long serialVersionUID = -8013614593425797701L;
	
	/**
	 * Creation time is kept as text; nothing in this class parses it into a date.
	 */
	protected String docCreateTime=null;
	
	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	
	protected String fdValue = null;

	public String getFdValue()
	{
		return this.fdValue;
	}

	public void setFdValue(String fdValue)
	{
		this.fdValue=fdValue;
	}
	
	
	protected String fdSource = null;

	public String getFdSource()
	{
		return this.fdSource;
	}

	public void setFdSource(String fdSource)
	{
		this.fdSource=fdSource;
	}
	
	
	protected String fdRule = null;

	public String getFdRule()
	{
		return this.fdRule;
	}

	public void setFdRule(String fdRule)
	{
		this.fdRule=fdRule;
	}
	
	
	protected String modelname = null;

	public String getModelname()
	{
		return this.modelname;
	}

	public void setModelname(String modelname)
	{
		this.modelname=modelname;
	}
	
	
	protected String type = null;

	public String getType()
	{
		return this.type;
	}

	public void setType(String type)
	{
		this.type=type;
	}
	
	
	/**
	 * Person identifier as plain text; this form registers no ID converter for it, unlike the
	 * person totals form.
	 */
	protected String fdPersonId = null;

	public String getFdPersonId()
	{
		return this.fdPersonId;
	}

	public void setFdPersonId(String fdPersonId)
	{
		this.fdPersonId=fdPersonId;
	}
	
	
	protected String fdPersonName = null;

	public String getFdPersonName()
	{
		return this.fdPersonName;
	}

	public void setFdPersonName(String fdPersonName)
	{
		this.fdPersonName=fdPersonName;
	}

	
	protected String fdPersonDepartId = null;
	
    public String getFdPersonDepartId() {
		return fdPersonDepartId;
	}
    public void setFdPersonDepartId(String fdPersonDepartId) {
        this.fdPersonDepartId = fdPersonDepartId;
	}
	
	
	/**
	 * Clears this class's nine fields before calling the parent, so an earlier request's values do
	 * not stay on the form when it is refilled.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		docCreateTime = null;
		
		
		fdValue = null;
		fdSource = null;
		fdRule = null;
		modelname = null;
		type = null;
		fdPersonId = null;
		fdPersonName = null;
		fdPersonDepartId = null;
		
	
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsIntegralPersonDetail.class;
	}

	/**
	 * Static, so every instance shares it; it is filled lazily on the first call to
	 * getToModelPropertyMap.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	/**
	 * Returns the cached map. The first call creates it and copies in the parent's entries; later
	 * calls return that same object.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}


}
