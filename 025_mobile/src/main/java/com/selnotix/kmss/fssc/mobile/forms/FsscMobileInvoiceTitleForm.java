/*
 * Carries an invoice title's creation time and creator between the web layer and
 * FsscMobileInvoiceTitle as strings. reset clears the three fields and then lets ExtendForm reset
 * its own state. getToModelPropertyMap builds, once for the class, the map used when form values
 * are written to the model: the creation time is left unconverted, and the creator id is turned
 * into the SysOrgPerson stored in docCreator.
 */
package com.selnotix.kmss.fssc.mobile.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.mobile.model.FsscMobileInvoiceTitle;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscMobileInvoiceTitle
 */
public class FsscMobileInvoiceTitleForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String docCreateTime;

	private String docCreatorId;

	private String docCreatorName;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// The own fields are cleared before super.reset, so none of the three keeps a value that
		// was set earlier.
		docCreateTime = null;
		docCreatorId = null;
		docCreatorName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<FsscMobileInvoiceTitle> getModelClass() {
		return FsscMobileInvoiceTitle.class;
	}

	/**
	 * Static, so it is built on the first call to getToModelPropertyMap and then shared by every
	 * instance.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The inherited entries are copied in first, and the two lines after this add to them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			// A docCreatorId holding a person's id becomes docCreator set to that SysOrgPerson;
			// docCreatorName gets no entry here, so it is not written back.
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
		}
		return toModelPropertyMap;
	}
}
