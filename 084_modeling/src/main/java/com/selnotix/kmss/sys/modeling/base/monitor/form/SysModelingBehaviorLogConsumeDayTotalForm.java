package com.selnotix.kmss.sys.modeling.base.monitor.form;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLogConsumeDayTotal;

public class SysModelingBehaviorLogConsumeDayTotalForm extends ExtendForm {
	@Override
	public Class getModelClass() {
		return SysModelingBehaviorLogConsumeDayTotal.class;
	}
}
