/*
 * Inherits everything from ICoreOuterService and declares no methods of its own.
 */
package com.selnotix.kmss.kms.multidoc.interfaces;

import com.selnotix.kmss.common.service.ICoreOuterService;

public interface IKmsMultidocSubsideCoreService extends ICoreOuterService {

}
