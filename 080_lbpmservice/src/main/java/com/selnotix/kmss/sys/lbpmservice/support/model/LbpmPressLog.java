/*
 * Model of one press log entry: who created it and when, the action key, the process, node and
 * workitem it concerns, and the person pressed. Its form conversion map is built once, cached in a
 * static field, and flattens both org references into id and name fields.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmPressLogForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * One press (reminder) sent to a person (fdPressed) about a pending item; fdActionKey tells who
 * pressed: draftPress (drafter) or reviewPress (history handler).
 */
public class LbpmPressLog extends BaseModel {

	private static final long serialVersionUID = 1L;

	private Date docCreateTime;

	private SysOrgElement docCreator;

	/**
	 * A plain string; the class comment names draftPress and reviewPress, and nothing in this
	 * class checks the value.
	 */
	private String fdActionKey;

	private String fdProcessId;

	private String fdNodeId;

	/**
	 * Process, node and workitem are kept as ids only; no links to those objects are held.
	 */
	private String fdWorkitemId;

	private SysOrgElement fdPressed;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	public String getFdActionKey() {
		return fdActionKey;
	}

	public void setFdActionKey(String fdActionKey) {
		this.fdActionKey = fdActionKey;
	}

	public String getFdProcessId() {
		return fdProcessId;
	}

	public void setFdProcessId(String fdProcessId) {
		this.fdProcessId = fdProcessId;
	}

	public String getFdNodeId() {
		return fdNodeId;
	}

	public void setFdNodeId(String fdNodeId) {
		this.fdNodeId = fdNodeId;
	}

	public String getFdWorkitemId() {
		return fdWorkitemId;
	}

	public void setFdWorkitemId(String fdWorkitemId) {
		this.fdWorkitemId = fdWorkitemId;
	}

	public SysOrgElement getFdPressed() {
		return fdPressed;
	}

	public void setFdPressed(SysOrgElement fdPressed) {
		this.fdPressed = fdPressed;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			// Creator and pressed person are both flattened into id and name pairs:
			// docCreatorId/docCreatorName and fdPressedId/fdPressedName.
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("fdPressed.fdId", "fdPressedId");
			toFormPropertyMap.put("fdPressed.fdName", "fdPressedName");
			// The workitem id appears on the form under a different name, fdHistoryWorkitemId, so
			// form code must read that name and not fdWorkitemId.
			toFormPropertyMap.put("fdWorkitemId", "fdHistoryWorkitemId");
		}
		return toFormPropertyMap;
	}

	@Override
	public Class<?> getFormClass() {
		return LbpmPressLogForm.class;
	}
}
