package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

public abstract class ModelingAppViewBase extends BaseCreateInfoModel implements InterceptFieldEnabled {
}
