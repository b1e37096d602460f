/*
 * Contract for running a query string and getting rows back as column-name maps: one row, many
 * rows, or a single maximum id.
 */
package com.selnotix.kmss.third.ftsearch.resource.support.db.loader;

import java.util.List;
import java.util.Map;

public interface Loader {
    
    /**
     * 通过sql语句返回单挑多字段的数据
     * 
     * @param res
     * @return
     */
    public Map<String, Object> loadForObject(String res);

    /**
     * 通过sql语句返回多条多字段的数据
     * 
     * @param res
     * @return
     */
    public List<Map<String, Object>> loadForList(String res);
    
    /**
     * Returns the query's single value as a Long.
     */
    public Long getMaxId(String res);
}
