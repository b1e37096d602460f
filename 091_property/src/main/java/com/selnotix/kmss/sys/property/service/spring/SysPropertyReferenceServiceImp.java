/*
 * Service for property references that adds nothing to the operations it inherits from the base
 * service.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.property.service.ISysPropertyReferenceService;

public class SysPropertyReferenceServiceImp extends BaseServiceImp implements ISysPropertyReferenceService {


}
