/*
 * Form carrying an id, a pass-rule day type and a handler person type for LbpmAnalysisConfig,
 * which getModelClass names as its model.
 */
package com.selnotix.kmss.sys.lbpmmonitor.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAnalysisConfig;

/**
 * 审批监控配置项 Form
 */
public class LbpmAnalysisConfigForm extends ExtendForm {
	private String fdId;

	/**
	 * Overrides the base setter to store the id in this class's own fdId field, which getFdId
	 * below reads back.
	 */
	@Override
	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	private Integer dayOfPassRuleType;

	private String handlerPersonType;

	public String getFdId() {
		return fdId;
	}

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
	public Class getModelClass() {
		return LbpmAnalysisConfig.class;
	}

}
