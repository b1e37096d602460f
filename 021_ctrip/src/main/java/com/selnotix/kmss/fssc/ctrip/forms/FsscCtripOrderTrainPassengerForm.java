/*
 * Holds one train-order passenger record as strings taken from a request and maps it onto
 * FsscCtripOrderTrainPassenger. The record covers identity, ticket type, insurance purchase,
 * employee, six cost-centre and ten department fields. The request fills the setters, reset clears
 * the passenger fields before the form object is reused, and getToModelPropertyMap provides the
 * conversion rules. Those rules convert fdBirthday as a date and turn docMainId into a reference
 * to a FsscCtripOrderTrainInfo parent. The rule map is static, built on the first call and shared
 * by every instance.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainPassenger;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderTrainPassengerForm extends ExtendForm {

	/**
	 * Class-wide conversion map; it stays null until the first getToModelPropertyMap call and is
	 * then reused unchanged by all instances.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;
	
	/**
  	* 乘客信息ID long
  	*/
	private String fdPassengerIdLong;

	/**
	 * The value is held as a String; no numeric parsing happens in this class.
	 */
	public String getFdPassengerIdLong() {
		return this.fdPassengerIdLong;
	} 
		
	public void setFdPassengerIdLong(String fdPassengerIdLong) {
		this.fdPassengerIdLong = fdPassengerIdLong;
	}
	
	/**
  	* 乘客姓名
  	*/
	private String fdPassengerName;

	public String getFdPassengerName() {
		return this.fdPassengerName;
	} 
		
	public void setFdPassengerName(String fdPassengerName) {
		this.fdPassengerName = fdPassengerName;
	}
	
	/**
  	* 取票乘客姓名
  	*/
	private String fdTicketPassengerName;

	/**
	 * Name of the person collecting the ticket, kept apart from fdPassengerName; the two may
	 * differ and nothing here compares them.
	 */
	public String getFdTicketPassengerName() {
		return this.fdTicketPassengerName;
	} 
		
	public void setFdTicketPassengerName(String fdTicketPassengerName) {
		this.fdTicketPassengerName = fdTicketPassengerName;
	}
	
	/**
  	* 证件类型
  	*/
	private String fdIdentityTypeName;

	public String getFdIdentityTypeName() {
		return this.fdIdentityTypeName;
	} 
		
	public void setFdIdentityTypeName(String fdIdentityTypeName) {
		this.fdIdentityTypeName = fdIdentityTypeName;
	}
	
	/**
  	* 证件编号
  	*/
	private String fdIdentityNo;

	public String getFdIdentityNo() {
		return this.fdIdentityNo;
	} 
		
	public void setFdIdentityNo(String fdIdentityNo) {
		this.fdIdentityNo = fdIdentityNo;
	}
	
	/**
  	* 出生日期
  	*/
	private String fdBirthday;

	/**
	 * Birth date as submitted text; getToModelPropertyMap registers it for date conversion, so its
	 * format must suit that converter.
	 */
	public String getFdBirthday() {
		return this.fdBirthday;
	} 
		
	public void setFdBirthday(String fdBirthday) {
		this.fdBirthday = fdBirthday;
	}
	
	/**
  	* 票种
  	*/
	private String fdTicketTypeName;

	public String getFdTicketTypeName() {
		return this.fdTicketTypeName;
	} 
		
	public void setFdTicketTypeName(String fdTicketTypeName) {
		this.fdTicketTypeName = fdTicketTypeName;
	}
	
	/**
  	* 保险产品Id
  	*/
	private String fdInsuranceProductId;

	public String getFdInsuranceProductId() {
		return this.fdInsuranceProductId;
	} 
		
	public void setFdInsuranceProductId(String fdInsuranceProductId) {
		this.fdInsuranceProductId = fdInsuranceProductId;
	}
	
	/**
  	* 购买份数
  	*/
	private String fdPurchaseNumber;

	/**
	 * Count of purchased copies held as text; this class does not check that it is numeric or
	 * non-negative.
	 */
	public String getFdPurchaseNumber() {
		return this.fdPurchaseNumber;
	} 
		
	public void setFdPurchaseNumber(String fdPurchaseNumber) {
		this.fdPurchaseNumber = fdPurchaseNumber;
	}
	
	/**
  	* 赠送份数
  	*/
	private String fdTicketPresentNum;

	/**
	 * Gifted copies, kept separate from fdPurchaseNumber; text only and not summed with it here.
	 */
	public String getFdTicketPresentNum() {
		return this.fdTicketPresentNum;
	} 
		
	public void setFdTicketPresentNum(String fdTicketPresentNum) {
		this.fdTicketPresentNum = fdTicketPresentNum;
	}
	
	/**
  	* 成本中心1
  	*/
	private String fdCostCenter1;

	/**
	 * fdCostCenter1 to fdCostCenter6 are independent slots with identical accessors; adding a
	 * seventh needs a field, accessors and a reset line, since reset names each field explicitly.
	 */
	public String getFdCostCenter1() {
		return this.fdCostCenter1;
	} 
		
	public void setFdCostCenter1(String fdCostCenter1) {
		this.fdCostCenter1 = fdCostCenter1;
	}
	
	/**
  	* 成本中心2
  	*/
	private String fdCostCenter2;

	public String getFdCostCenter2() {
		return this.fdCostCenter2;
	} 
		
	public void setFdCostCenter2(String fdCostCenter2) {
		this.fdCostCenter2 = fdCostCenter2;
	}
	
	/**
  	* 成本中心3
  	*/
	private String fdCostCenter3;

	public String getFdCostCenter3() {
		return this.fdCostCenter3;
	} 
		
	public void setFdCostCenter3(String fdCostCenter3) {
		this.fdCostCenter3 = fdCostCenter3;
	}
	
	/**
  	* 成本中心4
  	*/
	private String fdCostCenter4;

	public String getFdCostCenter4() {
		return this.fdCostCenter4;
	} 
		
	public void setFdCostCenter4(String fdCostCenter4) {
		this.fdCostCenter4 = fdCostCenter4;
	}
	
	/**
  	* 成本中心5
  	*/
	private String fdCostCenter5;

	public String getFdCostCenter5() {
		return this.fdCostCenter5;
	} 
		
	public void setFdCostCenter5(String fdCostCenter5) {
		this.fdCostCenter5 = fdCostCenter5;
	}
	
	/**
  	* 成本中心6
  	*/
	private String fdCostCenter6;

	public String getFdCostCenter6() {
		return this.fdCostCenter6;
	} 
		
	public void setFdCostCenter6(String fdCostCenter6) {
		this.fdCostCenter6 = fdCostCenter6;
	}
	
	/**
  	* 员工ID
  	*/
	private String fdEmployeeId;

	public String getFdEmployeeId() {
		return this.fdEmployeeId;
	} 
		
	public void setFdEmployeeId(String fdEmployeeId) {
		this.fdEmployeeId = fdEmployeeId;
	}
	
	/**
  	* 携程员工ID
  	*/
	private String fdCorpUserId;

	/**
	 * Kept separate from fdEmployeeId; both are plain strings and nothing here links or checks one
	 * against the other.
	 */
	public String getFdCorpUserId() {
		return this.fdCorpUserId;
	} 
		
	public void setFdCorpUserId(String fdCorpUserId) {
		this.fdCorpUserId = fdCorpUserId;
	}
	
	/**
  	* 产品单价
  	*/
	private String fdInsuranceUnitPrice;

	/**
	 * Unit price held as text; this class does no arithmetic with it or with fdPurchaseNumber.
	 */
	public String getFdInsuranceUnitPrice() {
		return this.fdInsuranceUnitPrice;
	} 
		
	public void setFdInsuranceUnitPrice(String fdInsuranceUnitPrice) {
		this.fdInsuranceUnitPrice = fdInsuranceUnitPrice;
	}
	
	/**
  	* 分配城市
  	*/
	private String fdCityName;

	public String getFdCityName() {
		return this.fdCityName;
	} 
		
	public void setFdCityName(String fdCityName) {
		this.fdCityName = fdCityName;
	}
	
	/**
  	* 部门1
  	*/
	private String fdDept1;

	/**
	 * fdDept1 through fdDept10 follow the same pattern as the cost-centre slots, each cleared by
	 * its own line in reset.
	 */
	public String getFdDept1() {
		return this.fdDept1;
	} 
		
	public void setFdDept1(String fdDept1) {
		this.fdDept1 = fdDept1;
	}
	
	/**
  	* 部门2
  	*/
	private String fdDept2;

	public String getFdDept2() {
		return this.fdDept2;
	} 
		
	public void setFdDept2(String fdDept2) {
		this.fdDept2 = fdDept2;
	}
	
	/**
  	* 部门3
  	*/
	private String fdDept3;

	public String getFdDept3() {
		return this.fdDept3;
	} 
		
	public void setFdDept3(String fdDept3) {
		this.fdDept3 = fdDept3;
	}
	
	/**
  	* 部门4
  	*/
	private String fdDept4;

	public String getFdDept4() {
		return this.fdDept4;
	} 
		
	public void setFdDept4(String fdDept4) {
		this.fdDept4 = fdDept4;
	}
	
	/**
  	* 部门5
  	*/
	private String fdDept5;

	public String getFdDept5() {
		return this.fdDept5;
	} 
		
	public void setFdDept5(String fdDept5) {
		this.fdDept5 = fdDept5;
	}
	
	/**
  	* 部门6
  	*/
	private String fdDept6;

	public String getFdDept6() {
		return this.fdDept6;
	} 
		
	public void setFdDept6(String fdDept6) {
		this.fdDept6 = fdDept6;
	}
	
	/**
  	* 部门7
  	*/
	private String fdDept7;

	public String getFdDept7() {
		return this.fdDept7;
	} 
		
	public void setFdDept7(String fdDept7) {
		this.fdDept7 = fdDept7;
	}
	
	/**
  	* 部门8
  	*/
	private String fdDept8;

	public String getFdDept8() {
		return this.fdDept8;
	} 
		
	public void setFdDept8(String fdDept8) {
		this.fdDept8 = fdDept8;
	}
	
	/**
  	* 部门9
  	*/
	private String fdDept9;

	public String getFdDept9() {
		return this.fdDept9;
	} 
		
	public void setFdDept9(String fdDept9) {
		this.fdDept9 = fdDept9;
	}
	
	/**
  	* 部门10
  	*/
	private String fdDept10;

	public String getFdDept10() {
		return this.fdDept10;
	} 
		
	public void setFdDept10(String fdDept10) {
		this.fdDept10 = fdDept10;
	}
	
	/**
  	* 境内/境外
  	*/
	private String fdCountryCode;

	/**
	 * Domestic/overseas marker as free text; no set of allowed values is enforced here.
	 */
	public String getFdCountryCode() {
		return this.fdCountryCode;
	} 
		
	public void setFdCountryCode(String fdCountryCode) {
		this.fdCountryCode = fdCountryCode;
	}
	
	/**
  	* 所属单据
  	*/
	private String docMainId;

	public String getDocMainId() {
		return this.docMainId;
	} 
		
	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}
	
	/**
  	* 所属单据
  	*/
	private String docMainName;

	public String getDocMainName() {
		return this.docMainName;
	} 
		
	public void setDocMainName(String docMainName) {
		this.docMainName = docMainName;
	}
	
	/**
  	* 索引
  	*/
	private String docIndex;

	public String getDocIndex() {
		return this.docIndex;
	} 
		
	public void setDocIndex(String docIndex) {
		this.docIndex = docIndex;
	}
	
	/**
	 * Upload handle with plain accessors; reset does not clear it.
	 */
	private FormFile file;

	public FormFile getFile() {
		return this.file;
	} 
		
	public void setFile(FormFile file) {
		this.file = file;
	}
	
	// 导入方式
	private String fdImportType;
	
	public String getFdImportType() {
		return fdImportType;
	}
	
	public void setFdImportType(String fdImportType) {
		this.fdImportType = fdImportType;
	}
	
	/**
	 * Nulls all 31 passenger fields plus docIndex, then runs the parent reset; docMainId,
	 * docMainName, file and fdImportType are not touched here. A new field left off this list
	 * keeps its previous value across reuse unless the parent clears it.
	 */
	@Override
	public void reset(
			ActionMapping mapping,
			HttpServletRequest request) {
		this.fdPassengerIdLong = null;
		this.fdPassengerName = null;
		this.fdTicketPassengerName = null;
		this.fdIdentityTypeName = null;
		this.fdIdentityNo = null;
		this.fdBirthday = null;
		this.fdTicketTypeName = null;
		this.fdInsuranceProductId = null;
		this.fdPurchaseNumber = null;
		this.fdTicketPresentNum = null;
		this.fdCostCenter1 = null;
		this.fdCostCenter2 = null;
		this.fdCostCenter3 = null;
		this.fdCostCenter4 = null;
		this.fdCostCenter5 = null;
		this.fdCostCenter6 = null;
		this.fdEmployeeId = null;
		this.fdCorpUserId = null;
		this.fdInsuranceUnitPrice = null;
		this.fdCityName = null;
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
		this.fdCountryCode = null;
		this.docIndex = null;
		super.reset(mapping, request);
	}

	/**
	 * Model class paired with this form for conversion.
	 */
	public Class<FsscCtripOrderTrainPassenger> getModelClass() {
		return FsscCtripOrderTrainPassenger.class;
	}

	/**
	 * 转换配置
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The null check makes the build happen once; parent mappings are copied before the two
		// specific entries so those entries win over any parent entry with the same key.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();

			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdBirthday is converted with date-time type "date" rather than copied as text.
			toModelPropertyMap.put("fdBirthday",new FormConvertor_Common("fdBirthday").setDateTimeType("date"));
			// docMainId is resolved to a FsscCtripOrderTrainInfo and placed on the model's docMain
			// property; docMainName has no mapping of its own here.
			toModelPropertyMap.put("docMainId",
					new FormConvertor_IDToModel("docMain", FsscCtripOrderTrainInfo.class));
		}
		return toModelPropertyMap;
	}
}
