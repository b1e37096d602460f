/*
 * Supplies the regulation template service entirely through inherited simple-category behaviour
 * and adds no members.
 */
package com.selnotix.kmss.km.institution.service.spring;

import com.selnotix.kmss.km.institution.service.IKmInstitutionTemplateService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

public class KmInstitutionTemplateServiceImp extends SysSimpleCategoryServiceImp implements IKmInstitutionTemplateService {

}
