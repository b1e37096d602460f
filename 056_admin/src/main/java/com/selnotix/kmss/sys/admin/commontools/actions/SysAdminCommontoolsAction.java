/*
 * Serves the admin common-tools page. The view action reads each plugin extension registered as
 * "tools" under the commontools extension point, turns it into a map of name, path, description
 * and icon, and puts the list in the request as "tools" before forwarding to "view". Any exception
 * during collection becomes an error message and sends the request to the "failure" forward
 * instead. A call with no method is dispatched to view by URL.
 */
package com.selnotix.kmss.sys.admin.commontools.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysAdminCommontoolsAction extends BaseAction {

    public ActionForward view(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            request.setAttribute("tools", getTools());
        } catch (Exception e) {
            messages.addError(e);
        }

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        }
        return mapping.findForward("view");
    }

    /**
     * Returns null rather than an empty list when the registry gives no extensions, so the page
     * then sees a null "tools" attribute. Otherwise it returns one map per extension, in the order
     * the registry returns them.
     */
    private List<Map<String, String>> getTools() {
        List<Map<String, String>> tools = new ArrayList<Map<String, String>>();
        IExtension[] extensions = getExtension();
        if (extensions == null) {
            return null;
        }
        for (int i = 0; i < extensions.length; i++) {
            Map<String, String> toolsMap = new HashMap<String, String>();
            toolsMap.put("name",
                    (String) Plugin.getParamValue(extensions[i], "name"));
            toolsMap.put("path",
                    (String) Plugin.getParamValue(extensions[i], "path"));
            toolsMap.put("description",
                    (String) Plugin.getParamValue(extensions[i], "description"));
            String icon = (String) Plugin.getParamValue(extensions[i], "icon");
            // An extension that declares no icon gets "profile_tool_module".
            if (StringUtil.isNull(icon)) {
                icon = "profile_tool_module";
            }
            toolsMap.put("icon", icon);
            tools.add(toolsMap);
        }
        return tools;
    }

    private IExtension[] getExtension() {
        IExtension[] extensions = Plugin.getExtensions(
                "com.selnotix.kmss.sys.admin.commontools", "*", "tools");
        if (extensions == null)
            return null;
        return extensions;
    }

    private Map getJspMap() {
        return new HashMap();
    }

    // 跳转到view方法中
    protected ActionForward unspecified(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Dispatches to this action with method=view so the default entry runs the normal view
        // path. Null is returned in place of a forward because the dispatch has already produced
        // the response.
        try {
            RequestDispatcher rd = request
                    .getRequestDispatcher("/sys/admin/commontools.do?method=view");
            rd.forward(request, response);
        } catch (Exception e) {
        }
        return null;
    }
}
