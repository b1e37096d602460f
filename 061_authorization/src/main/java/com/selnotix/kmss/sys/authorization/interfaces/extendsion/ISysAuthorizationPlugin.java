/*
 * Contract for a plugin that is configured from a framework extension by init and then yields
 * whatever it collected through result.
 */
package com.selnotix.kmss.sys.authorization.interfaces.extendsion;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;

public interface ISysAuthorizationPlugin {

	void init(IExtension extension);

	<T> T result();
}
