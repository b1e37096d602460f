/*
 * Declares a handler that turns a main model into a map of named values.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.Map;

public interface LbpmSummaryApplovalHandler {

    public Map<String, Object> handler(IBaseModel mainModel);

}
