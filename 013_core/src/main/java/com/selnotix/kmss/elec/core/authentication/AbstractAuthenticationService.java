/*
 * Default base for IAuthenticationService implementations, so a provider class overrides only what
 * it supports. Every operation that acts on a person or enterprise authentication (authenticate,
 * apply, payment apply and confirm, attorney file, reject, approve, both uploadAuthorizeFile
 * overloads, and the enterpriseAuthAck and personalAuthAck handlers) throws
 * UnsupportedOperationException, so an unsupported call fails loudly instead of returning a
 * response. The lookup methods return neutral defaults instead: null for page URLs, provider name,
 * bank map and builder, false for isAvailable, and true for isProxy.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.elec.core.ICommonResp;

import java.util.Map;

public abstract class AbstractAuthenticationService implements IAuthenticationService {
    @Override
    public ICommonResp personAuthenticate(IPersonAuthenticationVO personAuth) throws Exception {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public ICommonResp personAuthenticateApply(IPersonAuthenticationVO personAuth) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICommonResp enterpriseAuthenticate(IEnterpriseAuthenticationVO enterpriseAuth) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICommonResp enterpriseAuthenticateApply(IEnterpriseAuthenticationVO enterpriseAuth) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICommonResp enterprisePaymentApply(IEnterpriseAuthenticationVO enterpriseAuth) throws Exception {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public ICommonResp enterpriseAttorneyFileApply(IEnterpriseAuthenticationVO enterpriseAuth) throws Exception {
        throw new UnsupportedOperationException();
    }


    @Override
    public ICommonResp enterprisePaymentConfirm(IEnterpriseAuthenticationVO enterpriseAuth)
            throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICommonResp reject(IEnterpriseAuthenticationVO enterpriseAuth) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICommonResp approve(IEnterpriseAuthenticationVO enterpriseAuth) {
        throw new UnsupportedOperationException();
    }

    /**
     * The two uploadAuthorizeFile overloads are separate methods: a subclass that overrides only
     * the DefaultEnterpriseAuthAck form still throws for the IEnterpriseAuthenticationVO form, and
     * the reverse.
     */
    @Override
    public ICommonResp uploadAuthorizeFile(DefaultEnterpriseAuthAck enterpriseAuth)
            throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICommonResp uploadAuthorizeFile(
            IEnterpriseAuthenticationVO enterpriseAuth) throws Exception {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public ICommonResp enterpriseAuthAck(DefaultEnterpriseAuthAck ack) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICommonResp personalAuthAck(DefaultPersonAuthAck ack) throws Exception {
        throw new UnsupportedOperationException();
    }


    /**
     * Null here means no external page is offered; the same holds for the enterprise page URL and
     * the verify-page URL methods below unless a subclass overrides them.
     */
    @Override
    public String getExternalPersonAuthPageUrl(IPersonAuthenticationVO vo) throws Exception {
        return null;
    };

	@Override
	public String getExternalEnterpriseAuthPageUrl(
			IEnterpriseAuthenticationVO enterpriseAuth) throws Exception {
		return null;
	}

    /**
     * Defaults to true, so a subclass must override this to report false.
     */
    @Override
    public boolean isProxy() {
        return true;
    }

    @Override
    public String getProviderName() {
        return null;
    }
    
    @Override
	public Map<String, String> getSupportedBanks() {
		return null;
	}
    
    @Override
    public IAuthParamBuilder getBuilder() {
    	return null;
    }
    
    /**
     * Returns false unless overridden, so an unmodified subclass reports itself unavailable.
     */
    @Override
    public boolean isAvailable() throws Exception {
    	return false;
    }
    
    @Override
    public String getExternalPersonVerifyPageUrl(IPersonAuthenticationVO personAuth) throws Exception {
        return null;
    }

    /**
     * Unlike enterpriseAuthAck and personalAuthAck, this ack handler returns null rather than
     * throwing, so a caller of a subclass that does not override it gets a null response.
     */
    @Override
    public ICommonResp personalVerifyAck(DefaultPersonAuthAck ack) throws Exception {
        return null;
    }

}
