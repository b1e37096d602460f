/*
 * Holds a name, a category and a list of contained meeting resources, with
 * KmMeetingresMeetingItemForm as its form class.
 */
package com.selnotix.kmss.km.meeting.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresMeetingItemForm;

import java.util.ArrayList;
import java.util.List;

public class KmMeetingresMeetingItem extends BaseModel {

	// 名称
	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	// 类别
	protected String fdCategory;

	public String getFdCategory() {
		return fdCategory;
	}

	public void setFdCategory(String fdCategory) {
		this.fdCategory = fdCategory;
	}

	public Class getFormClass() {
		return KmMeetingresMeetingItemForm.class;
	}

	/**
	 * 包含的会议资源
	 */
	private List kmMeetingresInfoContains = new ArrayList();

	/**
	 * The list starts empty, so the getter is non-null until the setter replaces the reference. It
	 * is raw, so element types are not checked.
	 */
	public List getKmMeetingresInfoContains() {
		return kmMeetingresInfoContains;
	}

	public void setKmMeetingresInfoContains(List kmMeetingresInfoContains) {
		this.kmMeetingresInfoContains = kmMeetingresInfoContains;
	}
}
