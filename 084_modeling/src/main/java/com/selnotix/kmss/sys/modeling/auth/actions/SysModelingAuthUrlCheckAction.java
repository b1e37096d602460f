/*
 * Tells the page which of its buttons the current user may use. The data parameter holds a JSON
 * array of [button name, URL] pairs. The reply is a JSON array with one {name: "true"} object for
 * each URL that passes a POST permission check for the current user.
 */
package com.selnotix.kmss.sys.modeling.auth.actions;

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

public class SysModelingAuthUrlCheckAction extends BaseAction {

    public ActionForward checkUrlAuth(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                      HttpServletResponse response) throws Exception {
        JSONArray jsonArr = new JSONArray();
        request.getParameter("delurl");
        request.getParameter("chgcateurl");
        String datas = request.getParameter("data");
        JSONArray jsonData = (JSONArray) JSONSerializer.toJSON(datas);

        // Each entry is read as [name, url], so an entry with fewer than two items throws at get.
        List<List<String>> dataList = JSONArray.toList(jsonData);

        for (List<String> data : dataList) {
            String btnName = data.get(0);
            // The name is HTML-escaped before it becomes the key, so the client must match buttons
            // by the escaped form.
            btnName = StringEscapeUtils.escapeHtml(btnName);
            String checkurl = data.get(1);
            // Denied URLs are simply left out. For example, [["Del","/a.do"],["Edit","/b.do"]]
            // with only /b.do allowed returns [{"Edit":"true"}].
            if (UserUtil.checkAuthentication(checkurl, "post")) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(btnName, "true");
                jsonArr.add(jsonObj);
            }

        }
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(jsonArr.toString());
        return null;
    }

}
