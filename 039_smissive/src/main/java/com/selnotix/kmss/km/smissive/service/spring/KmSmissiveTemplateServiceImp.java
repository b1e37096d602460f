/*
 * Binds IKmSmissiveTemplateService to the inherited SysSimpleCategoryServiceImp behaviour, adding
 * no members of its own.
 */
package com.selnotix.kmss.km.smissive.service.spring;

import com.selnotix.kmss.km.smissive.service.IKmSmissiveTemplateService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

public class KmSmissiveTemplateServiceImp extends SysSimpleCategoryServiceImp implements
		IKmSmissiveTemplateService {
}
