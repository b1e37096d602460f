package com.selnotix.kmss.sys.modeling.base.monitor.model;

import com.selnotix.kmss.common.model.BaseModel;

public class SysModelingBehaviorLogConsumeTotalTask extends BaseModel {
}
