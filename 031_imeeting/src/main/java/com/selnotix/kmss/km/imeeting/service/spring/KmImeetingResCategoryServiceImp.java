/*
 * Adds no behaviour of its own; IKmImeetingResCategoryService is served entirely by inherited
 * BaseServiceImp operations.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingResCategoryService;

public class KmImeetingResCategoryServiceImp extends BaseServiceImp implements IKmImeetingResCategoryService {
}
