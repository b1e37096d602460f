/*
 * Declares the contract for a client's mall authorization: looking it up by client id, saving its
 * tokens, refreshing them from a scheduled job, and disabling the mall.
 */
package com.selnotix.kmss.third.mall.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;

public interface IThirdMallAuthorizeService extends IBaseService {

	List findClientAuthorize(String clientId) throws Exception;

	void refreshAccessToken(SysQuartzJobContext jobContext) throws Exception;

	void saveAuthorize(String clientId, String fdBusKeys,
			String accessToken, String refreshToken) throws Exception;

	void updateDisableMall() throws Exception;

}
