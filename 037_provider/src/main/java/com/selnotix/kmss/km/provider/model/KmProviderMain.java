/*
 * Holds one provider record. It carries business attributes such as name, code, legal
 * representative, bank account and contact details, plus a category and its last alteror. Reader
 * and editor permissions come from ExtendAuthModel, and attachments come through IAttachment. Most
 * members are plain bean properties. The logic sits in four places: the reader flag is derived on
 * demand, the reader-field recalculation adds explicit readers after the parent's step, a static
 * model-to-form property map is shared by all instances, and a per-record attachment form map is
 * kept. The key-data sync adapter reads many of these getters and maps some of them to differently
 * named fields.
 */
package com.selnotix.kmss.km.provider.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.provider.forms.KmProviderMainForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;
import java.util.List;

public class KmProviderMain extends ExtendAuthModel implements IAttachment {

	/**
	 * 名称
	 */
	protected String fdName;

	public String getFdName() {
		return this.fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 创建时
	 */
	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return this.docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 最后修改时
	 */
	protected Date docAlterTime;

	public Date getDocAlterTime() {
		return this.docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * 编码
	 */
	protected String fdCode;

	public String getFdCode() {
		return this.fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	/**
	 * 标识
	 */
	protected String fdBiao;

	public String getFdBiao() {
		return this.fdBiao;
	}

	public void setFdBiao(String fdBiao) {
		this.fdBiao = fdBiao;
	}

	/**
	 * 法人代表
	 */
	protected String fdLegal;

	public String getFdLegal() {
		return this.fdLegal;
	}

	public void setFdLegal(String fdLegal) {
		this.fdLegal = fdLegal;
	}

	/**
	 * 成立日期
	 */
	protected Date fdCreateDate;

	/**
	 * This is the founding date, not the record's creation time; the sync adapter exports it as
	 * the established date.
	 */
	public Date getFdCreateDate() {
		return this.fdCreateDate;
	}

	public void setFdCreateDate(Date fdCreateDate) {
		this.fdCreateDate = fdCreateDate;
	}

	/**
	 * 注册资金
	 */
	protected String fdRegMoney;

	public String getFdRegMoney() {
		return this.fdRegMoney;
	}

	public void setFdRegMoney(String fdRegMoney) {
		this.fdRegMoney = fdRegMoney;
	}

	/**
	 * 人数规模
	 */
	protected String fdPersonNum;

	public String getFdPersonNum() {
		return this.fdPersonNum;
	}

	public void setFdPersonNum(String fdPersonNum) {
		this.fdPersonNum = fdPersonNum;
	}

	/**
	 * 国家地区
	 */
	protected String fdCountry;

	public String getFdCountry() {
		return this.fdCountry;
	}

	public void setFdCountry(String fdCountry) {
		this.fdCountry = fdCountry;
	}

	/**
	 * 城市
	 */
	protected String fdCity;

	public String getFdCity() {
		return this.fdCity;
	}

	public void setFdCity(String fdCity) {
		this.fdCity = fdCity;
	}

	/**
	 * 地址
	 */
	protected String fdAddress;

	public String getFdAddress() {
		return this.fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	/**
	 * 邮政编码
	 */
	protected String fdPost;

	public String getFdPost() {
		return this.fdPost;
	}

	public void setFdPost(String fdPost) {
		this.fdPost = fdPost;
	}

	/**
	 * 网址
	 */
	protected String fdWwwAddress;

	/**
	 * The sync adapter exports this as the supplier URL.
	 */
	public String getFdWwwAddress() {
		return this.fdWwwAddress;
	}

	public void setFdWwwAddress(String fdWwwAddress) {
		this.fdWwwAddress = fdWwwAddress;
	}

	/**
	 * 联系人
	 */
	protected String fdContactPerson;

	public String getFdContactPerson() {
		return this.fdContactPerson;
	}

	public void setFdContactPerson(String fdContactPerson) {
		this.fdContactPerson = fdContactPerson;
	}

	/**
	 * 电话
	 */
	protected String fdPhoneNo;

	/**
	 * The sync adapter exports this as the supplier phone.
	 */
	public String getFdPhoneNo() {
		return this.fdPhoneNo;
	}

	public void setFdPhoneNo(String fdPhoneNo) {
		this.fdPhoneNo = fdPhoneNo;
	}

	/**
	 * 电子邮箱
	 */
	protected String fdEmail;

	public String getFdEmail() {
		return this.fdEmail;
	}

	public void setFdEmail(String fdEmail) {
		this.fdEmail = fdEmail;
	}

	/**
	 * 传真
	 */
	protected String fdFax;

	public String getFdFax() {
		return this.fdFax;
	}

	public void setFdFax(String fdFax) {
		this.fdFax = fdFax;
	}

	/**
	 * 描述
	 */
	protected String fdSummary;

	public String getFdSummary() {
		return this.fdSummary;
	}

	public void setFdSummary(String fdSummary) {
		this.fdSummary = fdSummary;
	}

	/**
	 * 开户名称
	 */
	protected String fdAccountName;

	public String getFdAccountName() {
		return this.fdAccountName;
	}

	public void setFdAccountName(String fdAccountName) {
		this.fdAccountName = fdAccountName;
	}

	/**
	 * 纳税人识别编码
	 */
	protected String fdTaxationNo;

	public String getFdTaxationNo() {
		return this.fdTaxationNo;
	}

	public void setFdTaxationNo(String fdTaxationNo) {
		this.fdTaxationNo = fdTaxationNo;
	}

	/**
	 * 开户银行
	 */
	protected String fdAccountBank;

	public String getFdAccountBank() {
		return this.fdAccountBank;
	}

	public void setFdAccountBank(String fdAccountBank) {
		this.fdAccountBank = fdAccountBank;
	}

	/**
	 * 开户网点
	 */
	protected String fdAccountPoint;

	public String getFdAccountPoint() {
		return this.fdAccountPoint;
	}

	public void setFdAccountPoint(String fdAccountPoint) {
		this.fdAccountPoint = fdAccountPoint;
	}

	/**
	 * 银行账号
	 */
	protected String fdAccountNo;

	public String getFdAccountNo() {
		return this.fdAccountNo;
	}

	public void setFdAccountNo(String fdAccountNo) {
		this.fdAccountNo = fdAccountNo;
	}

	/**
	 * 所属企业
	 */
	protected String fdOrganizNo;

	public String getFdOrganizNo() {
		return this.fdOrganizNo;
	}

	public void setFdOrganizNo(String fdOrganizNo) {
		this.fdOrganizNo = fdOrganizNo;
	}

	/**
	 * 备注
	 */
	protected String fdRemark;

	public String getFdRemark() {
		return this.fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	/**
	 * 是否有效
	 */
	protected Boolean fdIsvalidate;

	/**
	 * A Boolean object, so a record may hold null here as well as true or false; the sync adapter
	 * copies it unchanged into availability.
	 */
	public Boolean getFdIsvalidate() {
		return this.fdIsvalidate;
	}

	public void setFdIsvalidate(Boolean fdIsvalidate) {
		this.fdIsvalidate = fdIsvalidate;
	}

	/**
	 * 所属类别
	 */
	protected KmProviderCategory docCategory;

	/**
	 * Its id and name reach the form as docCategoryId and docCategoryName through the property map
	 * below.
	 */
	public KmProviderCategory getDocCategory() {
		return this.docCategory;
	}

	public void setDocCategory(KmProviderCategory docCategory) {
		this.docCategory = docCategory;
	}

	/**
	 * 最后修改人
	 */
	protected SysOrgElement docAlteror;

	/**
	 * Mapped to docAlterorId and docAlterorName in the form through the property map below.
	 */
	public SysOrgElement getDocAlteror() {
		return this.docAlteror;
	}

	public void setDocAlteror(SysOrgElement docAlteror) {
		this.docAlteror = docAlteror;
	}

	/**
	 * Names the form class used for model-to-form conversion; the raw Class return type is the
	 * reason for the unchecked suppression.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class getFormClass() {
		return KmProviderMainForm.class;
	}
	
	
	/**
	 * The stored flag is overwritten on every call rather than returned as kept. It is true when
	 * ArrayUtil.isEmpty judges the reader list empty and false otherwise. For example, a record
	 * with no explicit readers reports true, and one with a single reader reports false.
	 */
	public Boolean getAuthReaderFlag() {
		if (ArrayUtil.isEmpty(this.getAuthReaders())) {
			authReaderFlag = new Boolean(true);
		} else {
			authReaderFlag = new Boolean(false);
		}
		return authReaderFlag;
	}

	/**
	 * The parent's recalculation runs first, so ArrayUtil.concatTwoList works on authAllReaders as
	 * the parent left it. When getAuthReaders returns null the concatenation is skipped.
	 */
	@Override
	protected void recalculateReaderField() {
		super.recalculateReaderField();
		List tmpList = this.getAuthReaders();
		if (tmpList != null)
			ArrayUtil.concatTwoList(tmpList, authAllReaders);
	}
	
	/**
	 * Static, so one map is shared by every instance; it is built on the first call to the getter
	 * below.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// On first use the parent's mappings are copied, then the nested id and name paths for
		// category, creator and alteror are added. For example, docCreator.fdName maps to form
		// property docCreatorName.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
			toFormPropertyMap.put("docCategory.fdName", "docCategoryName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
		}
		return toFormPropertyMap;
	}
	
	/**
	 * Each record gets its own map, created with AttachmentDetailsForm as its class, and
	 * getAttachmentForms returns that same instance every time.
	 */
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	/**
	 * No subject is derived from fdName or any other field, so callers asking for a subject get
	 * null.
	 */
	@Override
	public String getDocSubject() {
		return null;
	}
}
