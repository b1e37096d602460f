/*
 * Holds an external person's data on top of the common fields inherited from
 * DefaultOrganizationVO: bank card number, contact and login email and mobile, and identity
 * document type and number. Like the external org VO, it overrides the inherited type getters. An
 * unset source type reads as EXTERNAL (01) and an unset account type as PERSON (00). Null
 * properties are left out of the JSON Jackson writes.
 */
package com.selnotix.kmss.elec.core.organization.vo;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.selnotix.kmss.elec.core.organization.util.AccountTypeEnum;
import com.selnotix.kmss.elec.core.organization.util.SourceTypeEnum;
import com.selnotix.kmss.util.StringUtil;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DefaultExternalPersonVO extends DefaultOrganizationVO implements IExternalPersonOrganizationVO {

    private static final long serialVersionUID = 6779232544399234325L;
    //银行卡号
    private String cardNo;
    /**
     * The contact email and mobile are separate from the login email and mobile below, so each
     * pair can be set on its own.
     */
    private String contactsEmail;//联系邮箱
    //联系手机号
    private String contactsMobile;
    //证件号码
    private String licenseNumber;
    //证件类型
    private String licenseType;
    //登录邮箱
    private String loginEmail;
    //登录手机号码
    private String loginMobile;

    @Override
    public String getbankCardNo() {
        return cardNo;
    }

    @Override
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    @Override
    public String getContactsEmail() {
        return contactsEmail;
    }

    @Override
    public void setContactsEmail(String contactsEmail) {
        this.contactsEmail = contactsEmail;
    }

    @Override
    public String getContactsMobile() {
        return contactsMobile;
    }

    @Override
    public void setContactsMobile(String contactsMobile) {
        this.contactsMobile = contactsMobile;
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
    public String getLicenseType() {
        return licenseType;
    }

    @Override
    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    @Override
    public String getLoginEmail() {
        return loginEmail;
    }

    @Override
    public void setLoginEmail(String loginEmail) {
        this.loginEmail = loginEmail;
    }

    @Override
    public String getLoginMobile() {
        return loginMobile;
    }

    @Override
    public void setLoginMobile(String loginMobile) {
        this.loginMobile = loginMobile;
    }

    @Override
    public String getFdSourceType() {
        // Falls back when the inherited value fails StringUtil.isNotNull. A new instance with no
        // source type set returns 01, so neither this getter nor the JSON Jackson builds from it
        // ever yields null for this field.
        if(StringUtil.isNotNull(super.getFdSourceType())){
            return super.getFdSourceType();
        }

        return SourceTypeEnum.EXTERNAL.getCode();

    }

    @Override
    public String getFdAccountType() {
        // Defaults to PERSON's code 00 rather than ORG's 01. When the account type is unset, this
        // is the only value that tells this VO apart from DefaultExternalOrgVO.
        if(StringUtil.isNotNull(super.getFdAccountType())){
            return super.getFdAccountType();
        }

        return AccountTypeEnum.PERSON.getCode();

    }

    @Override
    public String toString() {
        // Lists only this class's fields; the inherited principal name, types and model ids do not
        // appear.
        return "DefaultExternalPersonVO{" +
                "cardNo='" + cardNo + '\'' +
                ", contactsEmail='" + contactsEmail + '\'' +
                ", contactsMobile='" + contactsMobile + '\'' +
                ", licenseNumber='" + licenseNumber + '\'' +
                ", licenseType='" + licenseType + '\'' +
                ", loginEmail='" + loginEmail + '\'' +
                ", loginMobile='" + loginMobile + '\'' +
                '}';
    }
}
