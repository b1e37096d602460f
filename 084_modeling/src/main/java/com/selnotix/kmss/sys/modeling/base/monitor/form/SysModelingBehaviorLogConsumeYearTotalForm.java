package com.selnotix.kmss.sys.modeling.base.monitor.form;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLogConsumeYearTotal;

public class SysModelingBehaviorLogConsumeYearTotalForm extends ExtendForm {
	@Override
	public Class getModelClass() {
		return SysModelingBehaviorLogConsumeYearTotal.class;
	}
}
