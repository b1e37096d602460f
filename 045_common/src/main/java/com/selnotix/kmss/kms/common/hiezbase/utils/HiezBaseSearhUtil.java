/*
 * Builds a context-relative full-text search URL that queries the tag field for the given tag.
 */
package com.selnotix.kmss.kms.common.hiezbase.utils;

import com.selnotix.kmss.common.actions.RequestContext;

import java.net.URLEncoder;

/**
 * 海乂知 统一搜索路径拼接
 */
public class HiezBaseSearhUtil {

    /**
     * 统一搜索url拼接
     * @param request
     * @param fdTag
     * @return
     */
    public static String getSearchPath(RequestContext request, String fdTag) throws Exception{
        StringBuilder path = new StringBuilder();
        String ftsearchPath = "/sys/ftsearch/searchBuilder.do?method=search&searchFields=tag&newLUI=true&queryString=";
        // URLEncoder turns spaces into "+", so they are rewritten to "%20". For example, the tag
        // "a b" ends up as "a%20b" in the query string.
        path.append(request.getContextPath()).append(ftsearchPath)
                .append(URLEncoder.encode(fdTag, "UTF-8").replace("+", "%20"))
                .append("&queryType=normal");
        return path.toString();
    }

}
