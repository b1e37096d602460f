/*
 * Reads a JSON list of [button name, url] pairs from the "data" parameter. For each URL it checks
 * whether the current user passes a "post" authentication check. For each allowed button it writes
 * one {name: "true"} object into a JSON array, and leaves denied buttons out. The array is written
 * straight to the response, so no forward is returned.
 */
package com.selnotix.kmss.sys.authorization.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONSerializer;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.simple.JSONObject;

public class SysAuthUrlCheckAction extends BaseAction {
    public ActionForward checkUrlAuth(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONArray jsonArr = new JSONArray();
        String deleteurl = request.getParameter("delurl");
        String categoryurl = request.getParameter("chgcateurl");
        String datas = request.getParameter("data");
        // "data" must be a JSON array of arrays. In each inner list, index 0 is the button name
        // and index 1 is the URL to check.
        JSONArray jsonData=(JSONArray)JSONSerializer.toJSON(datas);
        List<List<String>> dataList = (List<List<String>>) JSONArray.toList(jsonData);
        for(List<String> data:dataList) {
            String btnName = data.get(0); 
            //将一些非法的字符进行转译
            btnName=StringEscapeUtils.escapeHtml(btnName);
            String checkurl = data.get(1); 
            // Only buttons whose URL passes the check are added. The caller should treat a missing
            // name as not allowed.
            if (UserUtil.checkAuthentication(checkurl, "post")) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(btnName, "true");
                jsonArr.add(jsonObj);
            }
        }
        response.setContentType("text/text;charset=utf-8");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(jsonArr.toString());
        // The body is already written, so returning null tells the framework not to forward to a
        // view.
        return null;
    }
}
