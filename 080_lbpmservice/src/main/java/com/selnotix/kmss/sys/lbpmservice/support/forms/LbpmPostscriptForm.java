/*
 * Carries the request values for an LbpmPostscript record as strings: node and actual-node ids and
 * names, process, audit note, creator and model ids, the text and its source, and notification
 * settings. Reset clears the id, text and notification fields and then calls the parent's reset.
 * The property map is built once per class and published through a volatile field. It adds three
 * id converters to the inherited entries.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPostscript;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmPostscriptForm extends ExtendForm {
	private static final long serialVersionUID = 9086490182291513360L;

	private String fdFactNodeId;

	public String getFdFactNodeId() {
		return fdFactNodeId;
	}

	public void setFdFactNodeId(String fdFactNodeId) {
		this.fdFactNodeId = fdFactNodeId;
	}

	private String fdFactNodeName;

	public String getFdFactNodeName() {
		return fdFactNodeName;
	}

	public void setFdFactNodeName(String fdFactNodeName) {
		this.fdFactNodeName = fdFactNodeName;
	}

	private String fdPostscript;

	public String getFdPostscript() {
		return fdPostscript;
	}

	public void setFdPostscript(String fdPostscript) {
		this.fdPostscript = fdPostscript;
	}

	private String fdPostscriptFrom;

	public String getFdPostscriptFrom() {
		return fdPostscriptFrom;
	}

	public void setFdPostscriptFrom(String fdPostscriptFrom) {
		this.fdPostscriptFrom = fdPostscriptFrom;
	}

	private String fdCreateTime;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	private String fdNodeId;

	public String getFdNodeId() {
		return fdNodeId;
	}

	public void setFdNodeId(String fdNodeId) {
		this.fdNodeId = fdNodeId;
	}

	private String fdProcessId;

	public String getFdProcessId() {
		return fdProcessId;
	}

	public void setFdProcessId(String fdProcessId) {
		this.fdProcessId = fdProcessId;
	}

	private String fdAuditNoteId;

	public String getFdAuditNoteId() {
		return fdAuditNoteId;
	}

	public void setFdAuditNoteId(String fdAuditNoteId) {
		this.fdAuditNoteId = fdAuditNoteId;
	}

	private String fdCreatorId;

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	private String fdNotifyType;

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	private String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	private String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	private String fdIsNotify;

	public String getFdIsNotify() {
		return fdIsNotify;
	}

	public void setFdIsNotify(String fdIsNotify) {
		this.fdIsNotify = fdIsNotify;
	}

	private String fdNotifyTargetType;

	public String getFdNotifyTargetType() {
		return fdNotifyTargetType;
	}

	public void setFdNotifyTargetType(String fdNotifyTargetType) {
		this.fdNotifyTargetType = fdNotifyTargetType;
	}

	/**
	 * Nulls the form's id, text and notification fields before delegating, so values bound for one
	 * request are not kept by a reused instance.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdFactNodeId = null;
		fdFactNodeName = null;
		fdCreatorId = null;
		fdPostscript = null;
		fdModelId = null;
		fdModelName = null;
		fdNodeId = null;
		fdAuditNoteId = null;
		fdProcessId = null;
		fdPostscriptFrom = null;
		fdNodeId = null;
		fdProcessId = null;
		fdNotifyType = null;
		fdIsNotify = null;
		fdNotifyTargetType = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return LbpmPostscript.class;
	}

	/**
	 * Volatile, so a map assigned here by one thread is seen fully built by any thread that reads
	 * the field afterwards.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Reads the shared field once into a local, so the null check and the returned value use
		// the same reference.
		FormToModelPropertyMap map = toModelPropertyMap;
		if (map == null) {
			// Entries go into the local map, which is published only after the last put. No reader
			// can see a half-filled map. If two threads race, each builds an equivalent map and
			// one assignment wins.
			map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());

			// Each entry pairs a form id property with a model property and its class: fdCreatorId
			// with fdCreator (SysOrgElement), fdAuditNoteId with fdAuditNote (LbpmAuditNote),
			// fdProcessId with fdProcess (LbpmProcess).
			map.put("fdCreatorId",
					new FormConvertor_IDToModel("fdCreator",
							SysOrgElement.class));

			map.put("fdAuditNoteId",
					new FormConvertor_IDToModel("fdAuditNote",
							LbpmAuditNote.class));

			map.put("fdProcessId",
					new FormConvertor_IDToModel("fdProcess",
							LbpmProcess.class));
			toModelPropertyMap = map;
		}
		return map;
	}

}
