/*
 * Web form for a reminder that carries its notify type, lead time and time unit as strings, and it
 * converts to SysNotifyRemindMain. It has the same layout as the reminder category form: reset
 * clears the three fields and then defers to the parent. The conversion map is built on the first
 * call from the parent's entries and then kept in a static field.
 */
package com.selnotix.kmss.sys.notify.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.notify.model.SysNotifyRemindMain;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysNotifyRemindMainForm extends BaseCoreInnerForm {
	protected String fdNotifyType = null;
	protected String fdBeforeTime = null;
	protected String fdTimeUnit = null;

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getFdBeforeTime() {
		return fdBeforeTime;
	}

	public void setFdBeforeTime(String fdBeforeTime) {
		this.fdBeforeTime = fdBeforeTime;
	}

	public String getFdTimeUnit() {
		return fdTimeUnit;
	}

	public void setFdTimeUnit(String fdTimeUnit) {
		this.fdTimeUnit = fdTimeUnit;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdNotifyType = null;
		fdBeforeTime = null;
		fdTimeUnit = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysNotifyRemindMain.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Only the parent's mappings are copied in, and no reminder-specific conversion is
			// registered.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}
}
