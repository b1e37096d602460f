/*
 * A mobile invoice title that records its creation time and creating person on top of BaseModel,
 * and is bound to FsscMobileInvoiceTitleForm. getToFormPropertyMap adds the creator's id and name
 * to the inherited mappings, which fills the form's docCreatorId and docCreatorName.
 */
package com.selnotix.kmss.fssc.mobile.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.mobile.forms.FsscMobileInvoiceTitleForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * FsscMobileInvoiceTitle
 */
public class FsscMobileInvoiceTitle extends BaseModel {

	private static final long serialVersionUID = 1L;

	private Date docCreateTime;

	private SysOrgPerson docCreator;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	@Override
	public Class<FsscMobileInvoiceTitleForm> getFormClass() {
		return FsscMobileInvoiceTitleForm.class;
	}

	/**
	 * Static, so it is built on the first call and then shared by every instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Flattens the creator into the form: docCreator.fdId goes to docCreatorId, which the
			// form's own map turns back into docCreator, and docCreator.fdName goes to
			// docCreatorName.
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
		}
		return toFormPropertyMap;
	}
}
