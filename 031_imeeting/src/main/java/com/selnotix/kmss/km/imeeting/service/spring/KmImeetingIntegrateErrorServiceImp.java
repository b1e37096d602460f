/*
 * Binds the integrate-error service contract to the base service implementation, with no extra
 * members or overrides.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingIntegrateErrorService;

public class KmImeetingIntegrateErrorServiceImp extends BaseServiceImp implements IKmImeetingIntegrateErrorService {

}
