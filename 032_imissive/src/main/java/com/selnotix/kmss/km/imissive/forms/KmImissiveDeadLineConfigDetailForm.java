/*
 * Form for one detail row of a deadline configuration. It holds an expression, two day values, a
 * colour, and the parent configuration's id and name, all as strings. In getToModelPropertyMap,
 * fdConfigId is turned into the model's fdConfig reference to a KmImissiveDeadLineConfig; the
 * other fields use the inherited mapping. The parent configuration form creates these rows through
 * its list.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveDeadLineConfig;
import com.selnotix.kmss.km.imissive.model.KmImissiveDeadLineConfigDetail;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmImissiveDeadLineConfigDetailForm extends ExtendForm {
    protected String fdExpression = null;
    protected String fdDay = null;
    protected String fdDay2 = null;
    private String fdColor = null;
    /**
     * Holds the parent configuration's id as text; the conversion map links it to the model's
     * fdConfig property.
     */
    private String fdConfigId = null;
    private String fdConfigName = null;

	public String getFdExpression() {
		return fdExpression;
	}

	public void setFdExpression(String fdExpression) {
		this.fdExpression = fdExpression;
	}
	
	public String getFdDay() {
		return fdDay;
	}

	public void setFdDay(String fdDay) {
		this.fdDay = fdDay;
	}
	
	public String getFdDay2() {
		return fdDay2;
	}

	public void setFdDay2(String fdDay2) {
		this.fdDay2 = fdDay2;
	}
	
	public String getFdColor() {
		return this.fdColor;
	}

	public void setFdColor(String fdColor) {
		this.fdColor = fdColor;
	}
	
	public String getFdConfigId() {
		return this.fdConfigId;
	}

	public void setFdConfigId(String fdConfigId) {
		this.fdConfigId = fdConfigId;
	}
	
	public String getFdConfigName() {
		return this.fdConfigName;
	}

	public void setFdConfigName(String fdConfigName) {
		this.fdConfigName = fdConfigName;
	}

	/**
	 * Nulls all six fields before the parent reset, so a reused row starts empty.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdExpression = null;
		this.fdDay = null;
		this.fdDay2 = null;
		this.fdColor = null;
		this.fdConfigId = null;
		this.fdConfigName = null;

		super.reset(mapping, request);
	}

	/**
	 * The model class each row converts into.
	 */
	public Class getModelClass() {
		return KmImissiveDeadLineConfigDetail.class;
	}

	/**
	 * Static, so the mapping is built on first use and shared by every row form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	public FormToModelPropertyMap getToModelPropertyMap() {
		if(toModelPropertyMap==null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Maps the form's fdConfigId string to the model property fdConfig, typed as
			// KmImissiveDeadLineConfig, rather than copying it to a same-named property.
			toModelPropertyMap.put("fdConfigId", new FormConvertor_IDToModel("fdConfig", KmImissiveDeadLineConfig.class));
		}
		return toModelPropertyMap;
	}
}
