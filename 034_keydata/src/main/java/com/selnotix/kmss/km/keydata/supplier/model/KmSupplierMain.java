package com.selnotix.kmss.km.keydata.supplier.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataBase;
import com.selnotix.kmss.km.keydata.supplier.forms.KmSupplierMainForm;

import java.util.Date;

/**
 * Supplier record that adds company, contact and bank-account details to the shared keydata base.
 * The registered capital is kept as a String, so it is stored as entered, not as a number.
 */
public class KmSupplierMain extends KmKeydataBase {

    /**
     * 法定代表人
     */
	protected String fdLegal;
    /**
     * 成立日期
     */
	protected Date fdEstablishedDate;
    /**
     * 注册资本（元）
     */
	protected String fdRegMoney;
    /**
     * 地址
     */
	protected String fdAddress;
    /**
     * 邮编
     */
	protected String fdPost;
    /**
     * 网址
     */
	protected String fdUrl;
    /**
     * 联系人
     */
	protected String fdContactPerson;
    /**
     * 电话
     */
	protected String fdPhone;
    /**
     * 邮箱
     */
	protected String fdEmail;
    /**
     * 传真
     */
	protected String fdFax;
    /**
     * 备注
     */
	protected String fdSummary;
	
    /**
     * 账户名称
     */
	protected String fdAccountName;
    /**
     * 账户银行
     */
	protected String fdAccountBank;
    /**
     * 账户账号
     */
	protected String fdAccountNo;
	
	
    /**
     * @return the fdLegal
     */
    public String getFdLegal() {
        return fdLegal;
    }

    /**
     * @param fdLegal the fdLegal to set
     */
    public void setFdLegal(String fdLegal) {
        this.fdLegal = fdLegal;
    }

    /**
     * @return the fdEstablishedDate
     */
    public Date getFdEstablishedDate() {
        return fdEstablishedDate;
    }

    /**
     * @param fdEstablishedDate the fdEstablishedDate to set
     */
    public void setFdEstablishedDate(Date fdEstablishedDate) {
        this.fdEstablishedDate = fdEstablishedDate;
    }

    /**
     * @return the fdRegMoney
     */
    public String getFdRegMoney() {
        return fdRegMoney;
    }

    /**
     * @param fdRegMoney the fdRegMoney to set
     */
    public void setFdRegMoney(String fdRegMoney) {
        this.fdRegMoney = fdRegMoney;
    }

    /**
     * @return the fdAddress
     */
    public String getFdAddress() {
        return fdAddress;
    }

    /**
     * @param fdAddress the fdAddress to set
     */
    public void setFdAddress(String fdAddress) {
        this.fdAddress = fdAddress;
    }

    /**
     * @return the fdPost
     */
    public String getFdPost() {
        return fdPost;
    }

    /**
     * @param fdPost the fdPost to set
     */
    public void setFdPost(String fdPost) {
        this.fdPost = fdPost;
    }

    /**
     * @return the fdUrl
     */
    public String getFdUrl() {
        return fdUrl;
    }

    /**
     * @param fdUrl the fdUrl to set
     */
    public void setFdUrl(String fdUrl) {
        this.fdUrl = fdUrl;
    }

    /**
     * @return the fdContactPerson
     */
    public String getFdContactPerson() {
        return fdContactPerson;
    }

    /**
     * @param fdContactPerson the fdContactPerson to set
     */
    public void setFdContactPerson(String fdContactPerson) {
        this.fdContactPerson = fdContactPerson;
    }

    /**
     * @return the fdPhone
     */
    public String getFdPhone() {
        return fdPhone;
    }

    /**
     * @param fdPhone the fdPhone to set
     */
    public void setFdPhone(String fdPhone) {
        this.fdPhone = fdPhone;
    }

    /**
     * @return the fdEmail
     */
    public String getFdEmail() {
        return fdEmail;
    }

    /**
     * @param fdEmail the fdEmail to set
     */
    public void setFdEmail(String fdEmail) {
        this.fdEmail = fdEmail;
    }

    /**
     * @return the fdFax
     */
    public String getFdFax() {
        return fdFax;
    }

    /**
     * @param fdFax the fdFax to set
     */
    public void setFdFax(String fdFax) {
        this.fdFax = fdFax;
    }

    /**
     * @return the fdSummary
     */
    public String getFdSummary() {
        return fdSummary;
    }

    /**
     * @param fdSummary the fdSummary to set
     */
    public void setFdSummary(String fdSummary) {
        this.fdSummary = fdSummary;
    }

    /**
     * @return the fdAccountName
     */
    public String getFdAccountName() {
        return fdAccountName;
    }

    /**
     * @param fdAccountName the fdAccountName to set
     */
    public void setFdAccountName(String fdAccountName) {
        this.fdAccountName = fdAccountName;
    }

    /**
     * @return the fdAccountBank
     */
    public String getFdAccountBank() {
        return fdAccountBank;
    }

    /**
     * @param fdAccountBank the fdAccountBank to set
     */
    public void setFdAccountBank(String fdAccountBank) {
        this.fdAccountBank = fdAccountBank;
    }

    /**
     * @return the fdAccountNo
     */
    public String getFdAccountNo() {
        return fdAccountNo;
    }

    /**
     * @param fdAccountNo the fdAccountNo to set
     */
    public void setFdAccountNo(String fdAccountNo) {
        this.fdAccountNo = fdAccountNo;
    }

    @Override
	public Class getFormClass() {
		// Form class this model converts to and from. It must match the form that uses the mapped
		// names below.
		return KmSupplierMainForm.class;
	}
	/**
	 * Static, so one map is shared by every instance. It is built on the first call and reused
	 * after that.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Maps model property paths to form field names. For example, "kmSupplierCategory.fdName"
	 * feeds the form field "fdSupplierCategoryName".
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// The parent entries are copied first, so the four put calls below replace any parent
			// entry that has the same key.
			map.putAll(super.getToFormPropertyMap());
			map.put("docCreator.fdId", "docCreatorId");
			map.put("docCreator.fdName", "docCreatorName");
			// These paths depend on the category association below being named kmSupplierCategory.
			map.put("kmSupplierCategory.fdId", "fdSupplierCategoryId");
			map.put("kmSupplierCategory.fdName", "fdSupplierCategoryName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
	
	
    /**
     * 所属分类
     */
	protected KmSupplierCategory kmSupplierCategory;

    /**
     * @return the kmSupplierCategory
     */
    public KmSupplierCategory getKmSupplierCategory() {
        return kmSupplierCategory;
    }

    /**
     * @param kmSupplierCategory the kmSupplierCategory to set
     */
    public void setKmSupplierCategory(KmSupplierCategory kmSupplierCategory) {
        // The provider finds a category's suppliers through the path
        // kmSupplierMain.kmSupplierCategory.fdId, so this association drives the tree.
        this.kmSupplierCategory = kmSupplierCategory;
    }
}
