/*
 * Declares the organization operations a service offers: creating internal persons (singly or in a
 * batch) and internal orgs, updating both, creating and looking up external persons and orgs, and
 * binding external persons to an external org. Each operation takes VOs from the organization vo
 * package and reports its outcome through an ICommonResp, and any of them may throw.
 */
package com.selnotix.kmss.elec.core.organization.service;

import com.selnotix.kmss.elec.core.ICommonResp;
import com.selnotix.kmss.elec.core.organization.vo.IEnterOrgOrganizationVO;
import com.selnotix.kmss.elec.core.organization.vo.IEnterPersonOrganizationVO;
import com.selnotix.kmss.elec.core.organization.vo.IExternalOrgOrganizationVO;
import com.selnotix.kmss.elec.core.organization.vo.IExternalPersonOrganizationVO;

import java.util.List;

public interface IOrganizationService {

    ICommonResp createEnterPerson(IEnterPersonOrganizationVO personVO) throws Exception;

    ICommonResp batchCreateEnterPerson(List<IEnterPersonOrganizationVO> personVOList) throws Exception;

    ICommonResp createEnterOrg(IEnterOrgOrganizationVO org) throws Exception;

    ICommonResp createExternalPerson(IExternalPersonOrganizationVO person) throws Exception;

    ICommonResp createExternalOrg(IExternalOrgOrganizationVO org) throws Exception;

    ICommonResp updateEnterPerson(IEnterPersonOrganizationVO person) throws Exception;

    ICommonResp updateEnterOrg(IEnterOrgOrganizationVO org) throws Exception;

    /**
     * The query input is a VO of the kind being fetched, and the implementation decides which of
     * its fields are matched.
     */
    ICommonResp getExternalPersons(IExternalPersonOrganizationVO person) throws Exception;

    ICommonResp getExternalOrganizations(IExternalOrgOrganizationVO org) throws Exception;

    ICommonResp bindExternalPersons2Org(IExternalOrgOrganizationVO org, List<IExternalPersonOrganizationVO> personList) throws Exception;

    ICommonResp bindExternalPersons2Org(IExternalOrgOrganizationVO org, IExternalPersonOrganizationVO person) throws Exception;



}
