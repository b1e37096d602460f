package com.selnotix.kmss.elec.core.organization.vo;

/**
 * Most values are plain Strings, including membership (员工人数), economicType, orgType and
 * licenseType, so any numeric parsing or code checking is left to the caller. The legal person is
 * a nested IEnterPersonOrganizationVO, not an id.
 */
public interface IEnterOrgOrganizationVO extends IOrganizationVO {

    /**
     * 地址
     * @return
     */
    String getAddress();

    /**
     * 地址
     * @param address
     */
    void setAddress(String address);

    /**
     * 经济类型
     * @return
     */
    String getEconomicType();

    /**
     * 经济类型
     * @param economicType
     */
    void setEconomicType(String economicType);

    /**
     * 法人
     * @return
     */
    IEnterPersonOrganizationVO getLegal();

    /**
     * 法人
     * @param legal
     */
    void setLegal(IEnterPersonOrganizationVO legal);

    /**
     * 证件号码
     */
    String getLicenseNumber();

    /**
     * 证件号码
     */
    void setLicenseNumber(String licenseNumber);

    /**
     * 证件类型
     */
    String getLicenseType();

    /**
     * 证件类型
     */
    void setLicenseType(String licenseType);

    /**
     * 员工人数
     * @return
     */
    String getMembership();

    /**
     * 员工人数
     * @param membership
     */
    void setMembership(String membership);

    /**
     * 电话
     * @return
     */
    String getPhone();

    /**
     * 电话
     * @param phone
     */
    void setPhone(String phone);

    /**
     * 编号
     * @return
     */
    String getFdKey();

    /**
     * 编号
     * @param fdKey
     */
    void setFdKey(String fdKey);

    /**
     * 组织类型
     * @return
     */
    String getOrgType();

    /**
     * 组织类型
     * @param orgType
     */
    void setOrgType(String orgType);

    /**
     * 上级单位，仅当父级单位无法映射映射到组织架构上时候生效
     * @return
     */
    String getParentId();

    /**
     * 上级单位，仅当父级单位无法映射映射到组织架构上时候生效
     * @param parentId
     */
    void setParentId(String parentId);

    /**
     * 邮编
     * @return
     */
    String getPostalCode();

    /**
     * 邮编
     * @param postalCode
     */
    void setPostalCode(String postalCode);

    /**
     * 单位性质
     * @return
     */
    String getUnitNature();

    /**
     * 单位性质
     * @param unitNature
     */
    void setUnitNature(String unitNature);
}
