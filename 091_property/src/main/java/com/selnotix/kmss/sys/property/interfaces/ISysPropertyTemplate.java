/*
 * Contract for a model bound to a property template; MobileOuterFilterBuilder reads the template
 * through this getter.
 */
package com.selnotix.kmss.sys.property.interfaces;

import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;

public interface ISysPropertyTemplate {

	SysPropertyTemplate getSysPropertyTemplate();

	void setSysPropertyTemplate(SysPropertyTemplate sysPropertyTemplate);

}
