/*
 * Declares the entry point that builds offline packages for app ids, using a wrapped request and
 * response.
 */
package com.selnotix.kmss.sys.mobile.offline.service;

import com.selnotix.kmss.sys.mobile.offline.wrapper.WrapperRequest;
import com.selnotix.kmss.sys.mobile.offline.wrapper.WrapperResponse;

/**
 * 离线包相关服务类
 * 
 */
public interface ISysMobilePackageService {

	public void packageModule(String appId, WrapperRequest reqeust,
			WrapperResponse response) throws Exception;
}
