/*
 * Records one execution against a loan: the amount, type and expected payment date, and the
 * business document behind it, kept as plain id, name, number and subject strings. The loan is
 * referenced only by its id and number strings, while the receiving person is the single object
 * reference. getToFormPropertyMap builds one static mapping the first time it is called and shares
 * it across all instances.
 */
package com.selnotix.kmss.fssc.loan.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.loan.forms.FsscLoanExecuteDetailForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

/**
 * 借款执行记录 数据对象
 */
public class FsscLoanExecuteDetail extends BaseModel {
	
	public Class<FsscLoanExecuteDetailForm> getFormClass() {
		return FsscLoanExecuteDetailForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * On the first call this copies the inherited mappings, then shows both timestamps as full
	 * date-times and flattens the receiving person into separate fdModelReceiveId and
	 * fdModelReceiveName form fields, and later calls return that same map.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docAlterTime",
					new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));

			toFormPropertyMap.put("fdModelReceive.fdName", "fdModelReceiveName");
			toFormPropertyMap.put("fdModelReceive.fdId", "fdModelReceiveId");

		}
		return toFormPropertyMap;

	}

	/**
	 * Only calls the parent constructor, so every field declared here starts as null.
	 */
	public FsscLoanExecuteDetail() {
		super();
	}

	/**
	 * Only runs the parent's recalculation.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	
	/**
	 * 申请单id 用于查询
	 */
	private String fdLoanId;

	/**
	 * Held as a plain id string rather than a reference to the loan object, so nothing here loads
	 * or checks the loan itself.
	 */
	public String getFdLoanId() {
		return fdLoanId;
	}

	public void setFdLoanId(String fdLoanId) {
		this.fdLoanId = fdLoanId;
	}
	/**
	 * 借款单单据编码 用于查询
	 */
	private String fdLoanNumber;

	public String getFdLoanNumber() {
		return fdLoanNumber;
	}

	public void setFdLoanNumber(String fdLoanNumber) {
		this.fdLoanNumber = fdLoanNumber;
	}
	
	
	/**
	 * 申请时间
	 */
	private java.util.Date docCreateTime;

	public java.util.Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(java.util.Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 修改时间
	 */
	private java.util.Date docAlterTime;

	public java.util.Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(java.util.Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * 预计付款日期
	 */
	private java.util.Date fdExpectedDate;

	public java.util.Date getFdExpectedDate() {
		return fdExpectedDate;
	}

	public void setFdExpectedDate(java.util.Date fdExpectedDate) {
		this.fdExpectedDate = fdExpectedDate;
	}

	/**
	 * 执行类型
	 */
	private String fdType;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * 执行金额
	 */
	private Double fdMoney;

	/**
	 * Boxed Double, so a record with no amount returns null rather than zero, and callers doing
	 * arithmetic must check for that first.
	 */
	public Double getFdMoney() {
		return fdMoney;
	}

	public void setFdMoney(Double fdMoney) {
		this.fdMoney = fdMoney;
	}
	
	/**
	 * 业务modelId
	 */
	private String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	/**
	 * 业务modelName
	 */
	private String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}
	
	/**
	 * 业务modelNumber
	 */
	private String fdModelNumber;

	public String getFdModelNumber() {
		return fdModelNumber;
	}

	public void setFdModelNumber(String fdModelNumber) {
		this.fdModelNumber = fdModelNumber;
	}

	/**
	 * 业务modelSubject
	 */
	private String fdModelSubject;

	public String getFdModelSubject() {
		return fdModelSubject;
	}

	public void setFdModelSubject(String fdModelSubject) {
		this.fdModelSubject = fdModelSubject;
	}
	
	
	/**
	 * The only field held as an object, and its name and id reach the form through the mappings in
	 * getToFormPropertyMap.
	 */
	private SysOrgPerson fdModelReceive;

	public SysOrgPerson getFdModelReceive() {
		return fdModelReceive;
	}

	public void setFdModelReceive(SysOrgPerson fdModelReceive) {
		this.fdModelReceive = fdModelReceive;
	}

	/**
	 * 还款人id
	 */
	private String fdPersonId;

	public String getFdPersonId() {
		return fdPersonId;
	}

	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}
	
	/** 乘数 针对应收利息 */
	private Double fdMultiplier;

	/**
	 * Also boxed, so an unset multiplier comes back as null.
	 */
	public Double getFdMultiplier() {
		return fdMultiplier;
	}

	public void setFdMultiplier(Double fdMultiplier) {
		this.fdMultiplier = fdMultiplier;
	}

}
