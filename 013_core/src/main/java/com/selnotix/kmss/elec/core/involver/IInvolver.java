/*
 * Accessor contract for a signing party, shared by persons and enterprises. Every property is a
 * getter paired with a void setter, so implementations are mutable holders. Nothing here enforces
 * a required field. The identification type is documented as mandatory only for identity cards,
 * and enforcing that is left to implementations or callers.
 */
package com.selnotix.kmss.elec.core.involver;

/**
 * @Description 用户相关信息，只用来传和取
 */
public interface IInvolver {

    /**
     * 三方系统自身主键
     */
    String getThirdNum();

    void setThirdNum(String thirdNum);

    /**
     * 名称
     */
    String getFdName();

    void setFdName(String fdName);

    /**
     * 证件类型,证件类型为身份证时必传
     */
    String getFdIdentificationType();

    void setFdIdentificationType(String fdIdentificationType);

    /**
     * signer证件号码
     */
    String getFdIdentificationNo();

    void setFdIdentificationNo(String fdIdentificationNo);

    /**
     *  手机号
     */
    String getFdPhone();

    void setFdPhone(String fdPhone);

    /**
     *  邮箱
     */
    String getFdEmail();

    void setFdEmail(String fdEmail);

    /**
     *  地址
     */
    String getFdPostAddress();

    void setFdPostAddress(String fdPostAddress);

    /**
     *  开户行
     */
    String getFdBank();

    void setFdBank(String fdBank);

    /**
     *  银行卡号
     */
    String getFdBankCardNo();

    void setFdBankCardNo(String fdBankCardNo);
}
