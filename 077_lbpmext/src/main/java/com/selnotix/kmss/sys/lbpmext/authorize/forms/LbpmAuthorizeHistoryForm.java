/*
 * Carries one authorization history entry as request-bound strings for the LbpmAuthorizeHistory
 * model: its authorization, process, node, authorizer, authorized person and the person who
 * triggered it. Each field has a plain getter and setter, reset clears the request state, and
 * getModelClass tells the parent form which model to convert to.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeHistory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Declares no getToModelPropertyMap of its own, so conversion uses the parent's map. Unlike
 * LbpmAuthorizeForm, this class defines no id-to-model converters for its id fields.
 */
public class LbpmAuthorizeHistoryForm extends ExtendForm {

    // 流程授权ID
    private String fdAuthorizeId = null;

    // 一般授权/最后审批人授权(日程事务代理)
    private String fdAuthorizeType = null;

    // 创建时间
    private String fdCreateTime = null;

    // 触发人-id
    private String fdExpecterId = null;

    // 触发人
    private String fdExpecterName = null;

    // 授权人-id
    private String fdAuthorizerId = null;

    // 授权人
    private String fdAuthorizerName = null;

    // 事实节点ID
    private String fdFactNodeId = null;

    // 被授权人-id
    private String fdAuthorizedPersonId = null;

    // 被授权人
    private String fdAuthorizedPersonName = null;

    // 流程ID
    private String fdProcessId = null;

    /**
     * All fields go back to null before the parent reset runs.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // The field initializers are also null, so after reset these fields match those of a newly
        // built form.
        fdAuthorizeId = null;
        fdFactNodeId = null;
        fdAuthorizeType = null;
        fdAuthorizerId = null;
        fdAuthorizerName = null;
        fdAuthorizedPersonId = null;
        fdAuthorizedPersonName = null;
        fdExpecterId = null;
        fdExpecterName = null;
        fdCreateTime = null;
        fdProcessId = null;
        super.reset(mapping, request);
    }

    /**
     * The authorization id is kept as a plain string; nothing in this class resolves it to an
     * authorization record.
     */
    public String getFdAuthorizeId() {
        return fdAuthorizeId;
    }

    public void setFdAuthorizeId(String fdAuthorizeId) {
        this.fdAuthorizeId = fdAuthorizeId;
    }

    public String getFdAuthorizeType() {
        return fdAuthorizeType;
    }

    public void setFdAuthorizeType(String fdAuthorizeType) {
        this.fdAuthorizeType = fdAuthorizeType;
    }

    public String getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    /**
     * The expecter id and name form a separate pair from the authorizer pair. Each value is set on
     * its own, so nothing here keeps an id and its name in step.
     */
    public String getFdExpecterId() {
        return fdExpecterId;
    }

    public void setFdExpecterId(String fdExpecterId) {
        this.fdExpecterId = fdExpecterId;
    }

    public String getFdExpecterName() {
        return fdExpecterName;
    }

    public void setFdExpecterName(String fdExpecterName) {
        this.fdExpecterName = fdExpecterName;
    }

    public String getFdAuthorizerId() {
        return fdAuthorizerId;
    }

    public void setFdAuthorizerId(String fdAuthorizerId) {
        this.fdAuthorizerId = fdAuthorizerId;
    }

    public String getFdAuthorizerName() {
        return fdAuthorizerName;
    }

    public void setFdAuthorizerName(String fdAuthorizerName) {
        this.fdAuthorizerName = fdAuthorizerName;
    }

    public String getFdFactNodeId() {
        return fdFactNodeId;
    }

    public void setFdFactNodeId(String fdFactNodeId) {
        this.fdFactNodeId = fdFactNodeId;
    }

    public String getFdAuthorizedPersonId() {
        return fdAuthorizedPersonId;
    }

    public void setFdAuthorizedPersonId(String fdAuthorizedPersonId) {
        this.fdAuthorizedPersonId = fdAuthorizedPersonId;
    }

    public String getFdAuthorizedPersonName() {
        return fdAuthorizedPersonName;
    }

    public void setFdAuthorizedPersonName(String fdAuthorizedPersonName) {
        this.fdAuthorizedPersonName = fdAuthorizedPersonName;
    }

    public String getFdProcessId() {
        return fdProcessId;
    }

    public void setFdProcessId(String fdProcessId) {
        this.fdProcessId = fdProcessId;
    }

    /**
     * Returns the raw Class type, unlike the Class<?> in LbpmAuthorizeForm. The value names the
     * history model that the parent converts into.
     */
    @Override
    public Class getModelClass() {
        return LbpmAuthorizeHistory.class;
    }
}
