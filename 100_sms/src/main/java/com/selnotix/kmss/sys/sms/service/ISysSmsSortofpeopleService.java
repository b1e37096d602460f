/*
 * Declares no methods of its own beyond those of IBaseService.
 */
package com.selnotix.kmss.sys.sms.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysSmsSortofpeopleService extends IBaseService {

}
