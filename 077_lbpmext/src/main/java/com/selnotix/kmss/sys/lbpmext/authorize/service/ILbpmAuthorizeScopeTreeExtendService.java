/*
 * Extension point for building the authorization scope tree. Both methods take the same tree
 * context. getDataNodes returns the data tree below a data node, and getOtherNodes returns the
 * nodes that are not data nodes.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service;

import com.selnotix.kmss.sys.lbpmext.authorize.context.LbpmAuthorizeScopeTreeContext;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeScopeTreeNodeResult;

import java.util.List;

public interface ILbpmAuthorizeScopeTreeExtendService {


    /**
     * 数据结点，获取结点下具体数据树
     * @param lbpmAuthorizeScopeTreeContext
     * @return
     * @throws Exception
     */
    List<LbpmAuthorizeScopeTreeNodeResult> getDataNodes(LbpmAuthorizeScopeTreeContext lbpmAuthorizeScopeTreeContext) throws Exception;

    /**
     * 其他结点
     */
    public List<LbpmAuthorizeScopeTreeNodeResult> getOtherNodes(LbpmAuthorizeScopeTreeContext context) throws Exception;
}
