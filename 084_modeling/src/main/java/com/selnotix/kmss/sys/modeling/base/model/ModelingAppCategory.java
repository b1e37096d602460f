package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.model.BaseModel;

public class ModelingAppCategory extends BaseModel {
}
