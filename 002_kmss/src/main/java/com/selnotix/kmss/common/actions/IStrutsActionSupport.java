package com.selnotix.kmss.common.actions;

import com.selnotix.kmss.web.config.IActionConfig;

/**
 * An action bean (named by its path, e.g. /km/doc/kmDocMain.do) that carries its mapping: form
 * type, dispatch parameter and forwards.
 */
public interface IStrutsActionSupport {

	public IActionConfig getActionConfig();
}
