/*
 * Action for tag search records. It only provides the service bean that BaseAction's inherited
 * methods use, looked up by name on the first call and then reused from the field.
 */
package com.selnotix.kmss.sys.tag.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.service.ISysTagSearchRecordService;

import javax.servlet.http.HttpServletRequest;

public class SysTagSearchRecordAction extends BaseAction {

    protected ISysTagSearchRecordService sysTagSearchRecordService;

    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (sysTagSearchRecordService == null) {
            sysTagSearchRecordService = (ISysTagSearchRecordService) getBean(
                    "sysTagSearchRecordService");
        }
        return sysTagSearchRecordService;
    }

}
