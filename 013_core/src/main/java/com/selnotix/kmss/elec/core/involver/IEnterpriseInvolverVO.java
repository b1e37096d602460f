/*
 * View-object counterpart of IEnterpriseInvolver. Because it extends IInvolverVO, implementations
 * also carry attachments and ICommonVO data, and P is bounded by IPersonalInvolverVO.
 * DefaultEnterpriseInvolver implements it with P narrowed to DefaultPersonalInvolver. The
 * redeclared name and identification methods add no behaviour.
 */
package com.selnotix.kmss.elec.core.involver;

import java.util.List;

/**
 * @Description 企业信息
 */
public interface IEnterpriseInvolverVO<P extends IPersonalInvolverVO> extends IInvolverVO {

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
