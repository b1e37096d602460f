/*
 * Service type for the smart tag mechanism attached to other models, implemented by
 * KmsSmartTagCoreServiceImpl.
 */
package com.selnotix.kmss.kms.common.smartlabel.interfaces;

import com.selnotix.kmss.common.service.IBaseCoreOuterService;

public interface IKmsSmartTagCoreService extends IBaseCoreOuterService {
}
