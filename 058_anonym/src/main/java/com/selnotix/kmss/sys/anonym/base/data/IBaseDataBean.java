/*
 * Supplies data for a special show type in three forms. It can build a JSON object or a JSON array
 * from a request context, or fill an AnonymContext from the servlet request and response; each
 * method may throw any exception to its caller.
 */
package com.selnotix.kmss.sys.anonym.base.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.anonym.context.AnonymContext;
import com.selnotix.kmss.util.KmssMessages;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IBaseDataBean {
    JSONObject getAnonymJSONObject(RequestContext requestContext) throws Exception;

    JSONArray getAnonymJSONArray(RequestContext requestContext) throws Exception;

    AnonymContext getAnonymData(KmssMessages messages, HttpServletRequest request, HttpServletResponse response, AnonymContext context) throws Exception;
    
}
