/*
 * Loader that builds a dictionary model from a plugin extension configuration instead of from a
 * module name.
 */
package com.selnotix.kmss.sys.search.interfaces;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

public interface ISysSearchExtensionDictLoader {
	SysDictModel loadDict(IExtension config) throws Exception;
}
