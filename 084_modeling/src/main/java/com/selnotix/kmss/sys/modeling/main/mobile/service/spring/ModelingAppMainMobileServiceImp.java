/*
 * Service bean for the mobile main-model view; it adds nothing to the inherited BaseServiceImp
 * behavior.
 */
package com.selnotix.kmss.sys.modeling.main.mobile.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.modeling.main.mobile.service.IModelingAppMainMobileService;

public class ModelingAppMainMobileServiceImp extends BaseServiceImp
		implements IModelingAppMainMobileService {

}
