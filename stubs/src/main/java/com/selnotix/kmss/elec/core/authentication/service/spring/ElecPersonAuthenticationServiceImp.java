/*
 * isAuth reads the same system property through ElecAuthenticationServiceImp.url(), so it gives
 * one answer for every user id. Lookups and config getters give null or a fresh empty list,
 * provider getters defer to ElecPlugin, and every page-URL and write method throws
 * UnsupportedOperationException with NONE.
 */
package com.selnotix.kmss.elec.core.authentication.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.elec.core.ElecPlugin;
import com.selnotix.kmss.elec.core.ICommonResp;
import com.selnotix.kmss.elec.core.authentication.IAuthenticationConfig;
import com.selnotix.kmss.elec.core.authentication.IAuthenticationService;
import com.selnotix.kmss.elec.core.authentication.IPersonAuthenticationManagementService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the person authentication of the outside authentication centre, which is not here:
 * it holds no authenticated person, so lookups find nothing and every change throws; a user counts as
 * authenticated only while the setting {@code elec.auth.url} points the provider at this machine. The provider it hands on is the one registered through ElecPlugin.
 */
public class ElecPersonAuthenticationServiceImp extends ExtendDataServiceImp implements IPersonAuthenticationManagementService {

	static final String NONE = "no person authentication centre here (stand-in)";

	@Override
	public boolean isAuth(String userId) throws Exception {
		return ElecAuthenticationServiceImp.url() != null;
	}

	@Override
	public Object findFirstOne(HQLInfo hqlInfo) throws Exception {
		return null;
	}

	@Override
	public List findList(HQLInfo hqlInfo) throws Exception {
		return new ArrayList();
	}

	@Override
	public IAuthenticationService getAuthenticationService() {
		return ElecPlugin.getAuthenticationService();
	}

	@Override
	public IAuthenticationService getAuthenticationService(String authType) {
		return ElecPlugin.getAuthenticationService(authType);
	}

	@Override
	public Map<String, Object> getPersonalAuthInfo(String fdOrgIdentificationNo) throws Exception {
		return null;
	}

	@Override
	public IAuthenticationConfig getAuthenticationConfig() {
		return null;
	}

	@Override
	public String getPersonalAuthUrl(Object model) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public String getAuthInvitePageUrl(Object model) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public String getImportBtnPageUrl() {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public ICommonResp addOrUpdatePersonAuthentication(IExtendForm form, RequestContext requestContext) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public void addProxyAuth(IExtendForm form, RequestContext requestContext) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public void initAuthInviteParam(IExtendForm form, RequestContext requestContext) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public void updateAuthInvite(String fdModelName, RequestContext requestContext, IExtendForm form) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}
}
