package com.selnotix.kmss.sys.modeling.base.pcmobile.action;

import com.selnotix.kmss.common.actions.ExtendAction;

public abstract class ModelingPcAndMobileBaseAction extends ExtendAction {
}
