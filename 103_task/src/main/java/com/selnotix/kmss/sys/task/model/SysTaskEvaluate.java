package com.selnotix.kmss.sys.task.model;

import com.selnotix.kmss.common.model.BaseModel;

public class SysTaskEvaluate extends BaseModel {
	public Class getFormClass() { return null; }
}
