/*
 * Records one feedback entry on a meeting: the KmMeetingMain it belongs to, an operation type, a
 * reason and a history flag, with creator data from BaseCreateInfoModel. getFormClass names
 * KmMeetingMainFeedbackForm, and getToFormPropertyMap extends the inherited mapping with creator
 * fields.
 */
package com.selnotix.kmss.km.meeting.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.km.meeting.forms.KmMeetingMainFeedbackForm;

public class KmMeetingMainFeedback extends BaseCreateInfoModel {
	protected KmMeetingMain fdMeetingMain = null;

	protected Boolean fdHistoryFlag;

	public Boolean getFdHistoryFlag() {
		return fdHistoryFlag;
	}

	public void setFdHistoryFlag(Boolean fdHistoryFlag) {
		this.fdHistoryFlag = fdHistoryFlag;
	}

	protected String fdOperateType;

	protected String fdReason;

	public String getFdOperateType() {
		return fdOperateType;
	}

	public void setFdOperateType(String fdOperateType) {
		this.fdOperateType = fdOperateType;
	}

	public String getFdReason() {
		return fdReason;
	}

	public void setFdReason(String fdReason) {
		this.fdReason = fdReason;
	}

	public Class getFormClass() {
		return KmMeetingMainFeedbackForm.class;
	}

	public KmMeetingMain getFdMeetingMain() {
		return fdMeetingMain;
	}

	public void setFdMeetingMain(KmMeetingMain fdMeetingMain) {
		this.fdMeetingMain = fdMeetingMain;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Static and built once while still null: inherited entries are copied, then
		// docCreator.fdId and docCreator.fdName map to docCreatorId and docCreatorName.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
		}
		return toFormPropertyMap;
	}

}
