/*
 * Apart from its fixed answers (not a proxy, the name "none", no banks, a null builder), every
 * method throws UnsupportedOperationException with NONE, except availability and the
 * face-verification page. Those two read the system property afresh through url() on each call, so
 * setting it at runtime takes effect at once.
 */
package com.selnotix.kmss.elec.core.authentication.service.spring;

import com.selnotix.kmss.elec.core.ICommonResp;
import com.selnotix.kmss.elec.core.authentication.DefaultEnterpriseAuthAck;
import com.selnotix.kmss.elec.core.authentication.DefaultPersonAuthAck;
import com.selnotix.kmss.elec.core.authentication.IAuthParamBuilder;
import com.selnotix.kmss.elec.core.authentication.IAuthenticationService;
import com.selnotix.kmss.elec.core.authentication.IEnterpriseAuthenticationVO;
import com.selnotix.kmss.elec.core.authentication.IPersonAuthenticationVO;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for an outside authentication provider (person and enterprise authentication, face
 * verification), which is not here: it supports no bank, and every check or page it would give
 * throws, so no check ever passes. Only when the setting {@code elec.auth.url} (a system property)
 * points it at a page on this machine is it available, and its face-verification page is that page,
 * naming the task to verify.
 */
public class ElecAuthenticationServiceImp implements IAuthenticationService {

	static final String NONE = "no authentication provider here (stand-in)";

	/** The page the setting elec.auth.url names, or null. */
	static String url() {
		return System.getProperty("elec.auth.url");
	}

	@Override
	public boolean isAvailable() {
		return url() != null;
	}

	@Override
	public boolean isProxy() {
		return false;
	}

	@Override
	public String getProviderName() {
		return "none";
	}

	@Override
	public Map<String, String> getSupportedBanks() {
		return Collections.emptyMap();
	}

	@Override
	public IAuthParamBuilder getBuilder() {
		return null;
	}

	@Override
	public ICommonResp personAuthenticate(IPersonAuthenticationVO personAuthVO) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public ICommonResp personAuthenticateApply(IPersonAuthenticationVO personAuthVO) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public ICommonResp enterpriseAuthenticate(IEnterpriseAuthenticationVO enterpriseAuthVO) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public ICommonResp enterpriseAuthenticateApply(IEnterpriseAuthenticationVO enterpriseAuthVO) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public ICommonResp enterprisePaymentApply(IEnterpriseAuthenticationVO enterpriseAuthVO) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public ICommonResp enterprisePaymentConfirm(IEnterpriseAuthenticationVO enterpriseAuthVO) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public ICommonResp enterpriseAttorneyFileApply(IEnterpriseAuthenticationVO enterpriseAuthVO) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public ICommonResp reject(IEnterpriseAuthenticationVO enterpriseAuthVO) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public ICommonResp approve(IEnterpriseAuthenticationVO enterpriseAuthVO) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public ICommonResp uploadAuthorizeFile(DefaultEnterpriseAuthAck enterpriseAuthAck) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public ICommonResp uploadAuthorizeFile(IEnterpriseAuthenticationVO enterpriseAuthenticationVO) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public ICommonResp enterpriseAuthAck(DefaultEnterpriseAuthAck enterpriseAuthAck) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public ICommonResp personalAuthAck(DefaultPersonAuthAck personAuthAck) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public String getExternalPersonAuthPageUrl(IPersonAuthenticationVO personAuthVO) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public String getExternalEnterpriseAuthPageUrl(IEnterpriseAuthenticationVO enterpriseAuthVO) {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public String getExternalPersonVerifyPageUrl(IPersonAuthenticationVO personAuthVO) {
		if (url() == null) {
			throw new UnsupportedOperationException(NONE);
		}
		// With elec.auth.url set to /verify, a task with model name X and id 7 gives
		// /verify?fdModelName=X&fdModelId=7.
		return url() + "?fdModelName=" + personAuthVO.getFdModelName() + "&fdModelId=" + personAuthVO.getFdModelId();
	}

	@Override
	public ICommonResp personalVerifyAck(DefaultPersonAuthAck personAuthAck) {
		throw new UnsupportedOperationException(NONE);
	}
}
