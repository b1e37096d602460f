package com.selnotix.kmss.sys.modeling.base.application.model;

import com.selnotix.kmss.common.model.BaseModel;

public class ModelingExternalShare extends BaseModel {
}
