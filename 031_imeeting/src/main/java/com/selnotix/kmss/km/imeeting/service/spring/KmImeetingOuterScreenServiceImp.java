/*
 * Adds no behaviour of its own; IKmImeetingOuterScreenService is served entirely by inherited
 * BaseServiceImp operations.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingOuterScreenService;

public class KmImeetingOuterScreenServiceImp extends BaseServiceImp implements IKmImeetingOuterScreenService {
}
