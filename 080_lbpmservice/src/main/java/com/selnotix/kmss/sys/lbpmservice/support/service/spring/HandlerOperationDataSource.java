/*
 * Binds the inherited OperationDataSource behaviour to the "handler" role.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

public class HandlerOperationDataSource extends OperationDataSource {

    @Override
    public String getHandlerType() {
        return "handler";
    }
}
