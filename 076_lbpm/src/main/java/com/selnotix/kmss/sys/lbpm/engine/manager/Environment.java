/*
 * Exposes a document model and named runtime variables through one read-only view.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager;

import com.selnotix.kmss.common.model.IBaseModel;

public interface Environment {

    IBaseModel getModel();

    Object getRuntimeVariable(String key);

}
