/*
 * Holds one train-order insurance record as strings taken from a request and maps it onto the
 * FsscCtripOrderTrainInsurance model. The request fills the setters, and reset clears the record's
 * own fields before the form is reused. getModelClass names the target model, and
 * getToModelPropertyMap supplies the conversion rules, which turn docMainId into a reference to a
 * FsscCtripOrderTrainInfo parent.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInsurance;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderTrainInsuranceForm extends ExtendForm {

	/**
	 * Conversion map shared by every instance of this form class; it stays null until the first
	 * getToModelPropertyMap call builds it, and later calls return that same object.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;
	
	/**
  	* 保险
  	*/
	private String fdInsuranceId;

	public String getFdInsuranceId() {
		return this.fdInsuranceId;
	} 
		
	public void setFdInsuranceId(String fdInsuranceId) {
		this.fdInsuranceId = fdInsuranceId;
	}
	
	/**
  	* 订单Id
  	*/
	private String fdOrderId;

	public String getFdOrderId() {
		return this.fdOrderId;
	} 
		
	public void setFdOrderId(String fdOrderId) {
		this.fdOrderId = fdOrderId;
	}
	
	/**
  	* 乘客Id
  	*/
	private String fdPassengerIdLong;

	public String getFdPassengerIdLong() {
		return this.fdPassengerIdLong;
	} 
		
	public void setFdPassengerIdLong(String fdPassengerIdLong) {
		this.fdPassengerIdLong = fdPassengerIdLong;
	}
	
	/**
  	* 乘车人订单ID long
  	*/
	private String fdOrderTicketId;

	public String getFdOrderTicketId() {
		return this.fdOrderTicketId;
	} 
		
	public void setFdOrderTicketId(String fdOrderTicketId) {
		this.fdOrderTicketId = fdOrderTicketId;
	}
	
	/**
  	* 保单号
  	*/
	private String fdPolicyNo;

	public String getFdPolicyNo() {
		return this.fdPolicyNo;
	} 
		
	public void setFdPolicyNo(String fdPolicyNo) {
		this.fdPolicyNo = fdPolicyNo;
	}
	
	/**
  	* 保单状态
  	*/
	private String fdPolicyStatus;

	public String getFdPolicyStatus() {
		return this.fdPolicyStatus;
	} 
		
	public void setFdPolicyStatus(String fdPolicyStatus) {
		this.fdPolicyStatus = fdPolicyStatus;
	}
	
	/**
  	* 产品编码
  	*/
	private String fdProductCode;

	public String getFdProductCode() {
		return this.fdProductCode;
	} 
		
	public void setFdProductCode(String fdProductCode) {
		this.fdProductCode = fdProductCode;
	}
	
	/**
  	* 保险产品名称
  	*/
	private String fdProductShortName;

	public String getFdProductShortName() {
		return this.fdProductShortName;
	} 
		
	public void setFdProductShortName(String fdProductShortName) {
		this.fdProductShortName = fdProductShortName;
	}
	
	/**
  	* 主文档
  	*/
	private String docMainId;

	public String getDocMainId() {
		return this.docMainId;
	} 
		
	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}
	
	/**
  	* 主文档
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
	 * Upload handle exposed through plain accessors; reset does not clear it.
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
	 * Clears the insurance fields and docIndex, then hands over to the parent reset; docMainId,
	 * docMainName, file and fdImportType are not cleared here, so whether they are cleared depends
	 * on the parent.
	 */
	@Override
	public void reset(
			ActionMapping mapping,
			HttpServletRequest request) {
		this.fdInsuranceId = null;
		this.fdOrderId = null;
		this.fdPassengerIdLong = null;
		this.fdOrderTicketId = null;
		this.fdPolicyNo = null;
		this.fdPolicyStatus = null;
		this.fdProductCode = null;
		this.fdProductShortName = null;
		this.docIndex = null;
		super.reset(mapping, request);
	}

	/**
	 * Model type this form converts to and from, paired with the property map below.
	 */
	public Class<FsscCtripOrderTrainInsurance> getModelClass() {
		return FsscCtripOrderTrainInsurance.class;
	}

	/**
	 * 转换配置
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on first use only: parent mappings are copied first so the docMainId entry written
		// after them replaces any parent entry with the same key.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();

			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// docMainId is turned into the model's docMain property by resolving the ID to a
			// FsscCtripOrderTrainInfo; docMainName gets no entry here.
			toModelPropertyMap.put("docMainId",
					new FormConvertor_IDToModel("docMain", FsscCtripOrderTrainInfo.class));
		}
		return toModelPropertyMap;
	}
}
