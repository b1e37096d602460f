package com.selnotix.kmss.tic.core.log.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * @ClassName ITicCoreLogOptService
 **/
public interface ITicCoreLogOptService extends IBaseService {
}
