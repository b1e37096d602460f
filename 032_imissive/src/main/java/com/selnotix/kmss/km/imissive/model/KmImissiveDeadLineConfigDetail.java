package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveDeadLineConfigDetailForm;

/**
 * 时限定义明细
 */
 
public class KmImissiveDeadLineConfigDetail extends BaseModel {
   
	
	protected String fdExpression = null;
	protected String fdDay = null;
	protected String fdDay2 = null;
	private String fdColor = null;
	
	public String getFdColor() {
		return fdColor;
	}
	public void setFdColor(String fdColor) {
		this.fdColor = fdColor;
	}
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
	/**
	 * Returns the config this detail belongs to.
	 */
	public KmImissiveDeadLineConfig getFdConfig() {
		return fdConfig;
	}
	public void setFdConfig(KmImissiveDeadLineConfig fdConfig) {
		this.fdConfig = fdConfig;
	}

	/**
	 * 定义配置
	 */
	protected KmImissiveDeadLineConfig fdConfig = null;
	
	@Override
	public Class getFormClass() {
		return KmImissiveDeadLineConfigDetailForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is static, so it is built once on the first call and shared by every detail
		// instance. Parent entries are copied before the config id entry is added; the config
		// has no name, so fdConfigName is not filled.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdConfig.fdId",
					"fdConfigId");
		}
		return toFormPropertyMap;
	}
}
