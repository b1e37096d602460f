/*
 * Enterprise party contract without the view-object extras. It redeclares IInvolver's name and
 * identification accessors only to give them enterprise wording. It adds a legal person, a
 * principal and contacts typed by P, so callers get the concrete personal type back without casts.
 */
package com.selnotix.kmss.elec.core.involver;

import java.util.List;

/**
 * @Description 企业信息
 */
public interface IEnterpriseInvolver<P extends IPersonalInvolver> extends IInvolver {

    /**
     *  名称
     */
    @Override
    String getFdName();

    @Override
    void setFdName(String fdName);

    /**
     *  证件类型
     */
    @Override
    String getFdIdentificationType();

    @Override
    void setFdIdentificationType(String fdIdentificationType);

    /**
     *  证件号
     */
    @Override
    String getFdIdentificationNo();

    @Override
    void setFdIdentificationNo(String fdIdentificationNo);

    /**
     *  法定代表人
     */
    P getFdLegalPerson();

    void setFdLegalPerson(P fdLegalPerson);

    /**
     * 经办人
     */
    P getFdPrincipal();

    void setFdPrincipal(P fdPrincipal);

    /**
     *  联系人
     */
    List<P> getFdContacts();

    void setFdContacts(List<P> fdContacts);

}
