/*
 * Holds the fields shared by personal and enterprise authentication records: principal name,
 * authentication type, third-party number, status, model name and id, and notify targets, all
 * plain strings stored without validation. DefaultPersonAuthentication and
 * DefaultEnterpriseAuthentication extend it with their own fields. For JSON, Jackson leaves null
 * fields out when writing and skips unknown properties when reading, so a payload with extra keys
 * still binds.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.selnotix.kmss.elec.core.DefaultCommon;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultAuthentication  extends DefaultCommon implements IAuthenticationVO {

    private static final long serialVersionUID = 527384239348324L;

    private String fdPrincipalName;

    /**
     * A raw code string; AuthTypeEnum.isEnterpriseAuth and isPersonalAuth can classify it, and a
     * value matching neither is still accepted here.
     */
    private String fdAuthType;

    private String fdThirdNum;
    
    /**
     * Stored as given; nothing here checks it against the AuthStatusEnum codes.
     */
    private String fdAuthStatus;
    
    private String fdModelName;
    
    private String fdModelId;
    
    /**
     * Kept as one string; the setter stores it without parsing.
     */
    private String fdNotifyTargets;
    
    @Override
    public String getFdPrincipalName() {
        return fdPrincipalName;
    }

    public void setFdPrincipalName(String fdprincipalName) {
        this.fdPrincipalName = fdprincipalName;
    }
    
    @Override
    public String getFdAuthType() {
        return fdAuthType;
    }

    @Override
    public void setFdAuthType(String fdAuthType) {
        this.fdAuthType = fdAuthType;
    }
    
    @Override
    public String getFdThirdNum() {
        return fdThirdNum;
    }

    @Override
    public void setFdThirdNum(String fdThirdNum) {
        this.fdThirdNum = fdThirdNum;
    }

    @Override
    public String getFdAuthStatus() {
        return fdAuthStatus;
    }

    @Override
    public void setFdAuthStatus(String fdAuthStatus) {
        this.fdAuthStatus = fdAuthStatus;
    }

    @Override
    public String getFdModelName() {
        return fdModelName;
    }

    @Override
    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }
    
    @Override
    public String getFdModelId() {
        return fdModelId;
    }

    @Override
    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }
    

	@Override
	public void setFdNotifyTargets(String fdNotifyTargets) {
		this.fdNotifyTargets = fdNotifyTargets;
	}

	@Override
	public String getFdNotifyTargets() {
		return fdNotifyTargets;
	}
    
}
