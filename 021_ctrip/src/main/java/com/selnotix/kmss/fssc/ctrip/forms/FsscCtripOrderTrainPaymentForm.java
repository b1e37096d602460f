/*
 * Holds the text of one train-order payment as it arrives from a request and describes how it is
 * copied into a FsscCtripOrderTrainPayment model. Every value is kept as a String here, including
 * the amounts and the exchange rate. getModelClass and getToModelPropertyMap, both overrides of
 * ExtendForm, name the target model and its converters. The map is built once per class and links
 * docMainId to a docMain property typed FsscCtripOrderTrainInfo. reset clears the payment values
 * but leaves the parent link, the upload and the import type alone.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainPayment;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderTrainPaymentForm extends ExtendForm {

	/**
	 * Static, so one map serves every instance of this form; it stays null until the first call to
	 * getToModelPropertyMap fills it.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	private String fdAmount;

	private String fdExchangeRate;

	private String fdCurrency;

	private String fdDealType;

	private String fdPayWayId;

	private String fdPayRemark;

	private String fdVoucherPayAmount;

	private String fdPayCategory;

	private String fdExternalNo;

	private String docMainId;

	private String docMainName;

	private String docIndex;

	/**
	 * Uploaded file held as the framework's FormFile; it gets no entry of its own in the property
	 * map.
	 */
	private FormFile file;

	private String fdImportType;

	/**
	 * Only the payment values and docIndex are nulled before ExtendForm.reset runs. A field added
	 * to this class needs its own line here, or it keeps the value set by an earlier use of the
	 * instance.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdAmount = null;
		this.fdExchangeRate = null;
		this.fdCurrency = null;
		this.fdDealType = null;
		this.fdPayWayId = null;
		this.fdPayRemark = null;
		this.fdVoucherPayAmount = null;
		this.fdPayCategory = null;
		this.fdExternalNo = null;
		this.docIndex = null;
		super.reset(mapping, request);
	}

	/**
	 * Pairs this form with FsscCtripOrderTrainPayment; the keys put into the map below name
	 * properties of that model.
	 */
	@Override
	public Class<FsscCtripOrderTrainPayment> getModelClass() {
		return FsscCtripOrderTrainPayment.class;
	}

	/**
	 * The first call copies ExtendForm's entries into a new map and adds the docMainId entry on
	 * top. Every later call returns that same object, so a change made by a caller would reach all
	 * instances.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (FsscCtripOrderTrainPaymentForm.toModelPropertyMap == null) {
			FsscCtripOrderTrainPaymentForm.toModelPropertyMap = new FormToModelPropertyMap();
			FsscCtripOrderTrainPaymentForm.toModelPropertyMap.putAll(super.getToModelPropertyMap());
			FsscCtripOrderTrainPaymentForm.toModelPropertyMap.put("docMainId",
					new FormConvertor_IDToModel("docMain", FsscCtripOrderTrainInfo.class));

		}
		return FsscCtripOrderTrainPaymentForm.toModelPropertyMap;
	}


	/**
	* 支付金额
	*/
	public String getFdAmount() {
		return this.fdAmount;
	}

	/**
	* 支付金额
	*/
	public void setFdAmount(String fdAmount) {
		this.fdAmount = fdAmount;
	}

	/**
	* 汇率
	*/
	public String getFdExchangeRate() {
		return this.fdExchangeRate;
	}

	/**
	* 汇率
	*/
	public void setFdExchangeRate(String fdExchangeRate) {
		this.fdExchangeRate = fdExchangeRate;
	}

	/**
	* 币种
	*/
	public String getFdCurrency() {
		return this.fdCurrency;
	}

	/**
	* 币种
	*/
	public void setFdCurrency(String fdCurrency) {
		this.fdCurrency = fdCurrency;
	}

	/**
	* 交易类型
	*/
	public String getFdDealType() {
		return this.fdDealType;
	}

	/**
	* 交易类型
	*/
	public void setFdDealType(String fdDealType) {
		this.fdDealType = fdDealType;
	}

	/**
	* 支付方式id
	*/
	public String getFdPayWayId() {
		return this.fdPayWayId;
	}

	/**
	* 支付方式id
	*/
	public void setFdPayWayId(String fdPayWayId) {
		this.fdPayWayId = fdPayWayId;
	}

	/**
	* 支付方式备注
	*/
	public String getFdPayRemark() {
		return this.fdPayRemark;
	}

	/**
	* 支付方式备注
	*/
	public void setFdPayRemark(String fdPayRemark) {
		this.fdPayRemark = fdPayRemark;
	}

	/**
	* 代金券支付金额
	*/
	public String getFdVoucherPayAmount() {
		return this.fdVoucherPayAmount;
	}

	/**
	* 代金券支付金额
	*/
	public void setFdVoucherPayAmount(String fdVoucherPayAmount) {
		this.fdVoucherPayAmount = fdVoucherPayAmount;
	}

	/**
	* 支付类型
	*/
	public String getFdPayCategory() {
		return this.fdPayCategory;
	}

	/**
	* 支付类型
	*/
	public void setFdPayCategory(String fdPayCategory) {
		this.fdPayCategory = fdPayCategory;
	}

	/**
	* 外部交易号
	*/
	public String getFdExternalNo() {
		return this.fdExternalNo;
	}

	/**
	* 外部交易号
	*/
	public void setFdExternalNo(String fdExternalNo) {
		this.fdExternalNo = fdExternalNo;
	}

	/**
	* 订单信息
	*/
	public String getDocMainId() {
		return this.docMainId;
	}

	/**
	* 订单信息
	*/
	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}

	/**
	* 订单信息
	*/
	public String getDocMainName() {
		return this.docMainName;
	}

	/**
	* 订单信息
	*/
	public void setDocMainName(String docMainName) {
		this.docMainName = docMainName;
	}

	/**
	 * Unlike docMainId and docMainName, docIndex is nulled by reset.
	 */
	public String getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(String docIndex) {
		this.docIndex = docIndex;
	}

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	public String getFdImportType() {
		return fdImportType;
	}

	public void setFdImportType(String fdImportType) {
		this.fdImportType = fdImportType;
	}

}
