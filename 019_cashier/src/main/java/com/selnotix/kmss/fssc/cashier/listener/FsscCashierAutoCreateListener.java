/*
 * When a workflow event fires, passes the process's main document to the cashier payment service,
 * which adds or updates the matching cashier record; events with no main model are ignored.
 */
package com.selnotix.kmss.fssc.cashier.listener;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentService;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;

public class FsscCashierAutoCreateListener  implements IEventListener {

    private IFsscCashierPaymentService fsscCashierPaymentService;
    @Override
    public void handleEvent(EventExecutionContext execution,
            String parameter) throws Exception {

        if (execution == null || execution.getMainModel() == null) {
            return;
        }
        IBaseModel model = execution.getMainModel();
        // The service field is injected through the setter below and must be set before the first
        // event arrives.
        fsscCashierPaymentService.addOrUpdateCashier(model);
    }

    public void setFsscCashierPaymentService(
            IFsscCashierPaymentService fsscCashierPaymentService) {
        this.fsscCashierPaymentService = fsscCashierPaymentService;
    }
}
