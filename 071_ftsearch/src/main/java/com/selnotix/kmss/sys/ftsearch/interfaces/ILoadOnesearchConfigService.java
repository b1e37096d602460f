/*
 * Loads the onesearch settings of the full-text search plugin as a property-to-value map.
 */
package com.selnotix.kmss.sys.ftsearch.interfaces;

import java.util.Map;

public interface ILoadOnesearchConfigService {

    /**
     * 加载全文检索插件中的onesearch配置（主要对接平台搜索）
     * 
     * @return key:property,value:values
     */
    public Map<String, String> loadOnesearchConfig() throws Exception;

}
