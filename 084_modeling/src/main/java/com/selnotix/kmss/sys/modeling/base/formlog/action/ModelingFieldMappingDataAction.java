package com.selnotix.kmss.sys.modeling.base.formlog.action;

import com.selnotix.kmss.common.actions.ExtendAction;

public abstract class ModelingFieldMappingDataAction extends ExtendAction {
}
