/*
 * Holds, as strings, the fields of a ledger credit record for the web layer and maps them onto
 * FsscLedgerCredit. reset clears every field declared here before calling super.reset. A shared
 * form-to-model map decides how each field reaches the model: the two timestamps are skipped, and
 * the two person ids become SysOrgPerson references.
 */
package com.selnotix.kmss.fssc.ledger.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerCredit;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscLedgerCredit
 */
public class FsscLedgerCreditForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String docAlterTime;

	private String docAlterorId;

	private String docAlterorName;

	private String docCreateTime;

	private String fdCreditNo;

	private String fdPersonId;

	private String fdPersonName;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdCreditNo() {
		return fdCreditNo;
	}

	public void setFdCreditNo(String fdCreditNo) {
		this.fdCreditNo = fdCreditNo;
	}

	public String getFdPersonId() {
		return fdPersonId;
	}

	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}

	public String getFdPersonName() {
		return fdPersonName;
	}

	public void setFdPersonName(String fdPersonName) {
		this.fdPersonName = fdPersonName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Each field declared here is cleared, so nothing from an earlier use of the form
		// survives. super.reset then handles the inherited fields.
		docAlterTime = null;
		docAlterorId = null;
		docAlterorName = null;
		docCreateTime = null;
		fdCreditNo = null;
		fdPersonId = null;
		fdPersonName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<FsscLedgerCredit> getModelClass() {
		return FsscLedgerCredit.class;
	}

	/**
	 * Static and built on the first getToModelPropertyMap call, then shared by all instances.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's entries are copied first, so the entries below add to them or override
			// any with the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Both timestamps are no-convert, so values in the form are not copied onto the
			// model's times.
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			// The alteror id string is converted into a SysOrgPerson on the model's docAlteror
			// property. The name field has no entry of its own here.
			toModelPropertyMap.put("docAlterorId", new FormConvertor_IDToModel("docAlteror", SysOrgPerson.class));
			// fdPersonId is converted the same way into fdPerson, and fdPersonName gets no mapping
			// entry.
			toModelPropertyMap.put("fdPersonId", new FormConvertor_IDToModel("fdPerson", SysOrgPerson.class));
		}
		return toModelPropertyMap;
	}
}
