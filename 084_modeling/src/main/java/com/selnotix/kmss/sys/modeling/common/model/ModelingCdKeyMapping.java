package com.selnotix.kmss.sys.modeling.common.model;

import com.selnotix.kmss.common.model.BaseModel;

public class ModelingCdKeyMapping extends BaseModel {
}
