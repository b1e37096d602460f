/*
 * Adds no methods; all operations come from IBaseService.
 */
package com.selnotix.kmss.kms.kmaps.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsKmapsTemplateService extends IBaseService {

}
