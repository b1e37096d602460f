/*
 * Binds the inherited OperationDataSource behaviour to the "historyhandler" role.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

public class HistoryhandlerOperationDataSource extends OperationDataSource {

    @Override
    public String getHandlerType() {
        return "historyhandler";
    }
}
