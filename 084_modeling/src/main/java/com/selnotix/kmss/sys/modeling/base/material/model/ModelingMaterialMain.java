package com.selnotix.kmss.sys.modeling.base.material.model;

import com.selnotix.kmss.common.model.BaseModel;

public class ModelingMaterialMain extends BaseModel {
}
