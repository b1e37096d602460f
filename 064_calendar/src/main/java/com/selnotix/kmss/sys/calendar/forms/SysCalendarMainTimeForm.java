/*
 * Carries the string values of a calendar main-time form between the web layer and the
 * SysCalendarMainTime model. Each field is a plain string with a getter and setter. reset nulls
 * all of them before handing over to ExtendForm. getToModelPropertyMap extends the inherited
 * mapping with one converter for fdCalendarMainId, and that map is built once per class and shared
 * by every instance.
 */
package com.selnotix.kmss.sys.calendar.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMain;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMainTime;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class SysCalendarMainTimeForm extends ExtendForm {
	private String fdProgress;

	public String getFdProgress() {
		return this.fdProgress;
	}

	public void setFdProgress(String fdProgress) {
		this.fdProgress = fdProgress;
	}

	private String fdCalendarMainId = null;

	public String getFdCalendarMainId() {
		return fdCalendarMainId;
	}

	public void setFdCalendarMainId(String fdCalendarMainId) {
		this.fdCalendarMainId = fdCalendarMainId;
	}

	private String fdCalendarMainName;

	public String getFdCalendarMainName() {
		return fdCalendarMainName;
	}

	public void setFdCalendarMainName(String fdCalendarMainName) {
		this.fdCalendarMainName = fdCalendarMainName;
	}
	
	private String fdStartDate;

	public String getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(String fdStartDate) {
		this.fdStartDate = fdStartDate;
	}
	
	private String fdStartTime;

	public String getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
	}
	
	private String fdFinishDate;

	public String getFdFinishDate() {
		return fdFinishDate;
	}

	public void setFdFinishDate(String fdFinishDate) {
		this.fdFinishDate = fdFinishDate;
	}
	
	private String fdFinishTime;

	public String getFdFinishTime() {
		return fdFinishTime;
	}

	public void setFdFinishTime(String fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}
	
	/**
	 * fdStartDateTime and fdFinishDateTime are kept apart from the separate date and time fields
	 * above. Nothing in this class derives one from the other, so they can disagree unless the
	 * caller keeps them in step.
	 */
	private String fdStartDateTime;

	public String getFdStartDateTime() {
		return fdStartDateTime;
	}

	public void setFdStartDateTime(String fdStartDateTime) {
		this.fdStartDateTime = fdStartDateTime;
	}

	private String fdFinishDateTime;

	public String getFdFinishDateTime() {
		return fdFinishDateTime;
	}

	public void setFdFinishDateTime(String fdFinishDateTime) {
		this.fdFinishDateTime = fdFinishDateTime;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clears every field this class declares, so values from an earlier use of this instance
		// cannot carry into the next binding. The superclass reset runs last, for its own state.
		this.fdStartDate = null;
		this.fdStartTime = null;
		this.fdFinishDate = null;
		this.fdFinishTime = null;
		this.fdProgress = null;
		this.fdCalendarMainId = null;
		this.fdCalendarMainName = null;
		this.fdStartDateTime = null;
		this.fdFinishDateTime = null;
		super.reset(mapping, request);
	}

	/**
	 * Shared by all instances and published through a volatile field, so a thread that reads a
	 * non-null value also sees the fully filled map.
	 */
	private static volatile com.selnotix.kmss.common.convertor.FormToModelPropertyMap toModelPropertyMap;

	@Override
	public com.selnotix.kmss.common.convertor.FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			// The local variable shadows the static field, which is why the assignment below has
			// to qualify it with the class name. Building into a local first means no reader sees
			// a half-filled map, and a race only builds an equal map twice.
			com.selnotix.kmss.common.convertor.FormToModelPropertyMap toModelPropertyMap = new com.selnotix.kmss.common.convertor.FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			// The only entry added here. It pairs the id string with the model property
			// sysCalendarMain and the class SysCalendarMain.
			toModelPropertyMap.put("fdCalendarMainId",
					new com.selnotix.kmss.common.convertor.FormConvertor_IDToModel(
							"sysCalendarMain", SysCalendarMain.class));
			SysCalendarMainTimeForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}

	public Class getModelClass() {
		return SysCalendarMainTime.class;
	}
}
