/*
 * Personal view-object type that adds nothing to IInvolverVO. It bounds P in IEnterpriseInvolverVO
 * and is the argument type of IInvolverService's personal methods.
 */
package com.selnotix.kmss.elec.core.involver;

/**
 * @Description 个人信息
 */
public interface IPersonalInvolverVO extends IInvolverVO {

    /**
     * 证件类型
     * 证件类型为身份证时必传
     */
    @Override
    String getFdIdentificationType();

    @Override
    void setFdIdentificationType(String fdIdentificationType);

    /**
     * 证件号
     * signer证件号码
     */
    @Override
    String getFdIdentificationNo();

    @Override
    void setFdIdentificationNo(String fdIdentificationNo);
}
