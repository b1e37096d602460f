/*
 * Describes the party behind a seal request through four organization views, each with a getter
 * and setter: an enterprise person, an enterprise organization, an external person and an external
 * organization. The interface places no limit on how many of them may be set at once.
 */
package com.selnotix.kmss.elec.core.seal.vo;

import com.selnotix.kmss.elec.core.ICommonVO;
import com.selnotix.kmss.elec.core.organization.vo.IEnterOrgOrganizationVO;
import com.selnotix.kmss.elec.core.organization.vo.IEnterPersonOrganizationVO;
import com.selnotix.kmss.elec.core.organization.vo.IExternalOrgOrganizationVO;
import com.selnotix.kmss.elec.core.organization.vo.IExternalPersonOrganizationVO;

/**
 * @description: 印章参数接口
 */
public interface IElecSealParamVO extends ICommonVO {

    /**
     * 企业个人
     */
    public IEnterPersonOrganizationVO getEnterPerson();

    public void setEnterPerson(IEnterPersonOrganizationVO enterPerson);

    /**
     * 企业组织
     */
    public IEnterOrgOrganizationVO getEnterOrg();

    public void setEnterOrg(IEnterOrgOrganizationVO enterOrg);

    /**
     * 第三方个人
     */
    public IExternalPersonOrganizationVO getExternalPerson();

    public void setExternalPerson(IExternalPersonOrganizationVO externalPerson);

    /**
     * 第三方组织
     */
    public IExternalOrgOrganizationVO getExternalOrg();

    public void setExternalOrg(IExternalOrgOrganizationVO externalOrg);
}
