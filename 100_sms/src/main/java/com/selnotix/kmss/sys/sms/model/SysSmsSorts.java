package com.selnotix.kmss.sys.sms.model;

import com.selnotix.kmss.common.model.BaseModel;

public class SysSmsSorts extends BaseModel {
	public Class getFormClass() { return null; }
}
