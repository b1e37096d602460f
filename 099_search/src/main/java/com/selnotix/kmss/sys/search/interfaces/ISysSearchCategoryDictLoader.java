/*
 * Dictionary loader variant that loads from a plugin extension config together with a search
 * source string.
 */
package com.selnotix.kmss.sys.search.interfaces;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

public interface ISysSearchCategoryDictLoader extends ISysSearchDictLoader {

    SysDictModel loadDict(IExtension config,String searchSource) throws Exception;
	
}
