package com.selnotix.kmss.sys.modeling.base.monitor.form;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLogConsumeHalfYearTotal;

public class SysModelingBehaviorLogConsumeHalfYearTotalForm extends ExtendForm {
	@Override
	public Class getModelClass() {
		return SysModelingBehaviorLogConsumeHalfYearTotal.class;
	}
}
