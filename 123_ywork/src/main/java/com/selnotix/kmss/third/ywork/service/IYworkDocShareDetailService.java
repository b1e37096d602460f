/*
 * Adds no methods to IBaseService; every operation comes from the base contract.
 */
package com.selnotix.kmss.third.ywork.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IYworkDocShareDetailService extends IBaseService {

}
