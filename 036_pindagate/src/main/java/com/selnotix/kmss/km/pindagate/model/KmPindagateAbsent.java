/*
 * An authorization-aware model that links a person id to a questionnaire id through two plain
 * string fields. It has no subject of its own.
 */
package com.selnotix.kmss.km.pindagate.model;

import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;

public class KmPindagateAbsent extends BaseAuthModel {

    /**
     * Returns this model class itself rather than a separate form class.
     */
    @SuppressWarnings("rawtypes")
    public Class getFormClass() {
        return KmPindagateAbsent.class;
    }

    private static final long serialVersionUID = -5770605136244756245L;

    String orgPersonId;
    String pindagateId;

    public String getOrgPersonId() {
        return orgPersonId;
    }

    public void setOrgPersonId(String orgPersonId) {
        this.orgPersonId = orgPersonId;
    }

    public String getPindagateId() {
        return pindagateId;
    }

    public void setPindagateId(String pindagateId) {
        this.pindagateId = pindagateId;
    }

    /**
     * Always null, because this record has no title.
     */
    public String getDocSubject() {
        return null;
    }

}
