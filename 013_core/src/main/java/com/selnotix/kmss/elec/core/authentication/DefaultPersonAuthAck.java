/*
 * Acknowledgement that carries a personal authentication record, fixing AbstractAuthAck's type
 * parameter to DefaultPersonAuthentication; it is the argument of personalAuthAck and
 * personalVerifyAck, and a null authInfo is left out of its JSON.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DefaultPersonAuthAck extends AbstractAuthAck<DefaultPersonAuthentication>{

    private static final long serialVersionUID = 34545677656453443L;

    private DefaultPersonAuthentication authInfo;

    @Override
    public DefaultPersonAuthentication getAuthInfo() {
        return authInfo;
    }

    @Override
    public void setAuthInfo(DefaultPersonAuthentication authInfo) {
        this.authInfo = authInfo;
    }
    
}
