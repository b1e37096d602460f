/*
 * Declares flow-number generation for a document model; unlike the sibling interfaces it extends
 * no base service.
 */
package com.selnotix.kmss.sys.modeling.base.depend;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.core.register.annotation.depend.Dependency;

@Dependency(value = "sysNumberFlowService")
public interface ISysNumberFlowServiceApi {
	String generateFlowNumber(IBaseModel docModel) throws Exception;
}
