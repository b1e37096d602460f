/*
 * Declares updating a configuration model with an extra isVetoChangeArea flag beyond the base
 * update.
 */
package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsFtsearchConfigService extends IBaseService {

	public void update(IBaseModel model,Boolean isVetoChangeArea) throws Exception;
}
