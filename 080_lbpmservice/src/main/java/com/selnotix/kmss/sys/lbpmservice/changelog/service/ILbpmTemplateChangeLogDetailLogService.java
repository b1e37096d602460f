/*
 * Service contract for change log detail records; adds nothing to IBaseService.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ILbpmTemplateChangeLogDetailLogService extends IBaseService{
}
