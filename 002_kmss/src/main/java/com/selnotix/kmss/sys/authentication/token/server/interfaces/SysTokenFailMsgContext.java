/*
 * Carries a single model id as context for building a token's fail message.
 */
package com.selnotix.kmss.sys.authentication.token.server.interfaces;

public class SysTokenFailMsgContext {

    private String fdModelId;

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }
}
