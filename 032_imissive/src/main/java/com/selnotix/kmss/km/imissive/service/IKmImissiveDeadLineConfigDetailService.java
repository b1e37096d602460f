package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * Adds no methods; callers use only what IBaseService declares.
 */
public interface IKmImissiveDeadLineConfigDetailService extends IBaseService {

}
