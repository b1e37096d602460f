package com.selnotix.kmss.elec.core.organization.vo;

import java.util.List;

/**
 * The setter is declared as setLicenseNunber, not setLicenseNumber, and implementations must match
 * that name exactly. organizeIdList holds department/post IDs and may carry several.
 */
public interface IEnterPersonOrganizationVO extends IOrganizationVO {

    /**
     * 地址
     * @return 地址
     */
    String getAddress();

    /**
     * 地址
     * @param address 地址
     */
    void setAddress(String address);

    /**
     * 邮箱
     * @return 邮箱
     */
    String getEmail();

    /**
     * 邮箱
     * @param email
     */
    void setEmail(String email);

    /**
     * 职位
     * @return 职位
     */
    String getJob();

    /**
     * 职位
     * @param job 职位
     */
    void setJob(String job);

    /**
     * 手机号
     * @return 手机号
     */
    String getMobile();

    /**
     * 手机号
     * @param mobile
     */
    void setMobile(String mobile);

    /**
     * 密码
     * @return 密码
     */
    String getPassword();

    /**
     * 密码
     * @param password
     */
    void setPassword(String password);

    /**
     * 证件号
     * @return
     */
    String getLicenseNumber();

    /**
     * 证件号
     * @param licenseNunber
     */
    void setLicenseNunber(String licenseNunber);

    /**
     * 证件类型
     * @return 证件类型
     */
    String getLicenseType();

    /**
     * 证件类型
     * @param licenseType 证件类型
     */
    void setLicenseType(String licenseType);

    /**
     * 组织（部门/岗位）ID
     * @return 组织（部门/岗位）ID
     */
    List<String> getOrganizeIdList();

    /**
     * 组织（部门/岗位）ID
     * @param organizeIdList
     */
    void setOrganizeIdList(List<String> organizeIdList);
}
