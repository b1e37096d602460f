/*
 * Concrete category service that takes all its behaviour from BaseServiceImp and only binds it to
 * the category service interface.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.service.IKmImissiveUnitCategoryService;

public class KmImissiveUnitCategoryServiceImp extends BaseServiceImp implements
		IKmImissiveUnitCategoryService {
}
