/*
 * Container control for a tab. It stores the child controls set on it and returns them through the
 * container interface, so a caller can treat a tab like any other container.
 */
package com.selnotix.kmss.sys.xform.impt.service.controls;

import com.selnotix.kmss.sys.xform.impt.ISysFormImportContainer;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportControler;

import java.util.List;

public class SysFormImportTabControler extends AbstractSysFormImportControler
		implements ISysFormImportContainer {

	protected List<ISysFormImportControler> controlers;

	@Override
	public List<ISysFormImportControler> getControlers() {
		return controlers;
	}

	public void setControlers(List<ISysFormImportControler> controlers) {
		this.controlers = controlers;
	}

}
