package com.selnotix.kmss.kms.common.hiezbase.bean;

/**
 * The token a server returned; stored as JSON between requests.
 */
public class ServerTokenResp {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
