/*
 * Persisted log entry for a change to a meeting: the operation type, a description, who made it
 * and when, linked to its KmImeetingMain. For form conversion it names KmImeetingMainHistoryForm
 * and adds two mappings that flatten the linked meeting into its ID and subject.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingMainHistoryForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 会议修改记录
 */
public class KmImeetingMainHistory extends BaseModel {
	// 类型
	protected String fdOptType;

	// 说明
	protected String fdOptContent;

	// 修改人
	protected SysOrgElement fdOptPerson;

	// 修改日期
	protected Date fdOptDate;

	// 会议
	protected KmImeetingMain fdMeeting;

	public String getFdOptType() {
		return fdOptType;
	}

	public void setFdOptType(String fdOptType) {
		this.fdOptType = fdOptType;
	}

	public String getFdOptContent() {
		// Only fdOptContent goes through the lazy-field helpers; the other properties read and
		// write their fields directly.
		return (String) readLazyField("fdOptContent", fdOptContent);
	}

	public void setFdOptContent(String fdOptContent) {
		this.fdOptContent = (String) writeLazyField("fdOptContent", this.fdOptContent,
				fdOptContent);
	}

	public SysOrgElement getFdOptPerson() {
		return fdOptPerson;
	}

	public void setFdOptPerson(SysOrgElement fdOptPerson) {
		this.fdOptPerson = fdOptPerson;
	}

	public Date getFdOptDate() {
		return fdOptDate;
	}

	public void setFdOptDate(Date fdOptDate) {
		this.fdOptDate = fdOptDate;
	}

	public KmImeetingMain getFdMeeting() {
		return fdMeeting;
	}

	public void setFdMeeting(KmImeetingMain fdMeeting) {
		this.fdMeeting = fdMeeting;
	}

	@Override
	public Class getFormClass() {
		return KmImeetingMainHistoryForm.class;
	}

	/**
	 * Shared by all instances and built on first use; volatile makes a finished map visible to
	 * other threads.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// With no lock, two threads may each build a map, but both hold the same entries, so
		// whichever is stored last works the same.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// The base mappings are copied first so the two added meeting entries extend them
			// rather than replace them.
			map.putAll(super.getToFormPropertyMap());
			map.put("fdMeeting.fdId", "fdMeetingId");
			map.put("fdMeeting.docSubject", "fdMeetingName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

}
