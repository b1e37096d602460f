/*
 * Gives the red-head template service the simple category service behaviour of its base class and
 * adds no members of its own.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.km.imissive.service.IKmImissiveSignRedHeadTemplateService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

public class KmImissiveSignRedHeadTemplateServiceImp extends
        SysSimpleCategoryServiceImp implements
        IKmImissiveSignRedHeadTemplateService {
}
