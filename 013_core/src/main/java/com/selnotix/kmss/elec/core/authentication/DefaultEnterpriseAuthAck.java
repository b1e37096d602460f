/*
 * Acknowledgement that carries an enterprise authentication record, fixing AbstractAuthAck's type
 * parameter to DefaultEnterpriseAuthentication so getAuthInfo returns the concrete type; it is the
 * argument type of enterpriseAuthAck and of one uploadAuthorizeFile overload, and a null authInfo
 * is left out of its JSON.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DefaultEnterpriseAuthAck extends AbstractAuthAck<DefaultEnterpriseAuthentication>{

    private static final long serialVersionUID = 283749834123121123L;
    
    private DefaultEnterpriseAuthentication authInfo;

    @Override
    public DefaultEnterpriseAuthentication getAuthInfo() {
        return authInfo;
    }

    @Override
    public void setAuthInfo(DefaultEnterpriseAuthentication authInfo) {
        this.authInfo = authInfo;
    }
    
}
