/*
 * Holds one audit note entry as flat strings for form binding. reset clears every field it
 * declares, and getToModelPropertyMap builds a shared, lazily created converter table. In that
 * table, five ID fields (fdHandlerId, fdByaccrId, fdExpecterId, fdAccrId, fdProcessId) are tied to
 * FormConvertor_IDToModel entries that name model properties without the Id suffix, while their
 * companion name fields get no entry. The table is cached in a volatile static field, so all
 * instances share one map once it is built.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmAuditNoteForm extends ExtendForm {

	private static final long serialVersionUID = -6499312962713023725L;

	protected String fdFactNodeId = null;

	protected String fdFactNodeName = null;

	protected String fdActionKey = null;

	protected String fdActionName = null;

	protected String fdActionInfo = null;

	protected String fdAuditNote = null; // 处理意见和分发操作说明

	protected String fdAuditNoteFrom;

	/**
	 * Kept as a string; this form does no date parsing or formatting.
	 */
	protected String docCreateTime = null;

	protected String fdNodeId = null; // 节点ID

	protected String fdWorkitemId = null; // 工作项ID

	/**
	 * A single string field; this class does not split it into separate IDs.
	 */
	protected String fdReadnoteFactIds = null; // 已阅人ID

	protected String fdProcessId = null; // 流程ID

	protected String fdProcessName = null; // 流程名称

	protected String fdHandlerId = null; // 处理人id

	protected String fdHandlerName = null; // 处理人名称

	protected String fdByaccrId = null; // 被代办人ID

	protected String fdByaccrName = null; // 被代办人名称

	protected String fdExpecterId = null; // 期望处理人ID

	protected String fdExpecterName = null; // 期望处理人名称

	/**
	 * Private, unlike most neighbouring fields, so subclasses reach it only through the getter and
	 * setter.
	 */
	private String fdIdentityId = null; // 处理岗位

	protected String fdAccrId = null; // 代办人ID

	protected String fdAccrName = null; // 代办人名称

	private String fdAccrType;//代办人类型

	private String fdExtNote; // 扩展意见

	public String getFdFactNodeId() {
		return fdFactNodeId;
	}

	public void setFdFactNodeId(String fdFactNodeId) {
		this.fdFactNodeId = fdFactNodeId;
	}

	public String getFdFactNodeName() {
		return fdFactNodeName;
	}

	public void setFdFactNodeName(String fdFactNodeName) {
		this.fdFactNodeName = fdFactNodeName;
	}

	public String getFdActionKey() {
		return fdActionKey;
	}

	public void setFdActionKey(String fdActionKey) {
		this.fdActionKey = fdActionKey;
	}

	public String getFdActionName() {
		return fdActionName;
	}

	public void setFdActionName(String fdActionName) {
		this.fdActionName = fdActionName;
	}

	public String getFdActionInfo() {
		return fdActionInfo;
	}

	public void setFdActionInfo(String fdActionInfo) {
		this.fdActionInfo = fdActionInfo;
	}

	public String getFdAuditNote() {
		return fdAuditNote;
	}

	public void setFdAuditNote(String fdAuditNote) {
		this.fdAuditNote = fdAuditNote;
	}

	public String getFdAuditNoteFrom() {
		return fdAuditNoteFrom;
	}

	public void setFdAuditNoteFrom(String fdAuditNoteFrom) {
		this.fdAuditNoteFrom = fdAuditNoteFrom;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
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

	public String getFdReadnoteFactIds() {
		return fdReadnoteFactIds;
	}

	public void setFdReadnoteFactIds(String fdReadnoteFactIds) {
		this.fdReadnoteFactIds = fdReadnoteFactIds;
	}
	
	public String getFdProcessName() {
		return fdProcessName;
	}

	public void setFdProcessName(String fdProcessName) {
		this.fdProcessName = fdProcessName;
	}

	public String getFdProcessId() {
		return fdProcessId;
	}

	public void setFdProcessId(String fdProcessId) {
		this.fdProcessId = fdProcessId;
	}

	public String getFdHandlerId() {
		return fdHandlerId;
	}

	public void setFdHandlerId(String fdHandlerId) {
		this.fdHandlerId = fdHandlerId;
	}

	public String getFdHandlerName() {
		return fdHandlerName;
	}

	public void setFdHandlerName(String fdHandlerName) {
		this.fdHandlerName = fdHandlerName;
	}

	public String getFdByaccrId() {
		return fdByaccrId;
	}

	public void setFdByaccrId(String fdByaccrId) {
		this.fdByaccrId = fdByaccrId;
	}

	public String getFdByaccrName() {
		return fdByaccrName;
	}

	public void setFdByaccrName(String fdByaccrName) {
		this.fdByaccrName = fdByaccrName;
	}

	public String getFdExpecterId() {
		return fdExpecterId;
	}

	public void setFdExpecterId(String fdExpecterId) {
		this.fdExpecterId = fdExpecterId;
	}

	public String getFdExpecterName() {
		return fdExpecterName;
	}

	public void setFdExpecterName(String fdExpecterName) {
		this.fdExpecterName = fdExpecterName;
	}

	public String getFdIdentityId() {
		return fdIdentityId;
	}

	public void setFdIdentityId(String fdIdentityId) {
		this.fdIdentityId = fdIdentityId;
	}

	public String getFdAccrId() {
		return fdAccrId;
	}

	public void setFdAccrId(String fdAccrId) {
		this.fdAccrId = fdAccrId;
	}

	public String getFdAccrName() {
		return fdAccrName;
	}

	public void setFdAccrName(String fdAccrName) {
		this.fdAccrName = fdAccrName;
	}

	public String getFdAccrType() {
		return fdAccrType;
	}

	public void setFdAccrType(String fdAccrType) {
		this.fdAccrType = fdAccrType;
	}

	public String getFdExtNote() {
		return fdExtNote;
	}

	public void setFdExtNote(String fdExtNote) {
		this.fdExtNote = fdExtNote;
	}

	/**
	 * Nulls all 24 declared fields, including the private ones, before handing over to
	 * ExtendForm.reset, so a reused instance starts the next binding with no leftover values in
	 * this class's fields.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdFactNodeId = null;
		fdFactNodeName = null;
		fdActionKey = null;
		fdActionName = null;
		fdActionInfo = null;
		fdAuditNote = null;
		fdAuditNoteFrom = null;
		docCreateTime = null;
		fdNodeId = null;
		fdWorkitemId = null;
		fdReadnoteFactIds = null;
		fdProcessId = null;
		fdProcessName = null;
		fdHandlerId = null;
		fdHandlerName = null;
		fdIdentityId = null;
		fdByaccrId = null;
		fdByaccrName = null;
		fdExpecterId = null;
		fdExpecterName = null;
		fdAccrId = null;
		fdAccrName = null;
		fdAccrType = null;
		fdExtNote = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return LbpmAuditNote.class;
	}

	/**
	 * Shared by every instance; volatile makes a map assigned by one thread visible to the others.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Reads the volatile field once into a local, so the null check and the returned value use
		// the same reference. Two threads may both see null and each build a map; each still
		// returns a fully filled map, because the field is assigned only after all entries are
		// added.
		FormToModelPropertyMap map = toModelPropertyMap;
		if (map == null) {
			map = new FormToModelPropertyMap();
			// Inherited entries go in first and the five ID entries after them, so for any key
			// both define, the entry written here is the later one.
			map.putAll(super.getToModelPropertyMap());
			// Each ID key names the model property without its Id suffix plus the class for that
			// ID: fdHandlerId goes to fdHandler as SysOrgElement, and the same pattern holds for
			// fdByaccr, fdExpecter and fdAccr.
			map.put("fdHandlerId",
					new FormConvertor_IDToModel("fdHandler", SysOrgElement.class));
			map.put("fdByaccrId",
					new FormConvertor_IDToModel("fdByaccr", SysOrgElement.class));
			map.put("fdExpecterId",
					new FormConvertor_IDToModel("fdExpecter", SysOrgElement.class));
			map.put("fdAccrId",
					new FormConvertor_IDToModel("fdAccr", SysOrgElement.class));
			// The process ID is the one entry tied to LbpmProcess rather than SysOrgElement.
			map.put("fdProcessId",
					new FormConvertor_IDToModel("fdProcess", LbpmProcess.class));
			toModelPropertyMap = map;
		}
		return map;
	}
}
