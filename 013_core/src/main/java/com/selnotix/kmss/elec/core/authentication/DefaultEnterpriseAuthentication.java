/*
 * Extends the shared authentication record with the data of an enterprise authentication: the
 * organization's identification, contact numbers, legal person, authorizer and bank account, plus
 * sub-statuses for bank payment and authorization. Every accessor is a plain get or set with no
 * checks. Most fields start null and are left out of JSON until set, but four are written from the
 * start: elementType, a primitive int that defaults to 0, and enableBankAuth, paymentAuthStatus
 * and authorizeAuthStatus, which start with non-null defaults. A fresh instance therefore reports
 * bank authentication off, payment unauthenticated and authorization unauthorized.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DefaultEnterpriseAuthentication extends DefaultAuthentication implements IEnterpriseAuthenticationVO {

    /**
     * Same numeric value as DefaultPersonAuthentication's; the two are distinct classes, so
     * serialization keeps them apart.
     */
    private static final long serialVersionUID = 52738423948324L;

    /**
     * Identification of the applicant itself; the organization's own identification type and
     * number are the separate pair fdOrgIdentificationType and fdOrgIdentificationNo, and setting
     * one pair leaves the other untouched.
     */
    private String fdIdentificationType;

    private String fdIdentificationNo;

	/**
	 * Separate from fdTelephone below; each has its own accessor and neither fills the other.
	 */
	private String fdPhone;

    private String fdRemark;

    private String fdBankCardNo;
    
    private String fdOrgType;
    
    private String fdCreditCode;
    
    private String fdLegalPerson;
    
    /**
     * The authorizer has its own identification type, number and phone below, apart from the
     * enterprise-level identification and phone fields.
     */
    private String fdAuthorizer;
	
	private String fdAuthorizerIdentificationType;

	private String fdAuthorizerIdentificationNo;
	
	private String fdAuthorizerPhone;
	
    private String fdTelephone;
    
    /**
     * Bank account details are kept as independent strings; nothing ties fdBankId, fdBank or
     * fdBankBranchName together.
     */
    private String fdBankAccountName;
    
    private String fdBank;
    
    private String fdBankBranchName;
    
    private String fdBankProvince;
    
    private String fdBankCity;
    
    private String fdBankId;
    
    private String fdOrgIdentificationType;
    
    private String fdOrgIdentificationNo;
    
    /**
     * Primitive int, so an unset value reads as 0 and is still serialized, since NON_NULL omits
     * only nulls.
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
    
    /**
     * The getters for the organization, legal person, authorizer and bank fields come first and
     * their setters follow further down; each pair reads and writes the same field.
     */
    @Override
    public String getFdOrgType() {
        return fdOrgType;
    }
    
    @Override
    public String getFdCreditCode() {
        return fdCreditCode;
    }
    
    @Override
    public String getFdLegalPerson() {
        return fdLegalPerson;
    }
    
    @Override
    public String getFdAuthorizer() {
        return fdAuthorizer;
    }
    
    @Override
	public String getFdAuthorizerIdentificationType() {
		return fdAuthorizerIdentificationType;
	}

    @Override
	public String getFdAuthorizerIdentificationNo() {
		return fdAuthorizerIdentificationNo;
	}
    
    @Override
    public String getFdAuthorizerPhone() {
		return fdAuthorizerPhone;
	}
	
	@Override
    public String getFdTelephone() {
        return fdTelephone;
    }
    
    @Override
    public String getFdBankAccountName() {
        return fdBankAccountName;
    }
    
    @Override
    public String getFdBank() {
        return fdBank;
    }
    
    @Override
    public String getFdBankBranchName() {
        return fdBankBranchName;
    }
    
    @Override
    public String getFdBankProvince() {
        return fdBankProvince;
    }
    
    @Override
    public String getFdBankCity() {
        return fdBankCity;
    }
    
    @Override
    public String getFdBankId() {
        return fdBankId;
    }
    
    @Override
    public String getFdOrgIdentificationType() {
        return fdOrgIdentificationType;
    }
    
    @Override
    public String getFdOrgIdentificationNo() {
        return fdOrgIdentificationNo;
    }
    
    @Override
    public void setFdOrgType(String fdOrgType) {
        this.fdOrgType = fdOrgType;
    }

    @Override
    public void setFdCreditCode(String fdCreditCode) {
        this.fdCreditCode = fdCreditCode;
    }

    @Override
    public void setFdLegalPerson(String fdLegalPerson) {
        this.fdLegalPerson = fdLegalPerson;
    }

    @Override
    public void setFdAuthorizer(String fdAuthorizer) {
        this.fdAuthorizer = fdAuthorizer;
    }

    @Override
	public void setFdAuthorizerIdentificationType(
			String fdAuthorizerIdentificationType) {
		this.fdAuthorizerIdentificationType = fdAuthorizerIdentificationType;
	}

    @Override
	public void setFdAuthorizerIdentificationNo(
			String fdAuthorizerIdentificationNo) {
		this.fdAuthorizerIdentificationNo = fdAuthorizerIdentificationNo;
	}

	@Override
	public void setFdAuthorizerPhone(String fdAuthorizerPhone) {
		this.fdAuthorizerPhone = fdAuthorizerPhone;
	}

	@Override
    public void setFdTelephone(String fdTelephone) {
        this.fdTelephone = fdTelephone;
    }

    @Override
    public void setFdBankAccountName(String fdBankAccountName) {
        this.fdBankAccountName = fdBankAccountName;
    }

    @Override
    public void setFdBank(String fdBank) {
        this.fdBank = fdBank;
    }

    @Override
    public void setFdBankBranchName(String fdBankBranchName) {
        this.fdBankBranchName = fdBankBranchName;
    }

    @Override
    public void setFdBankProvince(String fdBankProvince) {
        this.fdBankProvince = fdBankProvince;
    }

    @Override
    public void setFdBankCity(String fdBankCity) {
        this.fdBankCity = fdBankCity;
    }

    @Override
    public void setFdBankId(String fdBankId) {
        this.fdBankId = fdBankId;
    }

    @Override
    public void setFdOrgIdentificationType(String fdOrgIdentificationType) {
        this.fdOrgIdentificationType = fdOrgIdentificationType;
    }

    @Override
    public void setFdOrgIdentificationNo(String fdOrgIdentificationNo) {
        this.fdOrgIdentificationNo = fdOrgIdentificationNo;
    }

    @Override
	public void setElementType(int elementType) {
		this.elementType = elementType;
	}
    
	@Override
	public int getElementType() {
		return elementType;
	}

	/**
	 * Held as the string "false" rather than a boolean, so readers must compare text; the setter
	 * accepts any other string as well.
	 */
	private String enableBankAuth = "false";
	@Override
	public String getEnableBankAuth() {
		return enableBankAuth;
	}

	@Override
	public void setEnableBankAuth(String enableBankAuth) {
		this.enableBankAuth = enableBankAuth;
	}
	
	/**
	 * Initialized to PaymentAuthStatusEnum.UNAUTH's code when the object is constructed, so JSON
	 * without this property binds with that code instead of null; setting null later makes it
	 * omitted from output.
	 */
	private String paymentAuthStatus = PaymentAuthStatusEnum.UNAUTH.getCode();

    @Override
	public void setPaymentAuthStatus(String paymentAuthStatus) {
		this.paymentAuthStatus = paymentAuthStatus;
	}

	@Override
	public String getPaymentAuthStatus() {
		return paymentAuthStatus;
	}
	
	/**
	 * Starts as AuthorizeAuthStatusEnum.UNAUTH's code, "20"; the setter accepts any string,
	 * including codes of other enums.
	 */
	private String authorizeAuthStatus = AuthorizeAuthStatusEnum.UNAUTH.getCode();

	/**
	 * Authentication type and bank number for the legal person and the authorizer; these four have
	 * no default and stay null until set.
	 */
	private String fdLegalPersonAuthType;

	private String fdAuthorizerAuthType;

	private String fdAuthorizerBankNo;

	private String fdLegalPersonBankNo;

	@Override
	public void setAuthorizeAuthStatus(String authorizeAuthStatus) {
		this.authorizeAuthStatus = authorizeAuthStatus;
	}
	
	@Override
	public String getAuthorizeAuthStatus() {
		return authorizeAuthStatus;
	}

	@Override
	public String getFdLegalPersonAuthType() {
		return fdLegalPersonAuthType;
	}

	@Override
	public void setFdLegalPersonAuthType(String fdLegalPersonAuthType) {
		this.fdLegalPersonAuthType = fdLegalPersonAuthType;
	}

	@Override
	public String getFdAuthorizerAuthType() {
		return fdAuthorizerAuthType;
	}

	@Override
	public void setFdAuthorizerAuthType(String fdAuthorizerAuthType) {
		this.fdAuthorizerAuthType = fdAuthorizerAuthType;
	}

	@Override
	public String getFdAuthorizerBankNo() {
		return fdAuthorizerBankNo;
	}

	@Override
	public void setFdAuthorizerBankNo(String fdAuthorizerBankNo) {
		this.fdAuthorizerBankNo = fdAuthorizerBankNo;
	}
	
	@Override
	  public String getFdLegalPersonBankNo() {
		return fdLegalPersonBankNo;
	}
	
	@Override
	public void setFdLegalPersonBankNo(String fdLegalPersonBankNo) {
		this.fdLegalPersonBankNo= fdLegalPersonBankNo;
	}
	
}
