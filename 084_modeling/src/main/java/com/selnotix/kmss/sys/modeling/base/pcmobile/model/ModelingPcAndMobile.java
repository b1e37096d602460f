package com.selnotix.kmss.sys.modeling.base.pcmobile.model;

import com.selnotix.kmss.common.model.BaseModel;

public abstract class ModelingPcAndMobile extends BaseModel {
}
