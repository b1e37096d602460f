/*
 * Model of one summary approval setting: template id, key and name, the chosen fact nodes, a
 * reminder time as JSON, a status and creator data. It implements ISysNotifyModel and declares no
 * form class.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.lbpmservice.support.annotation.FieldComparable;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * Summary approval setting of a template: the nodes (fact node ids and names, ";"-joined) whose
 * pending items are approved in summary, and when the reminder job runs. A setting replaced while
 * it still has pending items keeps fdStatus 0 (invalid).
 */
public class LbpmSummaryApprovalConfig extends BaseModel implements ISysNotifyModel {

	private static final long serialVersionUID = 1L;

	@FieldComparable
	private String fdTemplateId;

	@FieldComparable
	private String fdTemplateKey;

	private String fdTemplateName;

	/**
	 * Ids are kept as one ";"-joined string, e.g. nodes N1 and N2 are stored as "N1;N2"; the names
	 * field is joined the same way.
	 */
	@FieldComparable
	private String fdNodeFactIds;

	private String fdNodeFactNames;

	/** 提醒时间，如 {"hour":9,"minute":0,"second":0} */
	@FieldComparable
	private String fdNoticeTimeJson;

	/** 1:有效 0:无效 */
	private Integer fdStatus = Integer.valueOf(1);

	private Date docCreateTime;

	private SysOrgElement docCreator;

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getFdTemplateKey() {
		return fdTemplateKey;
	}

	public void setFdTemplateKey(String fdTemplateKey) {
		this.fdTemplateKey = fdTemplateKey;
	}

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}

	public String getFdNodeFactIds() {
		return fdNodeFactIds;
	}

	public void setFdNodeFactIds(String fdNodeFactIds) {
		this.fdNodeFactIds = fdNodeFactIds;
	}

	public String getFdNodeFactNames() {
		return fdNodeFactNames;
	}

	public void setFdNodeFactNames(String fdNodeFactNames) {
		this.fdNodeFactNames = fdNodeFactNames;
	}

	/**
	 * The reminder time stays a raw JSON string like the one in the field comment; it is not
	 * parsed or validated here.
	 */
	public String getFdNoticeTimeJson() {
		return fdNoticeTimeJson;
	}

	public void setFdNoticeTimeJson(String fdNoticeTimeJson) {
		this.fdNoticeTimeJson = fdNoticeTimeJson;
	}

	/**
	 * The status starts at 1 (valid) for a new object; nothing in this class moves it to 0 by
	 * itself.
	 */
	public Integer getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Integer fdStatus) {
		this.fdStatus = fdStatus;
	}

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

	@Override
	public Class<?> getFormClass() {
		return null;
	}
}
