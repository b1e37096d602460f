/*
 * Web-form counterpart of FsscCtripOrderTrainTinvoice that holds each value as text, the amount
 * and the index included. docMainId links the row to an FsscCtripOrderTrainInfo through the only
 * converter added on top of the inherited property map, which is built once and shared statically.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainTinvoice;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscCtripOrderTrainTinvoice
 */
public class FsscCtripOrderTrainTinvoiceForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdOrderTicketInvoiceId;

	private String fdOrderTicketId;

	/**
	 * The amount is kept as text; FsscNumberUtil.doubleToUp(String) turns such text into a
	 * two-place Double and maps blank text or "null" to 0.
	 */
	private String fdInvoiceAmount;

	private String docMainId;

	private String docMainName;

	/**
	 * Also text, with no converter added for it here.
	 */
	private String docIndex;

	public String getFdOrderTicketInvoiceId() {
		return fdOrderTicketInvoiceId;
	}

	public void setFdOrderTicketInvoiceId(String fdOrderTicketInvoiceId) {
		this.fdOrderTicketInvoiceId = fdOrderTicketInvoiceId;
	}

	public String getFdOrderTicketId() {
		return fdOrderTicketId;
	}

	public void setFdOrderTicketId(String fdOrderTicketId) {
		this.fdOrderTicketId = fdOrderTicketId;
	}

	public String getFdInvoiceAmount() {
		return fdInvoiceAmount;
	}

	public void setFdInvoiceAmount(String fdInvoiceAmount) {
		this.fdInvoiceAmount = fdInvoiceAmount;
	}

	public String getDocMainId() {
		return docMainId;
	}

	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}

	public String getDocMainName() {
		return docMainName;
	}

	public void setDocMainName(String docMainName) {
		this.docMainName = docMainName;
	}

	public String getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(String docIndex) {
		this.docIndex = docIndex;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// All six fields are cleared before the inherited reset so a reused instance starts empty.
		fdOrderTicketInvoiceId = null;
		fdOrderTicketId = null;
		fdInvoiceAmount = null;
		docMainId = null;
		docMainName = null;
		docIndex = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<FsscCtripOrderTrainTinvoice> getModelClass() {
		return FsscCtripOrderTrainTinvoice.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Configured with the model property docMain and the class FsscCtripOrderTrainInfo;
			// docMainName gets no entry in this map.
			toModelPropertyMap.put("docMainId", new FormConvertor_IDToModel("docMain", FsscCtripOrderTrainInfo.class));
		}
		return toModelPropertyMap;
	}
}
