/*
 * Mutable base holder for the party data shared by persons and enterprises: the third-party key,
 * name, identification, contact, address and bank details, on top of whatever DefaultCommon
 * supplies. Every accessor reads or writes its own field with no validation or conversion, so a
 * getter returns null until its setter has run. NON_NULL keeps those null fields out of serialized
 * JSON. DefaultPersonalInvolver and DefaultEnterpriseInvolver extend this class.
 */
package com.selnotix.kmss.elec.core.involver;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.selnotix.kmss.elec.core.DefaultCommon;

/**
 * @Description 默认情况signer信息
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DefaultInvolver extends DefaultCommon implements IInvolverVO {

    /**
     * Fixed serialization version; if instances go through Java serialization, changing this
     * number makes earlier streams unreadable.
     */
    private static final long serialVersionUID = 9483293189235235L;

    /**
     * 三方系统自身主键
     */
    private String thirdNum;

    /**
     *  姓名
     */
    private String fdName;

    /**
     *  证件类型
     */
    private String fdIdentificationType;

    /**
     *  证件号
     */
    private String fdIdentificationNo;

    /**
     * 手机号
     */
    private String fdPhone;

    /**
     * 邮箱
     */
    private String fdEmail;

    /**
     * 地址
     */
    private String fdPostAddress;

    /**
     *  开户行
     */
    private String fdBank;

    /**
     *  银行卡号
     */
    private String fdBankCardNo;

    @Override
    public String getFdName() {
        return fdName;
    }

    @Override
    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    /**
     * The identification type and number are stored independently and never checked against each
     * other here. IInvolver's requirement that the type be set for identity cards is left to
     * callers.
     */
    @Override
    public String getFdIdentificationType() {
        return fdIdentificationType;
    }

    @Override
    public void setFdIdentificationType(String fdIdentificationType) {
        this.fdIdentificationType = fdIdentificationType;
    }

    @Override
    public String getFdIdentificationNo() {
        return fdIdentificationNo;
    }

    @Override
    public void setFdIdentificationNo(String fdIdentificationNo) {
        this.fdIdentificationNo = fdIdentificationNo;
    }

    @Override
    public String getFdPhone() {
        return fdPhone;
    }

    @Override
    public void setFdPhone(String fdPhone) {
        this.fdPhone = fdPhone;
    }

    @Override
    public String getFdEmail() {
        return fdEmail;
    }

    @Override
    public void setFdEmail(String fdEmail) {
        this.fdEmail = fdEmail;
    }

    @Override
    public String getFdPostAddress() {
        return fdPostAddress;
    }

    @Override
    public void setFdPostAddress(String fdPostAddress) {
        this.fdPostAddress = fdPostAddress;
    }

    /**
     * Returns the external system's key exactly as set; nothing here generates it or checks it for
     * uniqueness.
     */
    @Override
    public String getThirdNum() {
        return thirdNum;
    }

    @Override
    public void setThirdNum(String thirdNum) {
        this.thirdNum = thirdNum;
    }

    @Override
    public String getFdBank() {
        return fdBank;
    }

    @Override
    public void setFdBank(String fdBank) {
        this.fdBank = fdBank;
    }

    @Override
    public String getFdBankCardNo() {
        return fdBankCardNo;
    }

    /**
     * Stores the card number as given, with no format or length check.
     */
    @Override
    public void setFdBankCardNo(String fdBankCardNo) {
        this.fdBankCardNo = fdBankCardNo;
    }
}
