/*
 * Holds one passenger of a car order. It carries contact details, an identity document, a city and
 * status, a free-text custom field, and flat cost-center and department hierarchies. It also links
 * to the owning FsscCtripOrderCar and holds a position index. Every property is a String except
 * docMain and docIndex, and each accessor reads or writes its field with no validation or
 * trimming. getToFormPropertyMap adds two entries to the parent's map, filling docMainName and
 * docMainId from the parent order's fdOrderId and fdId.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderCarPassengerForm;

/**
 * 携程用车订单乘客信息
 */
public class FsscCtripOrderCarPassenger extends BaseModel {

	/**
	 * Static and shared by all instances; it is filled on the first call to getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@SuppressWarnings("unchecked")
	@Override
	public Class<FsscCtripOrderCarPassengerForm> getFormClass() {
		// Returns the form class paired with this model; the annotation suppresses unchecked
		// warnings on this override.
		return FsscCtripOrderCarPassengerForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once: after the map is non-null, every later call returns that same map.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries are copied before the docMain paths are added, so the map holds
			// both sets.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The form's docMainName shows the parent order's fdOrderId, not a name field.
			toFormPropertyMap.put("docMain.fdOrderId", "docMainName");
			toFormPropertyMap.put("docMain.fdId", "docMainId");
		}
		return toFormPropertyMap;
	}

	//乘客证件
	private String fdPassengerType;
	//手机号 电话
	private String fdPassengerPhone;
	//成本中心一级
	private String fdCostCenter1;
	//成本中心二级
	private String fdCostCenter2;
	//成本中心三级
	private String fdCostCenter3;
	//成本中心四级
	private String fdCostCenter4;
	//成本中心五级
	private String fdCostCenter5;
	//成本中心六级
	private String fdCostCenter6;
	//部门一级
	private String fdDept1;
	//部门二级
	private String fdDept2;
	//部门三级
	private String fdDept3;
	//部门四级
	private String fdDept4;
	//部门五级
	private String fdDept5;
	//部门六级
	private String fdDept6;
	//部门七级
	private String fdDept7;
	//部门八级
	private String fdDept8;
	//部门九级
	private String fdDept9;
	//部门十级
	private String fdDept10;
	//乘客姓名
	private String fdPassengerName;
	//证件类型
	private String fdCardTypeName;
	//证件号码
	private String fdCardTypeNumber;
	//城市code
	private String fdCityId;
	//城市名称
	private String fdCityName;
	//当前状态
	private String fdCurrentStatus;
	//邮箱地址
	private String fdPassengerEmail;
	//自定义字段
	private String fdUserProperties;

	/**
	 * fdPassengerType is a String separate from fdCardTypeName and fdCardTypeNumber, and nothing
	 * here keeps these consistent.
	 */
	public String getFdPassengerType() {
		return this.fdPassengerType;
	}

	public void setFdPassengerType(String fdPassengerType) {
		this.fdPassengerType = fdPassengerType;
	}

	public String getFdPassengerPhone() {
		return this.fdPassengerPhone;
	}

	public void setFdPassengerPhone(String fdPassengerPhone) {
		this.fdPassengerPhone = fdPassengerPhone;
	}

	/**
	 * The six cost-center levels are separate fields, not a list, so adding a seventh level needs
	 * a new field and accessor pair.
	 */
	public String getFdCostCenter1() {
		return this.fdCostCenter1;
	}

	public void setFdCostCenter1(String fdCostCenter1) {
		this.fdCostCenter1 = fdCostCenter1;
	}

	public String getFdCostCenter2() {
		return this.fdCostCenter2;
	}

	public void setFdCostCenter2(String fdCostCenter2) {
		this.fdCostCenter2 = fdCostCenter2;
	}

	public String getFdCostCenter3() {
		return this.fdCostCenter3;
	}

	public void setFdCostCenter3(String fdCostCenter3) {
		this.fdCostCenter3 = fdCostCenter3;
	}

	public String getFdCostCenter4() {
		return this.fdCostCenter4;
	}

	public void setFdCostCenter4(String fdCostCenter4) {
		this.fdCostCenter4 = fdCostCenter4;
	}

	public String getFdCostCenter5() {
		return this.fdCostCenter5;
	}

	public void setFdCostCenter5(String fdCostCenter5) {
		this.fdCostCenter5 = fdCostCenter5;
	}

	public String getFdCostCenter6() {
		return this.fdCostCenter6;
	}

	public void setFdCostCenter6(String fdCostCenter6) {
		this.fdCostCenter6 = fdCostCenter6;
	}

	/**
	 * fdDept1 to fdDept10 are ten independent fields. A level left unset stays null, and nothing
	 * requires lower levels to be filled before higher ones.
	 */
	public String getFdDept1() {
		return this.fdDept1;
	}

	public void setFdDept1(String fdDept1) {
		this.fdDept1 = fdDept1;
	}

	public String getFdDept2() {
		return this.fdDept2;
	}

	public void setFdDept2(String fdDept2) {
		this.fdDept2 = fdDept2;
	}

	public String getFdDept3() {
		return this.fdDept3;
	}

	public void setFdDept3(String fdDept3) {
		this.fdDept3 = fdDept3;
	}

	public String getFdDept4() {
		return this.fdDept4;
	}

	public void setFdDept4(String fdDept4) {
		this.fdDept4 = fdDept4;
	}

	public String getFdDept5() {
		return this.fdDept5;
	}

	public void setFdDept5(String fdDept5) {
		this.fdDept5 = fdDept5;
	}

	public String getFdDept6() {
		return this.fdDept6;
	}

	public void setFdDept6(String fdDept6) {
		this.fdDept6 = fdDept6;
	}

	public String getFdDept7() {
		return this.fdDept7;
	}

	public void setFdDept7(String fdDept7) {
		this.fdDept7 = fdDept7;
	}

	public String getFdDept8() {
		return this.fdDept8;
	}

	public void setFdDept8(String fdDept8) {
		this.fdDept8 = fdDept8;
	}

	public String getFdDept9() {
		return this.fdDept9;
	}

	public void setFdDept9(String fdDept9) {
		this.fdDept9 = fdDept9;
	}

	public String getFdDept10() {
		return this.fdDept10;
	}

	public void setFdDept10(String fdDept10) {
		this.fdDept10 = fdDept10;
	}

	public String getFdPassengerName() {
		return this.fdPassengerName;
	}

	public void setFdPassengerName(String fdPassengerName) {
		this.fdPassengerName = fdPassengerName;
	}

	public String getFdCardTypeName() {
		return this.fdCardTypeName;
	}

	public void setFdCardTypeName(String fdCardTypeName) {
		this.fdCardTypeName = fdCardTypeName;
	}

	/**
	 * Stored as plain text, with no format check for any card type.
	 */
	public String getFdCardTypeNumber() {
		return this.fdCardTypeNumber;
	}

	public void setFdCardTypeNumber(String fdCardTypeNumber) {
		this.fdCardTypeNumber = fdCardTypeNumber;
	}

	public String getFdCityId() {
		return this.fdCityId;
	}

	public void setFdCityId(String fdCityId) {
		this.fdCityId = fdCityId;
	}

	public String getFdCityName() {
		return this.fdCityName;
	}

	public void setFdCityName(String fdCityName) {
		this.fdCityName = fdCityName;
	}

	public String getFdCurrentStatus() {
		return this.fdCurrentStatus;
	}

	public void setFdCurrentStatus(String fdCurrentStatus) {
		this.fdCurrentStatus = fdCurrentStatus;
	}

	public String getFdPassengerEmail() {
		return this.fdPassengerEmail;
	}

	public void setFdPassengerEmail(String fdPassengerEmail) {
		this.fdPassengerEmail = fdPassengerEmail;
	}

	/**
	 * The custom data is kept as one opaque String, and any structure inside it must be parsed by
	 * the caller.
	 */
	public String getFdUserProperties() {
		return this.fdUserProperties;
	}

	public void setFdUserProperties(String fdUserProperties) {
		this.fdUserProperties = fdUserProperties;
	}

	/**
	 * Owning car order; the "docMain." paths in the property map read fdOrderId and fdId through
	 * this reference.
	 */
	private FsscCtripOrderCar docMain;
	public FsscCtripOrderCar getDocMain() {
		return this.docMain;
	}

	public void setDocMain(FsscCtripOrderCar docMain) {
		this.docMain = docMain;
	}

	/**
	 * Boxed, so it is null until set, and it is not derived from any list position here.
	 */
	private Integer docIndex;

	public Integer getDocIndex() {
		return this.docIndex;
	}

	public void setDocIndex(Integer docIndex) {
		this.docIndex = docIndex;
	}
}
