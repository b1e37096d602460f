/*
 * Holds one passenger record for a train order detail. It carries identity, ticket, insurance,
 * cost-centre and department values, a docMain link to the owning FsscCtripOrderTrainInfo, and a
 * docIndex position. Every value is set and read through plain accessors, and nothing is derived
 * or validated here. getToFormPropertyMap extends the inherited model-form map once per class. It
 * adds a date convertor for the birthday and two entries read through docMain.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderTrainPassengerForm;

import java.util.Date;

public class FsscCtripOrderTrainPassenger extends BaseModel {

	@Override
	public Class<FsscCtripOrderTrainPassengerForm> getFormClass() {
		return FsscCtripOrderTrainPassengerForm.class;
	}

	/**
	 * One static map per class, shared by all passenger instances and null until first requested.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Lazy build: the first call creates and fills the map, and later calls return the same
		// instance without rebuilding it.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The birthday gets a convertor with date-time type "date" rather than a plain name
			// pair, unlike the other scalar fields.
			toFormPropertyMap.put("fdBirthday", new ModelConvertor_Common("fdBirthday").setDateTimeType("date"));
			// These entries pull the parent order detail's fdOrderId and fdId into docMainName and
			// docMainId. This record's own fields are not used for them.
			toFormPropertyMap.put("docMain.fdOrderId", "docMainName");
			toFormPropertyMap.put("docMain.fdId", "docMainId");
			}
		return toFormPropertyMap;
	}

	/**
	 * 乘客id
	 */
	private java.lang.String fdPassengerIdLong;

	/**
	 * 出行人姓名
	 */
	private java.lang.String fdPassengerName;

	/**
	 * 票上乘客名
	 */
	private java.lang.String fdTicketPassengerName;

	/**
	 * 证件类型
	 */
	private java.lang.String fdIdentityTypeName;

	/**
	 * 证件号码
	 */
	private java.lang.String fdIdentityNo;

	/**
	 * 出生日期
	 */
	private java.util.Date fdBirthday;

	/**
	 * 票类型
	 */
	private java.lang.String fdTicketTypeName;

	/**
	 * 保险产品ID
	 */
	private java.lang.String fdInsuranceProductId;

	/**
	 * 购买保险份数
	 */
	private java.lang.Integer fdPurchaseNumber;

	/**
	 * 本次乘赠联数
	 */
	private java.lang.Integer fdTicketPresentNum;

	/**
	 * 成本中心1
	 */
	private java.lang.String fdCostCenter1;

	/**
	 * 成本中心2
	 */
	private java.lang.String fdCostCenter2;

	/**
	 * 成本中心3
	 */
	private java.lang.String fdCostCenter3;

	/**
	 * 成本中心4
	 */
	private java.lang.String fdCostCenter4;

	/**
	 * 成本中心5
	 */
	private java.lang.String fdCostCenter5;

	/**
	 * 成本中心6
	 */
	private java.lang.String fdCostCenter6;

	/**
	 * 员工ID
	 */
	private java.lang.String fdEmployeeId;

	/**
	 * 出行人uid
	 */
	private java.lang.String fdCorpUserId;

	/**
	 * 保险单价
	 */
	private java.lang.Double fdInsuranceUnitPrice;

	/**
	 * 出行人所在机构城市名称
	 */
	private java.lang.String fdCityName;

	/**
	 * 费用归属部门
	 */
	private java.lang.String fdDept1;

	/**
	 * 部门2
	 */
	private java.lang.String fdDept2;

	/**
	 * 部门3
	 */
	private java.lang.String fdDept3;

	/**
	 * 部门4
	 */
	private java.lang.String fdDept4;

	/**
	 * 部门5
	 */
	private java.lang.String fdDept5;

	/**
	 * 部门6
	 */
	private java.lang.String fdDept6;

	/**
	 * 部门7
	 */
	private java.lang.String fdDept7;

	/**
	 * 部门8
	 */
	private java.lang.String fdDept8;

	/**
	 * 部门9
	 */
	private java.lang.String fdDept9;

	/**
	 * 部门10
	 */
	private java.lang.String fdDept10;

	/**
	 * 国藉
	 */
	private java.lang.String fdCountryCode;

	/**
	 * 表單_订单明细
	 */
	private com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo docMain;

	/**
	 * 排序号
	 */
	private java.lang.Integer docIndex;

	/**
	 * The passenger id is held as a String, so nothing here parses it or checks its format.
	 */
	public java.lang.String getFdPassengerIdLong() {
		return this.fdPassengerIdLong;
	}

	public void setFdPassengerIdLong(java.lang.String fdPassengerIdLong) {
		this.fdPassengerIdLong = fdPassengerIdLong;
	}
	public java.lang.String getFdPassengerName() {
		return this.fdPassengerName;
	}

	public void setFdPassengerName(java.lang.String fdPassengerName) {
		this.fdPassengerName = fdPassengerName;
	}
	public java.lang.String getFdTicketPassengerName() {
		return this.fdTicketPassengerName;
	}

	public void setFdTicketPassengerName(java.lang.String fdTicketPassengerName) {
		this.fdTicketPassengerName = fdTicketPassengerName;
	}
	public java.lang.String getFdIdentityTypeName() {
		return this.fdIdentityTypeName;
	}

	public void setFdIdentityTypeName(java.lang.String fdIdentityTypeName) {
		this.fdIdentityTypeName = fdIdentityTypeName;
	}
	/**
	 * The identity number is a plain string with no format or length check, and it is independent
	 * of the identity type name.
	 */
	public java.lang.String getFdIdentityNo() {
		return this.fdIdentityNo;
	}

	public void setFdIdentityNo(java.lang.String fdIdentityNo) {
		this.fdIdentityNo = fdIdentityNo;
	}
	/**
	 * Returns the stored Date object itself, and the setter keeps the caller's instance, so
	 * outside changes show through.
	 */
	public java.util.Date getFdBirthday() {
		return this.fdBirthday;
	}

	public void setFdBirthday(java.util.Date fdBirthday) {
		this.fdBirthday = fdBirthday;
	}
	public java.lang.String getFdTicketTypeName() {
		return this.fdTicketTypeName;
	}

	public void setFdTicketTypeName(java.lang.String fdTicketTypeName) {
		this.fdTicketTypeName = fdTicketTypeName;
	}
	public java.lang.String getFdInsuranceProductId() {
		return this.fdInsuranceProductId;
	}

	public void setFdInsuranceProductId(java.lang.String fdInsuranceProductId) {
		this.fdInsuranceProductId = fdInsuranceProductId;
	}
	/**
	 * The purchase count and the insurance unit price are stored separately, and no total is
	 * computed here. A caller wanting the cost multiplies them itself, for example 2 × 20.0 =
	 * 40.0, after checking both for null.
	 */
	public java.lang.Integer getFdPurchaseNumber() {
		return this.fdPurchaseNumber;
	}

	public void setFdPurchaseNumber(java.lang.Integer fdPurchaseNumber) {
		this.fdPurchaseNumber = fdPurchaseNumber;
	}
	/**
	 * Integer wrapper, null until set. Unboxing a null value throws NullPointerException.
	 */
	public java.lang.Integer getFdTicketPresentNum() {
		return this.fdTicketPresentNum;
	}

	public void setFdTicketPresentNum(java.lang.Integer fdTicketPresentNum) {
		this.fdTicketPresentNum = fdTicketPresentNum;
	}
	/**
	 * The six cost-centre fields are independent strings. Setting one never touches another, and
	 * there is no fallback from one level to the next.
	 */
	public java.lang.String getFdCostCenter1() {
		return this.fdCostCenter1;
	}

	public void setFdCostCenter1(java.lang.String fdCostCenter1) {
		this.fdCostCenter1 = fdCostCenter1;
	}
	public java.lang.String getFdCostCenter2() {
		return this.fdCostCenter2;
	}

	public void setFdCostCenter2(java.lang.String fdCostCenter2) {
		this.fdCostCenter2 = fdCostCenter2;
	}
	public java.lang.String getFdCostCenter3() {
		return this.fdCostCenter3;
	}

	public void setFdCostCenter3(java.lang.String fdCostCenter3) {
		this.fdCostCenter3 = fdCostCenter3;
	}
	public java.lang.String getFdCostCenter4() {
		return this.fdCostCenter4;
	}

	public void setFdCostCenter4(java.lang.String fdCostCenter4) {
		this.fdCostCenter4 = fdCostCenter4;
	}
	public java.lang.String getFdCostCenter5() {
		return this.fdCostCenter5;
	}

	public void setFdCostCenter5(java.lang.String fdCostCenter5) {
		this.fdCostCenter5 = fdCostCenter5;
	}
	public java.lang.String getFdCostCenter6() {
		return this.fdCostCenter6;
	}

	public void setFdCostCenter6(java.lang.String fdCostCenter6) {
		this.fdCostCenter6 = fdCostCenter6;
	}
	/**
	 * The employee id and the corporate user id are separate strings, and nothing here links or
	 * cross-checks them.
	 */
	public java.lang.String getFdEmployeeId() {
		return this.fdEmployeeId;
	}

	public void setFdEmployeeId(java.lang.String fdEmployeeId) {
		this.fdEmployeeId = fdEmployeeId;
	}
	public java.lang.String getFdCorpUserId() {
		return this.fdCorpUserId;
	}

	public void setFdCorpUserId(java.lang.String fdCorpUserId) {
		this.fdCorpUserId = fdCorpUserId;
	}
	/**
	 * A Double wrapper with floating-point rounding, null until set.
	 */
	public java.lang.Double getFdInsuranceUnitPrice() {
		return this.fdInsuranceUnitPrice;
	}

	public void setFdInsuranceUnitPrice(java.lang.Double fdInsuranceUnitPrice) {
		this.fdInsuranceUnitPrice = fdInsuranceUnitPrice;
	}
	public java.lang.String getFdCityName() {
		return this.fdCityName;
	}

	public void setFdCityName(java.lang.String fdCityName) {
		this.fdCityName = fdCityName;
	}
	/**
	 * The ten department fields are independent strings with no ordering or inheritance enforced
	 * between levels.
	 */
	public java.lang.String getFdDept1() {
		return this.fdDept1;
	}

	public void setFdDept1(java.lang.String fdDept1) {
		this.fdDept1 = fdDept1;
	}
	public java.lang.String getFdDept2() {
		return this.fdDept2;
	}

	public void setFdDept2(java.lang.String fdDept2) {
		this.fdDept2 = fdDept2;
	}
	public java.lang.String getFdDept3() {
		return this.fdDept3;
	}

	public void setFdDept3(java.lang.String fdDept3) {
		this.fdDept3 = fdDept3;
	}
	public java.lang.String getFdDept4() {
		return this.fdDept4;
	}

	public void setFdDept4(java.lang.String fdDept4) {
		this.fdDept4 = fdDept4;
	}
	public java.lang.String getFdDept5() {
		return this.fdDept5;
	}

	public void setFdDept5(java.lang.String fdDept5) {
		this.fdDept5 = fdDept5;
	}
	public java.lang.String getFdDept6() {
		return this.fdDept6;
	}

	public void setFdDept6(java.lang.String fdDept6) {
		this.fdDept6 = fdDept6;
	}
	public java.lang.String getFdDept7() {
		return this.fdDept7;
	}

	public void setFdDept7(java.lang.String fdDept7) {
		this.fdDept7 = fdDept7;
	}
	public java.lang.String getFdDept8() {
		return this.fdDept8;
	}

	public void setFdDept8(java.lang.String fdDept8) {
		this.fdDept8 = fdDept8;
	}
	public java.lang.String getFdDept9() {
		return this.fdDept9;
	}

	public void setFdDept9(java.lang.String fdDept9) {
		this.fdDept9 = fdDept9;
	}
	public java.lang.String getFdDept10() {
		return this.fdDept10;
	}

	public void setFdDept10(java.lang.String fdDept10) {
		this.fdDept10 = fdDept10;
	}
	/**
	 * The country code is a free string with no validation.
	 */
	public java.lang.String getFdCountryCode() {
		return this.fdCountryCode;
	}

	public void setFdCountryCode(java.lang.String fdCountryCode) {
		this.fdCountryCode = fdCountryCode;
	}
	/**
	 * This parent link is the source the docMain map entries read from.
	 */
	public com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo getDocMain() {
		return docMain;
	}

	public void setDocMain(
			com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo docMain) {
		this.docMain = docMain;
	}
	/**
	 * The position is a nullable Integer. Nothing here keeps positions unique or contiguous.
	 */
	public java.lang.Integer getDocIndex() {
		return this.docIndex;
	}

	public void setDocIndex(java.lang.Integer docIndex) {
		this.docIndex = docIndex;
	}

}
