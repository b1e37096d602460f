/*
 * Holds one ledger detail line as string properties bound from a web request and describes how it
 * maps onto the FsscLedgerDetail model. reset clears the line's own text fields before the base
 * form resets its state. getModelClass names the target model. getToModelPropertyMap returns a
 * single property map, built on first use and shared by every instance of this form, that keeps
 * the base mappings and adds a convertor linking docMainId to the owning FsscLedgerInvoice.
 */
package com.selnotix.kmss.fssc.ledger.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerDetail;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerInvoice;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscLedgerDetailForm extends ExtendForm {

	/**
	 * Shared by all instances of this form and null until the first getToModelPropertyMap call
	 * fills it; every later call returns that same object, so anything put into it stays for the
	 * life of the class.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * 序号
	 */
	private String fdXh;
	public String getFdXh() {
		return fdXh;
	}
	public void setFdXh(String fdXh) {
		this.fdXh = fdXh;
	}

	/**
	 * 商品名称
	 */
	private String fdSpmc;
	public String getFdSpmc() {
		return fdSpmc;
	}
	public void setFdSpmc(String fdSpmc) {
		this.fdSpmc = fdSpmc;
	}

	/**
	 * 规格型号
	 */
	private String fdGgxh;
	public String getFdGgxh() {
		return fdGgxh;
	}
	public void setFdGgxh(String fdGgxh) {
		this.fdGgxh = fdGgxh;
	}

	/**
	 * 计量单位
	 */
	private String fdJldw;
	public String getFdJldw() {
		return fdJldw;
	}
	public void setFdJldw(String fdJldw) {
		this.fdJldw = fdJldw;
	}

	/**
	 * 数量
	 */
	private String fdSl;
	public String getFdSl() {
		return fdSl;
	}
	public void setFdSl(String fdSl) {
		this.fdSl = fdSl;
	}

	/**
	 * 单价
	 */
	private String fdDj;
	public String getFdDj() {
		return fdDj;
	}
	public void setFdDj(String fdDj) {
		this.fdDj = fdDj;
	}

	/**
	 * 金额
	 */
	private String fdJe;
	public String getFdJe() {
		return fdJe;
	}
	public void setFdJe(String fdJe) {
		this.fdJe = fdJe;
	}

	/**
	 * 税率
	 */
	private String fdSlv;
	public String getFdSlv() {
		return fdSlv;
	}
	public void setFdSlv(String fdSlv) {
		this.fdSlv = fdSlv;
	}

	/**
	 * 税额
	 */
	private String fdSe;
	public String getFdSe() {
		return fdSe;
	}
	public void setFdSe(String fdSe) {
		this.fdSe = fdSe;
	}

	/**
	 * 项目名称
	 */
	private String fdXmmc;
	public String getFdXmmc() {
		return fdXmmc;
	}
	public void setFdXmmc(String fdXmmc) {
		this.fdXmmc = fdXmmc;
	}

	/**
	 * 车牌号
	 */
	private String fdCph;
	public String getFdCph() {
		return fdCph;
	}
	public void setFdCph(String fdCph) {
		this.fdCph = fdCph;
	}

	/**
	 * 类型
	 */
	private String fdLx;
	public String getFdLx() {
		return fdLx;
	}
	public void setFdLx(String fdLx) {
		this.fdLx = fdLx;
	}

	/**
	 * 通行日期起
	 */
	private String fdTxrqq;
	public String getFdTxrqq() {
		return fdTxrqq;
	}
	public void setFdTxrqq(String fdTxrqq) {
		this.fdTxrqq = fdTxrqq;
	}

	/**
	 * 通行日期止
	 */
	private String fdTxrqz;
	public String getFdTxrqz() {
		return fdTxrqz;
	}
	public void setFdTxrqz(String fdTxrqz) {
		this.fdTxrqz = fdTxrqz;
	}

	/**
	 * 所属发票
	 */
	private String docMainId;
	public String getDocMainId() {
		return docMainId;
	}
	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}

	/**
	 * 所属发票
	 */
	private String docMainName;
	public String getDocMainName() {
		return docMainName;
	}
	public void setDocMainName(String docMainName) {
		this.docMainName = docMainName;
	}

	/**
	 * 排序号
	 */
	private String docIndex;
	public String getDocIndex() {
		return docIndex;
	}
	public void setDocIndex(String docIndex) {
		this.docIndex = docIndex;
	}

	/**
	 * Nulls the line's own text fields, then lets the base form reset; docMainId and docMainName
	 * are not in this list, so reset leaves them holding whatever they held before the call.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdXh = null;
		fdSpmc = null;
		fdGgxh = null;
		fdJldw = null;
		fdSl = null;
		fdDj = null;
		fdJe = null;
		fdSlv = null;
		fdSe = null;
		fdXmmc = null;
		fdCph = null;
		fdLx = null;
		fdTxrqq = null;
		fdTxrqz = null;
		docIndex = null;
		super.reset(mapping, request);
	}

	/**
	 * Returns the model class this form is paired with, the same one whose properties the map
	 * below targets.
	 */
	public Class<FsscLedgerDetail> getModelClass() {
		return FsscLedgerDetail.class;
	}

	/**
	 * Builds the map only once: a fresh map is first filled with the base class's entries and then
	 * given this form's own entry, so the inherited mappings are kept and the invoice link sits
	 * beside them.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Pairs the form's docMainId text with the model property docMain, typed as
			// FsscLedgerInvoice, through FormConvertor_IDToModel; docMainName gets no entry, so
			// only the ID side of the invoice reference is mapped.
			toModelPropertyMap.put("docMainId", new FormConvertor_IDToModel(
					"docMain", FsscLedgerInvoice.class));
		}
		return toModelPropertyMap;
	}
}
