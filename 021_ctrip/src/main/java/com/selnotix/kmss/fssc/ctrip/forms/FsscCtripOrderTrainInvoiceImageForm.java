/*
 * Holds one train-order invoice image record as strings from a request and maps it onto
 * FsscCtripOrderTrainInvoiceImage. The request fills the setters, and reset clears the record
 * fields before the form is reused. getToModelPropertyMap gives the conversion rules: the upload
 * time is converted as a date, and docMainId becomes a FsscCtripOrderTrainInfo parent reference.
 * The rule map is static, so it is built once and shared by all instances.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInvoiceImage;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderTrainInvoiceImageForm extends ExtendForm {

	/**
	 * Shared conversion map, null until getToModelPropertyMap first fills it, then reused
	 * unchanged.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;
	
	/**
  	* 网票网发票ID
  	*/
	private String fdOrderTicketInvoiceId;

	public String getFdOrderTicketInvoiceId() {
		return this.fdOrderTicketInvoiceId;
	} 
		
	public void setFdOrderTicketInvoiceId(String fdOrderTicketInvoiceId) {
		this.fdOrderTicketInvoiceId = fdOrderTicketInvoiceId;
	}
	
	/**
  	* 发票类型
  	*/
	private String fdImageType;

	public String getFdImageType() {
		return this.fdImageType;
	} 
		
	public void setFdImageType(String fdImageType) {
		this.fdImageType = fdImageType;
	}
	
	/**
  	* 是否换开
  	*/
	private String fdIsChangeOrderTicket;

	public String getFdIsChangeOrderTicket() {
		return this.fdIsChangeOrderTicket;
	} 
		
	public void setFdIsChangeOrderTicket(String fdIsChangeOrderTicket) {
		this.fdIsChangeOrderTicket = fdIsChangeOrderTicket;
	}
	
	/**
  	* 发票名称
  	*/
	private String fdImageName;

	public String getFdImageName() {
		return this.fdImageName;
	} 
		
	public void setFdImageName(String fdImageName) {
		this.fdImageName = fdImageName;
	}
	
	/**
  	* 发票图片链接
  	*/
	private String fdImageUrl;

	public String getFdImageUrl() {
		return this.fdImageUrl;
	} 
		
	public void setFdImageUrl(String fdImageUrl) {
		this.fdImageUrl = fdImageUrl;
	}
	
	/**
  	* 金额
  	*/
	private String fdAmount;

	/**
	 * The amount is stored as the raw submitted text; this class does no numeric parsing or
	 * validation of it.
	 */
	public String getFdAmount() {
		return this.fdAmount;
	} 
		
	public void setFdAmount(String fdAmount) {
		this.fdAmount = fdAmount;
	}
	
	/**
  	* 唯一标识码
  	*/
	private String fdUniqueCode;

	public String getFdUniqueCode() {
		return this.fdUniqueCode;
	} 
		
	public void setFdUniqueCode(String fdUniqueCode) {
		this.fdUniqueCode = fdUniqueCode;
	}
	
	/**
  	* 报销状态
  	*/
	private String fdImageStatus;

	public String getFdImageStatus() {
		return this.fdImageStatus;
	} 
		
	public void setFdImageStatus(String fdImageStatus) {
		this.fdImageStatus = fdImageStatus;
	}
	
	/**
  	* 人工确认
  	*/
	private String fdManualConfirm;

	public String getFdManualConfirm() {
		return this.fdManualConfirm;
	} 
		
	public void setFdManualConfirm(String fdManualConfirm) {
		this.fdManualConfirm = fdManualConfirm;
	}
	
	/**
  	* 失败原因
  	*/
	private String fdFailResson;

	public String getFdFailResson() {
		return this.fdFailResson;
	} 
		
	public void setFdFailResson(String fdFailResson) {
		this.fdFailResson = fdFailResson;
	}
	
	/**
  	* 上传时间
  	*/
	private String fdImageUploadTime;

	/**
	 * Text form of the upload time; getToModelPropertyMap registers it for date conversion, so the
	 * string must be in a form that conversion accepts.
	 */
	public String getFdImageUploadTime() {
		return this.fdImageUploadTime;
	} 
		
	public void setFdImageUploadTime(String fdImageUploadTime) {
		this.fdImageUploadTime = fdImageUploadTime;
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
	 * Upload handle with plain accessors; reset leaves it untouched.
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
	 * Nulls the eleven invoice fields and docIndex, then calls the parent reset; docMainId,
	 * docMainName, file and fdImportType are left to whatever the parent does.
	 */
	@Override
	public void reset(
			ActionMapping mapping,
			HttpServletRequest request) {
		this.fdOrderTicketInvoiceId = null;
		this.fdImageType = null;
		this.fdIsChangeOrderTicket = null;
		this.fdImageName = null;
		this.fdImageUrl = null;
		this.fdAmount = null;
		this.fdUniqueCode = null;
		this.fdImageStatus = null;
		this.fdManualConfirm = null;
		this.fdFailResson = null;
		this.fdImageUploadTime = null;
		this.docIndex = null;
		super.reset(mapping, request);
	}

	/**
	 * Target model class; the property map below describes how the string fields reach it.
	 */
	public Class<FsscCtripOrderTrainInvoiceImage> getModelClass() {
		return FsscCtripOrderTrainInvoiceImage.class;
	}

	/**
	 * 转换配置
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Parent mappings go in first so that the two specific entries added after them override
		// any same-named parent entries.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();

			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdImageUploadTime is converted with date-time type "date" instead of being copied as
			// plain text.
			toModelPropertyMap.put("fdImageUploadTime",new FormConvertor_Common("fdImageUploadTime").setDateTimeType("date"));
			// Resolves docMainId to a FsscCtripOrderTrainInfo and sets it on the model's docMain
			// property.
			toModelPropertyMap.put("docMainId",
					new FormConvertor_IDToModel("docMain", FsscCtripOrderTrainInfo.class));
		}
		return toModelPropertyMap;
	}
}
