/*
 * Extends the shared authentication record with a person's identification type and number, phone,
 * remark, bank card number and an int element type. These fields repeat names from
 * DefaultEnterpriseAuthentication but are declared separately here, so the two classes share only
 * what DefaultAuthentication holds. Accessors are plain get and set.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DefaultPersonAuthentication extends DefaultAuthentication implements IPersonAuthenticationVO {

    /**
     * Same value as DefaultEnterpriseAuthentication's; as distinct classes they are not confused
     * in serialization.
     */
    private static final long serialVersionUID = 52738423948324L;

    private String fdIdentificationType;

    private String fdIdentificationNo;

    private String fdPhone;

    private String fdRemark;

    private String fdBankCardNo;
    
    /**
     * Primitive int: defaults to 0 and is always serialized, since NON_NULL drops only null
     * values.
     */
    private int elementType;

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
    public String getFdRemark() {
        return fdRemark;
    }

    @Override
    public void setFdRemark(String fdRemark) {
        this.fdRemark = fdRemark;
    }

    @Override
    public String getFdBankCardNo() {
        return fdBankCardNo;
    }
    
    @Override
    public void setFdBankCardNo(String fdBankCardNo) {
        this.fdBankCardNo = fdBankCardNo;
    }
    
	@Override
	public int getElementType() {
		return elementType;
	}

	@Override
	public void setElementType(int elementType) {
		this.elementType = elementType;
	}

}
