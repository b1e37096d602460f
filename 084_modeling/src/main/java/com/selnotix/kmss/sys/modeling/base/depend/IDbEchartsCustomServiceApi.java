/*
 * Declares the component named dbEchartsCustomService with IBaseService as its contract; it adds
 * no methods of its own.
 */
package com.selnotix.kmss.sys.modeling.base.depend;

import com.selnotix.kmss.common.module.core.register.annotation.depend.Dependency;
import com.selnotix.kmss.common.service.IBaseService;

@Dependency("dbEchartsCustomService")
public interface IDbEchartsCustomServiceApi extends IBaseService {

}
