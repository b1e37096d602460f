/*
 * String-valued form backing the SysAuthenUserfree model. reset nulls its three fields and then
 * lets ExtendForm reset the rest. getModelClass names the target model. getToModelPropertyMap
 * reuses the inherited form-to-model mappings and adds a date conversion for fdEffeiceTime, so
 * that text value becomes a date on the model while the other fields use the default mappings.
 */
package com.selnotix.kmss.sys.authentication.identity.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenUserfree;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("serial")
public class SysAuthenUserfreeForm extends ExtendForm {

	/**
	 * Shared by all instances of this form and built once, on the first call to
	 * getToModelPropertyMap, then returned unchanged.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	private String fdUserId;

	private String fdDongJie;

	/**
	 * Kept as text here; it only becomes a date through the convertor registered in
	 * getToModelPropertyMap.
	 */
	private String fdEffeiceTime;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// The own fields are cleared before the superclass reset, so no value from a previous use
		// survives.
		fdUserId = null;
		fdDongJie = null;
		fdEffeiceTime = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<SysAuthenUserfree> getModelClass() {
		return SysAuthenUserfree.class;
	}

	@Override
	@SuppressWarnings("unchecked")
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Inherited mappings are copied first so the put below replaces any default entry for
			// the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdEffeiceTime",
					new FormConvertor_Common("fdEffeiceTime").setDateTimeType("date"));
		}
		return toModelPropertyMap;
	}

	public String getFdUserId() {
		return fdUserId;
	}

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	public String getFdDongJie() {
		return fdDongJie;
	}

	public void setFdDongJie(String fdDongJie) {
		this.fdDongJie = fdDongJie;
	}

	public String getFdEffeiceTime() {
		return fdEffeiceTime;
	}

	public void setFdEffeiceTime(String fdEffeiceTime) {
		this.fdEffeiceTime = fdEffeiceTime;
	}

}
