/*
 * Declares lookups for relevance-control data: child nodes, data filtered by a string, and data by
 * a list of ids.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.relevance;

import java.util.List;
import java.util.Map;

public interface ISysFormRelevanceDataService {
    public List<Map<String, Object>> getChildNodes();

    public List<Map<String, Object>> getDatas(String dataFilter);

    public List<Map<String, Object>> getDatasByIds(List<String> ids);
}
