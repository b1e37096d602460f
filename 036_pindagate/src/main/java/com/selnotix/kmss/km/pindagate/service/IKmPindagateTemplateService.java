/*
 * Declares nothing beyond IBaseService; every operation comes from the inherited base contract.
 */
package com.selnotix.kmss.km.pindagate.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmPindagateTemplateService extends IBaseService {
}
