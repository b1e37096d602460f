/*
 * Event that the back-branch behaviour fires after withdrawing branches; it only hands the
 * operation parameters to the manual-operation event base.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.branchadmin;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

/**
 * @Title: BranchAdminBackBranchEvent.java
 * @Description: 回退分支事件
 */
public class BranchAdminBackBranchEvent extends AbstractManualOperationEvent {

    public BranchAdminBackBranchEvent(OperationParameters parameters) {
        super(parameters);
    }

}
