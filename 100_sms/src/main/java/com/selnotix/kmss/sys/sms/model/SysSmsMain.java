package com.selnotix.kmss.sys.sms.model;

import com.selnotix.kmss.common.model.BaseModel;

public class SysSmsMain extends BaseModel {
	public Class getFormClass() { return null; }
}
