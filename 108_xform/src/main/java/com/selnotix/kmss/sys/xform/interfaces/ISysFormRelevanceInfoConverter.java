package com.selnotix.kmss.sys.xform.interfaces;

import net.sf.json.JSONObject;

/**
 * 关联文档状态获取
 */
public interface ISysFormRelevanceInfoConverter {
    
    /**
     * 关联文档状态获取，此处将原有的状态进行映射。
     */
    public String getStatus(JSONObject relevanceInfo);
    
    /**
     * 关联文档状态描述，具体显示文本。
     */
    public String getStatusDesc(JSONObject relevanceInfo);
  
}
