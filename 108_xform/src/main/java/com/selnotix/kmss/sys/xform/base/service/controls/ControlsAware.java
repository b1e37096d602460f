/*
 * Callback contract for receiving the list of template controls used during parsing.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;

import java.util.List;

public interface ControlsAware {
	public void setControls(List<ISysFormTemplateControl>  controls);
}
