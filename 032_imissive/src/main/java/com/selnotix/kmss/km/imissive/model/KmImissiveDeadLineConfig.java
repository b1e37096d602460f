/*
 * Defines time limits for a referred object (receiving or sending) and a process type, holding a
 * list of detail rows. The list starts empty, so getFdDetails gives an empty list rather than null
 * until a setter replaces it. Conversion to KmImissiveDeadLineConfigForm uses a static property
 * map that adds a list converter turning detail models into detail forms.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveDeadLineConfigForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 收文时限定义
 */
public class KmImissiveDeadLineConfig extends BaseModel {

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
	/**
	 * Returns the held list itself, so changes made by callers change this config's details.
	 */
	public List<KmImissiveDeadLineConfigDetail> getFdDetails() {
		return fdDetails;
	}
	/**
	 * Replaces the whole list; passing null makes getFdDetails return null.
	 */
	public void setFdDetails(List<KmImissiveDeadLineConfigDetail> fdDetails) {
		this.fdDetails = fdDetails;
	}
	/**
	 * 关联对象 收文/发文
	 */
	protected String fdRefer;
	/**
	 * 流程类型
	 */
	protected String fdType;

	/**
	 * 时限明细
	 */
	protected List<KmImissiveDeadLineConfigDetail> fdDetails = new ArrayList<KmImissiveDeadLineConfigDetail>();

	@Override
	public Class getFormClass() {
		return KmImissiveDeadLineConfigForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call and shared by every config instance because the field is static.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each detail model in fdDetails is converted to its form, giving the form a list of
			// detail forms.
			toFormPropertyMap.put("fdDetails",
					new ModelConvertor_ModelListToFormList("fdDetails"));
		}
		return toFormPropertyMap;
	}
}
