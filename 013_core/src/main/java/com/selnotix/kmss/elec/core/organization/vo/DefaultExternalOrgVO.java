/*
 * Holds an external organization's data on top of the common fields inherited from
 * DefaultOrganizationVO: its agent, bank card number, email, its own document type and number, and
 * those of its legal person. The two inherited type getters are overridden to fill in defaults. An
 * external org therefore reads as source type EXTERNAL (01) and account type ORG (01) unless a
 * value was set explicitly. Jackson leaves null properties out of the JSON it writes.
 */
package com.selnotix.kmss.elec.core.organization.vo;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.selnotix.kmss.elec.core.organization.util.AccountTypeEnum;
import com.selnotix.kmss.elec.core.organization.util.SourceTypeEnum;
import com.selnotix.kmss.util.StringUtil;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DefaultExternalOrgVO extends DefaultOrganizationVO implements IExternalOrgOrganizationVO {

    private static final long serialVersionUID = 2476626940158791178L;

    //私有属性： 代理人
    private IExternalPersonOrganizationVO agent;
    //银行卡号
    private String bankCardNO;
    //邮箱
    private String email;
    //所属法人证件号码
    private String legalLicenseNumber;
    //所属法人证件类型
    private String legalLicenseType;
    //本单位证件类型
    private String licenseType;
    //本单位证件号码
    private String licenseNumber;

    @Override
    public IExternalPersonOrganizationVO getAgent() {
        return agent;
    }

    /**
     * Stores the reference as given. Any IExternalPersonOrganizationVO implementation can be
     * attached, and Jackson writes it as a nested object.
     */
    @Override
    public void setAgent(IExternalPersonOrganizationVO agent) {
        this.agent = agent;
    }

    @Override
    public String getbankCardNO() {
        return bankCardNO;
    }

    @Override
    public void setBankCardNO(String bankCardNO) {
        this.bankCardNO = bankCardNO;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getLegalLicenseNumber() {
        return legalLicenseNumber;
    }

    @Override
    public void setLegalLicenseNumber(String legalLicenseNumber) {
        this.legalLicenseNumber = legalLicenseNumber;
    }

    @Override
    public String getLegalLicenseType() {
        return legalLicenseType;
    }

    @Override
    public void setLegalLicenseType(String legalLicenseType) {
        this.legalLicenseType = legalLicenseType;
    }

    @Override
    public String getFdSourceType() {
        // Falls back when the stored value fails StringUtil.isNotNull. For example, after
        // setFdSourceType(null) this returns 01. Because Jackson reads through this getter, which
        // never returns null, NON_NULL never drops the field from the JSON.
        if (StringUtil.isNotNull(super.getFdSourceType())) {
            return super.getFdSourceType();
        }

        return SourceTypeEnum.EXTERNAL.getCode();

    }

    @Override
    public String getFdAccountType() {
        // Same fallback for the account type, giving ORG's code 01. An explicit value such as 00
        // is returned unchanged.
        if (StringUtil.isNotNull(super.getFdAccountType())) {
            return super.getFdAccountType();
        }

        return AccountTypeEnum.ORG.getCode();

    }

    @Override
    public String getLicenseType() {
        return licenseType;
    }

    @Override
    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    @Override
    public String getLicenseNumber() {
        return licenseNumber;
    }

    @Override
    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    @Override
    public String toString() {
        // Prints only the fields declared in this class; the inherited principal name, types and
        // model ids are not included.
        return "DefaultExternalOrgVO{" +
                "agent=" + agent +
                ", bankCardNO='" + bankCardNO + '\'' +
                ", email='" + email + '\'' +
                ", legalLicenseNumber='" + legalLicenseNumber + '\'' +
                ", legalLicenseType='" + legalLicenseType + '\'' +
                ", licenseType='" + licenseType + '\'' +
                ", licenseNumber='" + licenseNumber + '\'' +
                '}';
    }
}
