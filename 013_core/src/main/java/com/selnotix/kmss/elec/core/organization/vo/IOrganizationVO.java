package com.selnotix.kmss.elec.core.organization.vo;

import com.selnotix.kmss.elec.core.ICommonVO;

/**
 * This is the base for both internal and external organization and person VOs. In the external
 * defaults, fdSourceType holds SourceTypeEnum codes and fdAccountType holds AccountTypeEnum codes.
 * fdModelName and fdModelId point back to the source record.
 */
public interface IOrganizationVO extends ICommonVO {
    //---外部模块的主体名称---start
    /**
     * 主体名称
     * @return
     */
    String getFdPrincipalName();

    /**
     * 主体名称
     * @param fdPrincipalName
     */
    void setFdPrincipalName(String fdPrincipalName);
    //---外部模块的主体名称---end

    //---主体类型---start
    /**
     * 主体类型
     * @return
     */
    String getFdSourceType();

    /**
     * 主体类型
     * @param fdSourceType
     */
    void setFdSourceType(String fdSourceType);
    //---主体类型---end

    //---账户类型---start
    /**
     * 账户类型
     * @return
     */
    String getFdAccountType();

    /**
     * 账户类型
     * @param fdAccountType
     */
    void setFdAccountType(String fdAccountType);
    //---账户类型---end

    //---源数据模块名称---start

    /**
     * 源数据模块名称
     * @return
     */
    String getFdModelName();

    /**
     * 源数据模块名称
     * @param fdModelName
     */
    void setFdModelName(String fdModelName);
    //---源数据模块名称---end

    //---源数据模块ID---start
    /**
     * 源数据模块ID
     * @return
     */
    String getFdModelId();

    /**
     * 源数据模块ID
     * @param fdModelId
     */
    void setFdModelId(String fdModelId);
    //---源数据模块ID---end

}
