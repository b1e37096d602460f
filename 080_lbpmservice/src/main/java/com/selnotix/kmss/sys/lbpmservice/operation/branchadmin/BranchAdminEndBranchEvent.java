/*
 * Event that the end-branch behaviour fires after moving the selected branches; it only hands the
 * operation parameters to the manual-operation event base.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.branchadmin;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

/**
 * @Title: BranchAdminEndBranchEvent.java
 * @Description: 结束分支事件
 */
public class BranchAdminEndBranchEvent extends AbstractManualOperationEvent {

    public BranchAdminEndBranchEvent(OperationParameters parameters) {
        super(parameters);
    }

}
