/*
 * Action for season log records. Its only job is to hand BaseAction the service bean, which it
 * looks up once by name and keeps in a field for later requests.
 */
package com.selnotix.kmss.sys.tag.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.service.ISysTagSeasonLogService;

import javax.servlet.http.HttpServletRequest;

public class SysTagSeasonLogAction extends BaseAction {

    protected ISysTagSeasonLogService sysTagSeasonLogService;

    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (sysTagSeasonLogService == null) {
            sysTagSeasonLogService = (ISysTagSeasonLogService) getBean(
                    "sysTagSeasonLogService");
        }
        return sysTagSeasonLogService;
    }

}
