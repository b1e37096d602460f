/*
 * Contract for running a modeling operation from an OperationContext, and for finding an operation
 * by its id or by a type code within a model id.
 */
package com.selnotix.kmss.sys.modeling.main.service.operation;

import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.main.service.context.OperationContext;

public interface IBizTriggerOperation {
    OperationReturn doOperation(OperationContext context) throws Exception;

    SysModelingOperation getOperationById(String operationId) throws Exception;

    SysModelingOperation getOperationByType(String type, String fdModelId) throws Exception;
}
