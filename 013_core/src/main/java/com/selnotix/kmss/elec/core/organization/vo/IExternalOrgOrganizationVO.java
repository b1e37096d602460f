/*
 * Declares the accessors an external organization VO adds to the common organization fields: its
 * agent, bank card number, email, and both its own and its legal person's document type and
 * number.
 */
package com.selnotix.kmss.elec.core.organization.vo;

public interface IExternalOrgOrganizationVO extends IOrganizationVO {

    /**
     * 代理人
     * @return
     */
    IExternalPersonOrganizationVO getAgent();
    /**
     * 代理人
     * @param agent
     */
    void setAgent(IExternalPersonOrganizationVO agent);

    /**
     * @return 银行卡号
     */
    String getbankCardNO();

    /**
     * Paired with getbankCardNO above; DefaultExternalOrgVO backs both with one field.
     */
    void setBankCardNO(String bankCardNO);

    /**
     * @return 邮箱
     */
    String getEmail();

    void setEmail(String email);

    /**
     * @return 所属法人证件号码
     */
    String getLegalLicenseNumber();

    void setLegalLicenseNumber(String legalLicenseNumber);

    /**
     * @return 所属法人证件类型
     */
    String getLegalLicenseType();

    void setLegalLicenseType(String legalLicenseType);

    /**
     * @return 本单位证件类型
     */
    String getLicenseType();

    void setLicenseType(String licenseType);

    /**
     * @return 本单位证件号码
     */
    String getLicenseNumber();

    void setLicenseNumber(String licenseNumber);

}
