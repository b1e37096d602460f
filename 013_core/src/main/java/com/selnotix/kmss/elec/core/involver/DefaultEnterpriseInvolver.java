/*
 * Jackson-serializable enterprise party that inherits the common party fields from DefaultInvolver
 * and adds three slots of the personal type P: the principal, the legal person and a list of
 * contacts. Each accessor only reads or writes its field, and NON_NULL leaves any unset slot out
 * of JSON output.
 */
package com.selnotix.kmss.elec.core.involver;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * @Description 默认企业信息
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DefaultEnterpriseInvolver<P extends DefaultPersonalInvolver> extends DefaultInvolver implements IEnterpriseInvolverVO<P> {

    private static final long serialVersionUID = 239873847832575L;


    /**
     * 经办人
     */
    private P fdPrincipal;

    /**
     *  法定代表人
     */
    private P fdLegalPerson;

    /**
     *  联系人
     */
    private List<P> fdContacts;


    @Override
    public P getFdPrincipal() {
        return fdPrincipal;
    }

    @Override
    public void setFdPrincipal(P fdPrincipal) {
        this.fdPrincipal = fdPrincipal;
    }

    @Override
    public P getFdLegalPerson() {
        return fdLegalPerson;
    }

    @Override
    public void setFdLegalPerson(P fdLegalPerson) {
        this.fdLegalPerson = fdLegalPerson;
    }

    @Override
    public List<P> getFdContacts() {
        return fdContacts;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show
     * through getFdContacts.
     */
    @Override
    public void setFdContacts(List<P> fdContacts) {
        this.fdContacts = fdContacts;
    }
}
