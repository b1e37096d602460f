/*
 * Adds no members; all template storage behaviour is inherited from BaseCoreInnerServiceImp.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.tag.service.ISysTagTemplateService;

public class SysTagTemplateServiceImp extends BaseCoreInnerServiceImp implements
		ISysTagTemplateService {

}
