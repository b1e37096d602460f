/*
 * Binds one payment row of a car order as strings: amount, exchange rate, currency, transaction
 * status, pay type and category, and pay time, along with the parent id and name, the row index,
 * an upload file and an import kind. reset clears the seven payment fields and docIndex, and
 * getModelClass names FsscCtripOrderCarPayment. getToModelPropertyMap extends the inherited
 * mapping with a docMainId converter to the parent FsscCtripOrderCar. It caches the result in a
 * static field shared by all instances.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderCar;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderCarPayment;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 用车订单 支付明细子表 Form
 */
public class FsscCtripOrderCarPaymentForm extends ExtendForm {

	/**
	 * Filled on the first call of getToModelPropertyMap and reused by every instance after that.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	// 交易金额
	private String fdAmount;

	public String getFdAmount() {
		return fdAmount;
	}

	public void setFdAmount(String fdAmount) {
		this.fdAmount = fdAmount;
	}

	// 结算汇率
	private String fdExchangeRate;

	public String getFdExchangeRate() {
		return fdExchangeRate;
	}

	public void setFdExchangeRate(String fdExchangeRate) {
		this.fdExchangeRate = fdExchangeRate;
	}

	// 结算币种
	private String fdCurrency;

	public String getFdCurrency() {
		return fdCurrency;
	}

	public void setFdCurrency(String fdCurrency) {
		this.fdCurrency = fdCurrency;
	}

	// 支付状态
	private String fdTransactionStatus;

	public String getFdTransactionStatus() {
		return fdTransactionStatus;
	}

	public void setFdTransactionStatus(String fdTransactionStatus) {
		this.fdTransactionStatus = fdTransactionStatus;
	}

	// 支付方式
	private String fdPayType;

	public String getFdPayType() {
		return fdPayType;
	}

	public void setFdPayType(String fdPayType) {
		this.fdPayType = fdPayType;
	}

	// 账务类型
	private String fdPayCategory;

	public String getFdPayCategory() {
		return fdPayCategory;
	}

	public void setFdPayCategory(String fdPayCategory) {
		this.fdPayCategory = fdPayCategory;
	}

	// 支付时间
	private String fdPayTime;

	public String getFdPayTime() {
		return fdPayTime;
	}

	public void setFdPayTime(String fdPayTime) {
		this.fdPayTime = fdPayTime;
	}

	// 主表id
	private String docMainId;

	public String getDocMainId() {
		return docMainId;
	}

	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}

	// 主表单名称
	private String docMainName;

	public String getDocMainName() {
		return docMainName;
	}

	public void setDocMainName(String docMainName) {
		this.docMainName = docMainName;
	}

	// Index
	private String docIndex;

	public String getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(String docIndex) {
		this.docIndex = docIndex;
	}

	// 文件
	private FormFile file;

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	// 导入的类型
	private String fdImportType;

	public String getFdImportType() {
		return fdImportType;
	}

	public void setFdImportType(String fdImportType) {
		this.fdImportType = fdImportType;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		// Clears the seven payment fields and docIndex before the parent reset. docMainId,
		// docMainName, file and fdImportType are left as they are by this method.
		this.fdAmount = null;
		this.fdExchangeRate = null;
		this.fdCurrency = null;
		this.fdTransactionStatus = null;
		this.fdPayType = null;
		this.fdPayCategory = null;
		this.fdPayTime = null;
		this.docIndex = null;
		super.reset(mapping, request);
	}

	public Class<FsscCtripOrderCarPayment> getModelClass() {
		return FsscCtripOrderCarPayment.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The first call builds the map directly in the static field: the inherited entries go in
		// first, then the docMainId entry. Later calls return the stored map as is.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The docMainId text goes to an ID-to-model converter for the docMain property with
			// the FsscCtripOrderCar class. This links each payment row to its parent car order.
			toModelPropertyMap.put("docMainId", new FormConvertor_IDToModel("docMain",
					FsscCtripOrderCar.class));
		}
		return toModelPropertyMap;
	}
}
