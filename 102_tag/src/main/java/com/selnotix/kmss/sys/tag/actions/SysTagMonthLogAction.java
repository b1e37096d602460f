/*
 * Action for month log records. It only supplies the service bean, fetched by name on first use
 * and cached in the field, that the inherited BaseAction methods run against.
 */
package com.selnotix.kmss.sys.tag.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.service.ISysTagMonthLogService;

import javax.servlet.http.HttpServletRequest;

public class SysTagMonthLogAction extends BaseAction {

    protected ISysTagMonthLogService sysTagMonthLogService;

    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (sysTagMonthLogService == null) {
            sysTagMonthLogService = (ISysTagMonthLogService) getBean(
                    "sysTagMonthLogService");
        }
        return sysTagMonthLogService;
    }
}
