/*
 * Gives every IOrganizationService operation a default body that throws
 * UnsupportedOperationException. A concrete service extends this class and overrides only the
 * create, update, query and bind operations it actually backs. Any method left alone fails when
 * called, whatever its arguments, instead of returning an ICommonResp. The exception is unchecked,
 * so it reaches callers even though each signature also declares Exception.
 */
package com.selnotix.kmss.elec.core.organization.service;

import com.selnotix.kmss.elec.core.ICommonResp;
import com.selnotix.kmss.elec.core.organization.vo.IEnterOrgOrganizationVO;
import com.selnotix.kmss.elec.core.organization.vo.IEnterPersonOrganizationVO;
import com.selnotix.kmss.elec.core.organization.vo.IExternalOrgOrganizationVO;
import com.selnotix.kmss.elec.core.organization.vo.IExternalPersonOrganizationVO;

import java.util.List;

public abstract class AbstractOrganizationService implements IOrganizationService {
    @Override
    public ICommonResp createEnterPerson(IEnterPersonOrganizationVO personVO) throws Exception {
        // Thrown before the argument is looked at, so a null personVO gets the same exception as a
        // filled one.
        throw new UnsupportedOperationException();
    }

    @Override
    public ICommonResp batchCreateEnterPerson(List<IEnterPersonOrganizationVO> personVOList) throws Exception {
        // The batch form needs its own override: this default does not loop over the list and call
        // createEnterPerson, so overriding the single-person method alone leaves this one failing.
        throw new UnsupportedOperationException();
    }

    @Override
    public ICommonResp createEnterOrg(IEnterOrgOrganizationVO org) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICommonResp createExternalPerson(IExternalPersonOrganizationVO person) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICommonResp createExternalOrg(IExternalOrgOrganizationVO org) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICommonResp updateEnterPerson(IEnterPersonOrganizationVO person) throws Exception {
        throw new UnsupportedOperationException();

    }

    @Override
    public ICommonResp updateEnterOrg(IEnterOrgOrganizationVO org) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICommonResp getExternalPersons(IExternalPersonOrganizationVO person) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICommonResp getExternalOrganizations(IExternalOrgOrganizationVO org) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICommonResp bindExternalPersons2Org(IExternalOrgOrganizationVO org, List<IExternalPersonOrganizationVO> personList) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Two overloads share this name, one for a list and one for a single person, and neither
     * default calls the other, so a service must override each form it supports.
     */
    @Override
    public ICommonResp bindExternalPersons2Org(IExternalOrgOrganizationVO org, IExternalPersonOrganizationVO person) throws Exception {
        throw new UnsupportedOperationException();
    }
}
