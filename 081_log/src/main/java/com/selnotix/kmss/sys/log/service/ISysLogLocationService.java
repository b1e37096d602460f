/*
 * Declares a single lookup that turns a login IP string into a location string.
 */
package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * iP库查询业务接口
 *
 */
public interface ISysLogLocationService extends IBaseService {

	  public String getLocationByIp(String loginIp) throws Exception;
}
