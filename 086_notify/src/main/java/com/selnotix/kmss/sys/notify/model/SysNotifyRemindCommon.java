package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.common.model.BaseModel;

public class SysNotifyRemindCommon extends BaseModel {
	public Class getFormClass() { return null; }
}
