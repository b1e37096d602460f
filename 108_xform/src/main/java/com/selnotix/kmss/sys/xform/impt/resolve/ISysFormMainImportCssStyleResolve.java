package com.selnotix.kmss.sys.xform.impt.resolve;

import net.sf.json.JSONObject;

/**
 * Turns an inline style attribute into a JSONObject keyed by CSS property name.
 */
public interface ISysFormMainImportCssStyleResolve { 
    /**
     * 解析样式字符串
     * @param styleStr 样式字符串
     * @return 样式属性对象
     * @throws Exception
     */
    public JSONObject resolve(String styleStr) throws Exception;
}
