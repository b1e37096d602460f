/*
 * Adds person-specific operations to the shared management service: a personal authentication URL
 * for a model, a check of whether a user id is authenticated, a lookup of details by
 * identification number, and saving a person authentication from a form.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.elec.core.ICommonResp;

import java.util.Map;

public interface IPersonAuthenticationManagementService extends IAuthenticationManagementService {
	String getPersonalAuthUrl(Object model);

	/**
	 * 判断当前登录人是否已经认证
	 *
	 * @return
	 */
	public boolean isAuth(String userId) throws Exception;

	public Map<String, Object> getPersonalAuthInfo(String fdOrgIdentificationNo) throws Exception;


	/**
	 * 添加或更新个人认证
	 *
	 * @param requestContext
	 * @return
	 */
	ICommonResp addOrUpdatePersonAuthentication(IExtendForm form,
                                                RequestContext requestContext)
			throws Exception;
}
