/*
 * Ties a subject to one meeting through a KmImeetingMain reference and binds
 * KmImeetingSeatPlanForm; the form side sees the meeting only by its id.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingSeatPlanForm;

/**
 * 座位安排 of a meeting.
 */
public class KmImeetingSeatPlan extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	protected KmImeetingMain fdImeetingMain;

	public KmImeetingMain getFdImeetingMain() {
		return fdImeetingMain;
	}

	public void setFdImeetingMain(KmImeetingMain fdImeetingMain) {
		this.fdImeetingMain = fdImeetingMain;
	}

	@Override
	public Class getFormClass() {
		return KmImeetingSeatPlanForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once into a static field shared by all instances: the base entries are copied
		// first, then the meeting's fdId is mapped to the form's fdImeetingMainId.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdImeetingMain.fdId", "fdImeetingMainId");
		}
		return toFormPropertyMap;
	}
}
