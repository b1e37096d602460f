package com.selnotix.kmss.elec.core.organization.vo;

/**
 * The bank card getter is getbankCardNo while its setter is setCardNo, and implementations must
 * keep both names. DefaultExternalPersonVO falls back to source EXTERNAL and account PERSON.
 */
public interface IExternalPersonOrganizationVO extends IOrganizationVO {

    /**
     * 银行卡号
     * @return
     */
    String getbankCardNo();

    /**
     * 银行卡号
     * @param cardNo
     */
    void setCardNo(String cardNo);

    /**
     * 联系邮箱
     * @return
     */
    String getContactsEmail();

    /**
     * 联系邮箱
     * @param contactsEmail
     */
    void setContactsEmail(String contactsEmail);

    /**
     * 联系手机号
     * @return
     */
    String getContactsMobile();

    /**
     * 联系手机号
     * @param contactsMobile
     */
    void setContactsMobile(String contactsMobile);

    /**
     * 证件号码
     * @return
     */
    String getLicenseNumber();

    /**
     * 证件号码
     * @param licenseNumber
     */
    void setLicenseNumber(String licenseNumber);

    /**
     * 证件类型
     * @return
     */
    String getLicenseType();

    /**
     * 证件类型
     * @param licenseType
     */
    void setLicenseType(String licenseType);
    /**
     * 登录邮箱
     * @return 登录邮箱
     */
    String getLoginEmail();

    /**
     * 登录邮箱
     * @param loginEmail
     */
    void setLoginEmail(String loginEmail);
    /**
     * 登录手机号码
     * @return 登录手机号码
     */
    String getLoginMobile();

    /**
     * 登录手机号码
     * @param loginMobile
     */
    void setLoginMobile(String loginMobile);
}
