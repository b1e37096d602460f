/*
 * Holds the fields shared by every organization VO on top of what DefaultCommon provides:
 * principal name, source type, account type, and the name and id of the source model. Its getters
 * return the stored values as they are. The external VO subclasses override the two type getters
 * to supply defaults.
 */
package com.selnotix.kmss.elec.core.organization.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.selnotix.kmss.elec.core.DefaultCommon;

/**
 * Null properties are omitted when written, and unknown properties are skipped when read, so a
 * payload with extra fields still deserializes instead of failing.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true) // 容错处理
public class DefaultOrganizationVO extends DefaultCommon implements IOrganizationVO {

    private static final long serialVersionUID = 1L;

    /**
     * 主体名称
     */
    private String fdPrincipalName;
    /**
     * 主体类型
     */
    private String fdSourceType;
    /**
     * 账户类型
     */
    private String fdAccountType;
    /**
     * 源数据模块名称
     */
    private String fdModelName;
    /**
     * 源数据模块ID
     */
    private String fdModelId;

    @Override
    public String getFdPrincipalName() {
        return fdPrincipalName;
    }

    @Override
    public void setFdPrincipalName(String fdPrincipalName) {
        this.fdPrincipalName = fdPrincipalName;
    }

    /**
     * Returns the raw stored value, possibly null. Subclasses call this through super and
     * substitute a default when it fails StringUtil.isNotNull.
     */
    @Override
    public String getFdSourceType() {
        return fdSourceType;
    }

    /**
     * Accepts any string; nothing here checks it against the SourceTypeEnum codes.
     */
    @Override
    public void setFdSourceType(String fdSourceType) {
        this.fdSourceType = fdSourceType;
    }

    @Override
    public String getFdAccountType() {
        return fdAccountType;
    }

    @Override
    public void setFdAccountType(String fdAccountType) {
        this.fdAccountType = fdAccountType;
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
}
