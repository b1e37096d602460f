/*
 * Service for per-user authorization scope records. It adds a batch save that takes a list of
 * submitted scope forms together with the request context of the save.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmext.authorize.forms.UserAuthorizeScopeForm;

import java.util.List;

public interface IUserAuthorizeScopeService extends IBaseService{

    /**
     * 批量保存
     * @param userAuthorizeScopeForms
     * @throws Exception
     */
    public void batchSave(List<UserAuthorizeScopeForm> userAuthorizeScopeForms,RequestContext requestContext) throws Exception;

}
