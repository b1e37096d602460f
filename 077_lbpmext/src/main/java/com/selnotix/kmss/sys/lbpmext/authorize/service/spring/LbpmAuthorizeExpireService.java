/*
 * Scheduled task that purges expired workflow authorizations. It asks the main service for the ids
 * of expired records and removes them with one batch delete. The main service is injected through
 * the setter and must be set before doTask runs.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service.spring;

import java.util.List;

import com.selnotix.kmss.sys.lbpmext.authorize.service.ILbpmAuthorizeMainService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public class LbpmAuthorizeExpireService{

    private ILbpmAuthorizeMainService lbpmAuthorizeMainService;

    public void setLbpmAuthorizeMainService(
            ILbpmAuthorizeMainService lbpmAuthorizeMainService) {
        this.lbpmAuthorizeMainService = lbpmAuthorizeMainService;
    }

    /** Deletes the authorizations that ended and are marked to be deleted when they expire. */
    public void doTask(SysQuartzJobContext context) throws Exception {
        List<String> ids = lbpmAuthorizeMainService.getExpireAuthorizeIds();
        // An empty id list skips the delete, so no empty batch is sent; with two ids the call
        // becomes delete on a two-element String array.
        if (!ids.isEmpty()) {
            lbpmAuthorizeMainService.delete(ids.toArray(new String[0]));
        }
    }

}
