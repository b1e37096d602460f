/*
 * Persistent record of a credit number assigned to a person, stamped with creation time,
 * last-change time and who made that change. getFormClass pairs it with FsscLedgerCreditForm.
 * getToFormPropertyMap tells the model-to-form copy how to turn the alteror and person references
 * into flat id and name form fields.
 */
package com.selnotix.kmss.fssc.ledger.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ledger.forms.FsscLedgerCreditForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * FsscLedgerCredit
 */
public class FsscLedgerCredit extends BaseModel {

	private static final long serialVersionUID = 1L;

	private Date docAlterTime;

	private SysOrgPerson docAlteror;

	private Date docCreateTime;

	private Integer fdCreditNo;

	private SysOrgPerson fdPerson;

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Integer getFdCreditNo() {
		return fdCreditNo;
	}

	public void setFdCreditNo(Integer fdCreditNo) {
		this.fdCreditNo = fdCreditNo;
	}

	public SysOrgPerson getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(SysOrgPerson fdPerson) {
		this.fdPerson = fdPerson;
	}

	@Override
	public Class<FsscLedgerCreditForm> getFormClass() {
		return FsscLedgerCreditForm.class;
	}

	/**
	 * Static, so one map is shared by every FsscLedgerCredit instance; it is built on the first
	 * call to getToFormPropertyMap and reused afterwards.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The inherited mappings are copied in first, so the four entries below add to the
			// base behaviour instead of replacing it.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// A path on the model's side maps to a plain form field: the alteror's fdId ends up in
			// docAlterorId, and its fdName in docAlterorName.
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			toFormPropertyMap.put("fdPerson.fdId", "fdPersonId");
			toFormPropertyMap.put("fdPerson.fdName", "fdPersonName");
		}
		return toFormPropertyMap;
	}
}
