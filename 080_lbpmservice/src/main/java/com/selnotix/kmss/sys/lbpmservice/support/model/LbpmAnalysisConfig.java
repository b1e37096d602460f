/*
 * Persistent model holding two settings, the integer dayOfPassRuleType and the string
 * handlerPersonType, with no form class mapped.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;

public class LbpmAnalysisConfig extends BaseModel{

	private static final long serialVersionUID = 1L;
	private Integer dayOfPassRuleType;
	private String handlerPersonType;
	 
	public Integer getDayOfPassRuleType() {
		return dayOfPassRuleType;
	}
	public void setDayOfPassRuleType(Integer dayOfPassRuleType) {
		this.dayOfPassRuleType = dayOfPassRuleType;
	}
	public String getHandlerPersonType() {
		return handlerPersonType;
	}
	public void setHandlerPersonType(String handlerPersonType) {
		this.handlerPersonType = handlerPersonType;
	}
	
	@Override
	public Class getFormClass() {
		return null;
	}
}
