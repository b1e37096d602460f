/*
 * Holds the pool of organization elements to draw from and a count, which OrgRule reads as how
 * many to pick per pool entry, with zero meaning expand instead.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.rule;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

public abstract class AbstractOrgRule {

    protected int num;

    protected List<SysOrgElement> orgPool;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<SysOrgElement> getOrgPool() {
        return orgPool;
    }

    public void setOrgPool(List<SysOrgElement> orgPool) {
        this.orgPool = orgPool;
    }

}
