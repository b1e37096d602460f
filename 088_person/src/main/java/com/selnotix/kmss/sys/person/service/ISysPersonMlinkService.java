/*
 * Declares a service type adding nothing beyond IBaseService's own methods.
 */
package com.selnotix.kmss.sys.person.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysPersonMlinkService extends IBaseService {

}
