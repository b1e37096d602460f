/*
 * Extends the shared authentication management service with enterprise steps. These are URL
 * lookups for an enterprise model, approving or rejecting an authorizer by record id and model
 * name, applying for and uploading the attorney file, updating status, and saving an enterprise
 * authentication from a submitted form.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.elec.core.ICommonResp;

public interface IEnterpriseAuthenticationManagementService extends IAuthenticationManagementService {

    String getAuthorizeRejectPageUrl(Object model);

    String getAttorneyFileApplyUrl(Object model);

    String getAuthorizeApproveUrl(Object model);

    String getAuthorizeRejectUrl(Object model);

    String getEnterpriseAuthUrl(Object model);

	/**
	 * 获取企业法人的认证类型
	 */
	String getEnterpriseLegalPersonAuthType();

	void approveAuthorize(String fdId,String fdModelName) throws Exception;

	/**
	 * Rejecting takes a reason text in addition to the id and model name that approval uses.
	 */
	void rejectAuthorize(String fdId,String fdModelName,String reason) throws Exception;

    void attorneyFileApply(IExtendForm form, RequestContext requestContext)
            throws Exception;

    void updateAuthStatus(IExtendForm form, RequestContext requestContext)
            throws Exception;

	public ICommonResp addOrUpdateEnterpriseAuthentication(IExtendForm form,
                                                           RequestContext requestContext)
			throws Exception;

    ICommonResp uploadAttorneyFile(IExtendForm form, RequestContext requestContext)
            throws Exception;
}
