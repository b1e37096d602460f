/*
 * Builds the node list for the flow-module selection tree and forwards it as the "lui-source"
 * request attribute. With no "current" parameter it emits one node per configured flow definition
 * that names a template model. With "current" it emits just the node for the flow definition
 * registered for that main model. Every node comes from fillToJson, with the localized module name
 * as text, the model name as value and the type "MODEL".
 */
package com.selnotix.kmss.sys.lbpmmonitor.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysLbpmMonitorCriteriaAction extends BaseAction {
    public ActionForward criteria(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            String current = request.getParameter("current");
            // 树形结构
            JSONArray array = new JSONArray();
            // 获取所有Flow模块
            List allFlowDef = SysConfigs.getInstance().getAllFlowDef();
            // 没有指定父类别时（加载根节点）
            if (StringUtil.isNull(current)) {
                // Definitions with an empty template model name are skipped, so modules without a
                // configurable process template never appear among the root nodes.
                for (int defIndex = 0; defIndex < allFlowDef.size(); defIndex++) {
                    SysCfgFlowDef sysCfgFlowDef = (SysCfgFlowDef) allFlowDef.get(defIndex);
                    // 判断该模块是否关联一个可配置的流程模板
                    if (!StringUtil.isNull(sysCfgFlowDef.getTemplateModelName())) {
                        array.add(fillToJson(
                                ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey()),
                                sysCfgFlowDef.getModelName(), "MODEL"));
                    }
                }
            } else {
                // The lookup keys on the main model name passed in "current"; any exception raised
                // while building the node is collected into messages and sends the request to
                // "failure".
                SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance().getFlowDefByMain(current);
                array.add(fillToJson(ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey()),
                        sysCfgFlowDef.getModelName(), "MODEL"));
            }
            request.setAttribute("lui-source", array);
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(
                    0).save(request);
            return mapping.findForward("failure");
        }
        return mapping.findForward("lui-source");
    }

    /**
     * The keys are fixed as value, text and nodeType, which is the shape every node in the tree
     * array shares.
     */
    protected JSONObject fillToJson(Object text, Object value, String nodeType) {
        JSONObject row = new JSONObject();
        row.put("value", value);
        row.put("text", text);
        row.put("nodeType", nodeType);
        return row;
    }

}
