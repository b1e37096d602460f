/*
 * Carries one passenger row of a car order as request-bound strings. The fields cover passenger
 * type, phone, name, e-mail, ID document, city and status, six cost-center slots, ten department
 * slots, free-form user properties, the parent id and name, and the row index, plus an upload file
 * and an import kind. reset clears the passenger data and docIndex before the parent reset, and
 * getModelClass names FsscCtripOrderCarPassenger. getToModelPropertyMap extends the inherited
 * mapping with a converter that turns docMainId into the link to the parent FsscCtripOrderCar, and
 * that mapping is built once and shared by every instance.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderCar;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderCarPassenger;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * Every value is a String, so the form accepts any text, including empty or badly formed phone
 * numbers and e-mail addresses. Nothing in this class validates them.
 */
public class FsscCtripOrderCarPassengerForm extends ExtendForm {

	/**
	 * Static and volatile. It is assigned only after the local map is complete, so concurrent
	 * readers see either null or the finished mapping.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	//乘客类型
	private String fdPassengerType;

	public String getFdPassengerType() {
		return fdPassengerType;
	}

	public void setFdPassengerType(String fdPassengerType) {
		this.fdPassengerType = fdPassengerType;
	}

	//乘客手机号
	private String fdPassengerPhone;

	public String getFdPassengerPhone() {
		return fdPassengerPhone;
	}

	public void setFdPassengerPhone(String fdPassengerPhone) {
		this.fdPassengerPhone = fdPassengerPhone;
	}

	//成本中心1
	private String fdCostCenter1;

	public String getFdCostCenter1() {
		return fdCostCenter1;
	}

	public void setFdCostCenter1(String fdCostCenter1) {
		this.fdCostCenter1 = fdCostCenter1;
	}

	//成本中心2
	private String fdCostCenter2;

	public String getFdCostCenter2() {
		return fdCostCenter2;
	}

	public void setFdCostCenter2(String fdCostCenter2) {
		this.fdCostCenter2 = fdCostCenter2;
	}

	//成本中心3
	private String fdCostCenter3;

	public String getFdCostCenter3() {
		return fdCostCenter3;
	}

	public void setFdCostCenter3(String fdCostCenter3) {
		this.fdCostCenter3 = fdCostCenter3;
	}

	//成本中心4
	private String fdCostCenter4;

	public String getFdCostCenter4() {
		return fdCostCenter4;
	}

	public void setFdCostCenter4(String fdCostCenter4) {
		this.fdCostCenter4 = fdCostCenter4;
	}

	//成本中心5
	private String fdCostCenter5;

	public String getFdCostCenter5() {
		return fdCostCenter5;
	}

	public void setFdCostCenter5(String fdCostCenter5) {
		this.fdCostCenter5 = fdCostCenter5;
	}

	//成本中心6
	private String fdCostCenter6;

	public String getFdCostCenter6() {
		return fdCostCenter6;
	}

	public void setFdCostCenter6(String fdCostCenter6) {
		this.fdCostCenter6 = fdCostCenter6;
	}

	//Dept1
	private String fdDept1;

	public String getFdDept1() {
		return fdDept1;
	}

	public void setFdDept1(String fdDept1) {
		this.fdDept1 = fdDept1;
	}

	//Dept2
	private String fdDept2;

	public String getFdDept2() {
		return fdDept2;
	}

	public void setFdDept2(String fdDept2) {
		this.fdDept2 = fdDept2;
	}

	//Dept3
	private String fdDept3;

	public String getFdDept3() {
		return fdDept3;
	}

	public void setFdDept3(String fdDept3) {
		this.fdDept3 = fdDept3;
	}

	//Dept4
	private String fdDept4;

	public String getFdDept4() {
		return fdDept4;
	}

	public void setFdDept4(String fdDept4) {
		this.fdDept4 = fdDept4;
	}

	//Dept5
	private String fdDept5;

	public String getFdDept5() {
		return fdDept5;
	}

	public void setFdDept5(String fdDept5) {
		this.fdDept5 = fdDept5;
	}

	//Dept6
	private String fdDept6;

	public String getFdDept6() {
		return fdDept6;
	}

	public void setFdDept6(String fdDept6) {
		this.fdDept6 = fdDept6;
	}

	//Dept7
	private String fdDept7;

	public String getFdDept7() {
		return fdDept7;
	}

	public void setFdDept7(String fdDept7) {
		this.fdDept7 = fdDept7;
	}

	//Dept8
	private String fdDept8;

	public String getFdDept8() {
		return fdDept8;
	}

	public void setFdDept8(String fdDept8) {
		this.fdDept8 = fdDept8;
	}

	//Dept9
	private String fdDept9;

	public String getFdDept9() {
		return fdDept9;
	}

	public void setFdDept9(String fdDept9) {
		this.fdDept9 = fdDept9;
	}

	//Dept10
	private String fdDept10;

	public String getFdDept10() {
		return fdDept10;
	}

	public void setFdDept10(String fdDept10) {
		this.fdDept10 = fdDept10;
	}

	//乘客姓名
	private String fdPassengerName;

	public String getFdPassengerName() {
		return fdPassengerName;
	}

	public void setFdPassengerName(String fdPassengerName) {
		this.fdPassengerName = fdPassengerName;
	}

	//证件类型名称
	private String fdCardTypeName;

	public String getFdCardTypeName() {
		return fdCardTypeName;
	}

	public void setFdCardTypeName(String fdCardTypeName) {
		this.fdCardTypeName = fdCardTypeName;
	}

	//证件号码
	private String fdCardTypeNumber;

	public String getFdCardTypeNumber() {
		return fdCardTypeNumber;
	}

	public void setFdCardTypeNumber(String fdCardTypeNumber) {
		this.fdCardTypeNumber = fdCardTypeNumber;
	}

	//城市id
	private String fdCityId;

	public String getFdCityId() {
		return fdCityId;
	}

	public void setFdCityId(String fdCityId) {
		this.fdCityId = fdCityId;
	}

	//城市名称
	private String fdCityName;

	public String getFdCityName() {
		return fdCityName;
	}

	public void setFdCityName(String fdCityName) {
		this.fdCityName = fdCityName;
	}

	//乘客状态
	private String fdCurrentStatus;

	public String getFdCurrentStatus() {
		return fdCurrentStatus;
	}

	public void setFdCurrentStatus(String fdCurrentStatus) {
		this.fdCurrentStatus = fdCurrentStatus;
	}

	//乘客邮箱
	private String fdPassengerEmail;

	public String getFdPassengerEmail() {
		return fdPassengerEmail;
	}

	public void setFdPassengerEmail(String fdPassengerEmail) {
		this.fdPassengerEmail = fdPassengerEmail;
	}

	//用户自定义字段
	private String fdUserProperties;

	public String getFdUserProperties() {
		return fdUserProperties;
	}

	public void setFdUserProperties(String fdUserProperties) {
		this.fdUserProperties = fdUserProperties;
	}

	//主表id
	private String docMainId;

	public String getDocMainId() {
		return docMainId;
	}

	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}

	//主表单名称
	private String docMainName;

	public String getDocMainName() {
		return docMainName;
	}

	public void setDocMainName(String docMainName) {
		this.docMainName = docMainName;
	}

	//Index
	private String docIndex;

	public String getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(String docIndex) {
		this.docIndex = docIndex;
	}

	//文件
	private FormFile file;

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	//导入的类型
	private String fdImportType;

	public String getFdImportType() {
		return fdImportType;
	}

	public void setFdImportType(String fdImportType) {
		this.fdImportType = fdImportType;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Nulls 27 fields: type and phone, the six cost centers, the ten departments, name,
		// document, city, status, e-mail, user properties and docIndex. docMainId, docMainName,
		// file and fdImportType are left as they are by this method.
		this.fdPassengerType = null;
		this.fdPassengerPhone = null;
		this.fdCostCenter1 = null;
		this.fdCostCenter2 = null;
		this.fdCostCenter3 = null;
		this.fdCostCenter4 = null;
		this.fdCostCenter5 = null;
		this.fdCostCenter6 = null;
		this.fdDept1 = null;
		this.fdDept2 = null;
		this.fdDept3 = null;
		this.fdDept4 = null;
		this.fdDept5 = null;
		this.fdDept6 = null;
		this.fdDept7 = null;
		this.fdDept8 = null;
		this.fdDept9 = null;
		this.fdDept10 = null;
		this.fdPassengerName = null;
		this.fdCardTypeName = null;
		this.fdCardTypeNumber = null;
		this.fdCityId = null;
		this.fdCityName = null;
		this.fdCurrentStatus = null;
		this.fdPassengerEmail = null;
		this.fdUserProperties = null;
		this.docIndex = null;
		super.reset(mapping, request);
	}

	public Class<FsscCtripOrderCarPassenger> getModelClass() {
		return FsscCtripOrderCarPassenger.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The first caller builds the map, and later callers reuse it. If two threads build it at
		// once, both results hold the same entries.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// Adds to the inherited entries a converter for docMainId, given the docMain property
			// and the FsscCtripOrderCar class, so each passenger row is tied to its parent order.
			map.put("docMainId", new FormConvertor_IDToModel("docMain",
					FsscCtripOrderCar.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
