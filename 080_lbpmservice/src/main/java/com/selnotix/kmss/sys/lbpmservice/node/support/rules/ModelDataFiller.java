package com.selnotix.kmss.sys.lbpmservice.node.support.rules;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.Map;

/**
 * Fills the data submitted with a route calculation into the main model before the branch
 * conditions are evaluated. Implementations are registered as "modelFiller" of the
 * routeDecision extension point.
 */
public interface ModelDataFiller {

	/**
	 * Returns the model to evaluate the conditions against, which may be the given one.
	 */
	IBaseModel fillupDataToModel(IBaseModel mainModel, Map<String, Object> params);
}
