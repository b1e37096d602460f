/*
 * Adds one extra string flag, fdIsBusiness, to the shared circulation form. Conversion still
 * targets the plain SysCirculationMain model class.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.sys.circulation.forms.SysCirculationMainForm;
import com.selnotix.kmss.sys.circulation.model.SysCirculationMain;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmImissiveCirculationForm extends SysCirculationMainForm{
	/**
	 * Returns the base circulation model, not a module-specific one, so conversion fills a
	 * SysCirculationMain.
	 */
	public Class getModelClass() {
		return SysCirculationMain.class;
	}
	
	
	private String fdIsBusiness = null;

	public String getFdIsBusiness() {
		return fdIsBusiness;
	}

	public void setFdIsBusiness(String fdIsBusiness) {
		this.fdIsBusiness = fdIsBusiness;
	}
	
	/**
	 * Clears the added flag first, then lets the parent clear its own fields.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdIsBusiness = null;
		super.reset(mapping, request);
	}
}
