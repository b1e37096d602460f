package com.selnotix.kmss.sys.modeling.main.mobile.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 描述:移动端支持
 * 
 *
 */
public interface IModelingAppMainMobileService extends IBaseService {


}
