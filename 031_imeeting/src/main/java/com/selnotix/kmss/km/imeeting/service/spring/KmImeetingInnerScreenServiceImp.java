/*
 * Binds the inner-screen service contract to the base service implementation, adding no members or
 * overrides of its own.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingInnerScreenService;

public class KmImeetingInnerScreenServiceImp extends BaseServiceImp implements IKmImeetingInnerScreenService {

}
