package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpmservice.operation.admin.LbpmAdminJumpEvent;

import net.sf.json.JSONObject;

public class LbpmHandlerJumpEvent extends LbpmAdminJumpEvent {

    private String jumpToNodeId;

    private String isRecoverPassedSubprocess;

    public LbpmHandlerJumpEvent(OperationParameters parameters) {
        super(parameters);
        jumpToNodeId = getParamStringValue(parameters, "jumpToNodeId");
        // The flag is kept as the text "true" or "false", or null when the parameter is absent, so
        // an unset value stays distinct from false.
        Boolean isrecover = getParamValue(
                JSONObject.fromObject(parameters.getParameter()),
                "isRecoverPassedSubprocess", Boolean.class);
        isRecoverPassedSubprocess = isrecover == null ? null
                : isrecover.toString();
    }

    @Override
    public String getJumpToNodeId() {
        return jumpToNodeId;
    }

    /**
     * Always false for a handler jump, whatever the operation parameters contain.
     */
    @Override
    public Boolean getRefusePassedToThisNode() {
        return false;
    }

    @Override
    public String getIsRecoverPassedSubprocess() {
        return isRecoverPassedSubprocess;
    }
}
