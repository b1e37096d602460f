/*
 * Holds one person's opinion on a circulation: the circulation and person it belongs to, its order
 * and status, whether it is current, its text, its recall, read and write times, and how many
 * reminders were sent. Attachments travel in an AutoHashMap, and the opinion text goes through the
 * lazy field helpers. getToFormPropertyMap flattens the creator, the main record and the person
 * into form id and name fields.
 */
package com.selnotix.kmss.sys.circulation.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.circulation.forms.SysCirculationOpinionForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class SysCirculationOpinion extends BaseCreateInfoModel implements IAttachment,InterceptFieldEnabled{
	
	protected SysCirculationMain sysCirculationMain; //传阅主体
	
	public SysCirculationMain getSysCirculationMain() {
		return sysCirculationMain;
	}

	public void setSysCirculationMain(SysCirculationMain sysCirculationMain) {
		this.sysCirculationMain = sysCirculationMain;
	}
	
	protected SysOrgPerson fdBelongPerson; // 关联的传阅人
	
	public SysOrgPerson getFdBelongPerson() {
		return fdBelongPerson;
	}

	public void setFdBelongPerson(SysOrgPerson fdBelongPerson) {
		this.fdBelongPerson = fdBelongPerson;
	}
	
	protected Integer fdOrder; //排序号
	
	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}
	
	protected String docStatus;// 状态
	
	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}
	
	/**
	 * Defaults to false, so a new opinion is not current until it is marked.
	 */
	protected Boolean fdCurrent = Boolean.FALSE;	//是否当前
	
	public Boolean getFdCurrent() {
		return fdCurrent;
	}

	public void setFdCurrent(Boolean fdCurrent) {
		this.fdCurrent = fdCurrent;
	}
	protected String docContent;//意见内容

	public String getDocContent() {
		// Reads through the inherited lazy-field helper rather than the raw field. The setter
		// writes through its counterpart, so both must keep the same name, "docContent".
		return (String) readLazyField("docContent", docContent);
	}

	public void setDocContent(String docContent) {
		this.docContent = (String) writeLazyField("docContent", this.docContent,
				docContent);
	}
	
	protected Date fdRecallTime; //撤回时间
	
	public Date getFdRecallTime() {
		return fdRecallTime;
	}

	public void setFdRecallTime(Date fdRecallTime) {
		this.fdRecallTime = fdRecallTime;
	}
	
	protected Date fdReadTime;  //查看时间
	
	public Date getFdReadTime() {
		return fdReadTime;
	}

	public void setFdReadTime(Date fdReadTime) {
		this.fdReadTime = fdReadTime;
	}

	protected Date fdWriteTime;  //写意见时间

	public Date getFdWriteTime() {
		return fdWriteTime;
	}

	public void setFdWriteTime(Date fdWriteTime) {
		this.fdWriteTime = fdWriteTime;
	}

	/**
	 * Starts at 0 rather than null, so reminder counting can add to it without a null check.
	 */
	protected Integer fdRemindCount = 0; // 催办次数

	public Integer getFdRemindCount() {
		return fdRemindCount;
	}

	public void setFdRemindCount(Integer fdRemindCount) {
		this.fdRemindCount = fdRemindCount;
	}
	
	public Class getFormClass() {
		return SysCirculationOpinionForm.class;
	}
	
	/**
	 * Built once on first use and shared by all instances, like the main model's map.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;
	
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("docCreator.fdId", "docCreatorId");
			// Only the circulation's id is flattened; the creator and the belonging person also
			// get their names.
			map.put("sysCirculationMain.fdId", "sysCirculationMainId");
			map.put("docCreator.fdName", "docCreatorName");
			map.put("fdBelongPerson.fdId", "fdBelongPersonId");
			map.put("fdBelongPerson.fdName", "fdBelongPersonName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
	
	/**
	 * getAttachmentForms returns this same instance each time, so changes made through it stay
	 * with the opinion.
	 */
	protected AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}
}
