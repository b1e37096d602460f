/*
 * Builds the data for the category-link dialog from the models registered in
 * PluginUtil.getTemplateModel(). dialog reads that registry's keys twice: once through
 * getModelList and getCategoryLsit for per-model labels and add URLs, and once through getOptions
 * for a JSON list that records whether each category class is a simple category or a template
 * category. Both request attributes therefore describe the same set of model names as long as the
 * registry does not change between the two reads.
 */
package com.selnotix.kmss.sys.person.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.person.util.PluginUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysPersonCategoryLinkAction extends BaseAction {

    /**
     * Sets "rtnCategoryMap" (model name to label map) and "data" (JSON with key "array") on the
     * request, then forwards to the "dialog" view.
     */
    public ActionForward dialog(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        Map rtnCategoryMap = getCategoryLsit(getModelList());
        request.setAttribute("rtnCategoryMap", rtnCategoryMap);
        request.setAttribute("data", getOptions());
        return mapping.findForward("dialog");
    }

    /**
     * Returns one entry per model name, keyed by that name, holding the resolved display label,
     * the model name, the category model class name ("templateModel" from PluginUtil) and the
     * category's "addUrl".
     */
    public HashMap<String, Object> getCategoryLsit(List<String> modelList) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        for (String modelName : modelList) {
            Map<String, String> categoryNameMap = PluginUtil
                    .getCategoryByModel(modelName);
            HashMap<String, String> map = new HashMap<String, String>();
            SysDictModel sysDictModel = SysDataDict.getInstance()
                    .getModel(modelName);
            // The dictionary stores a resource key rather than text, so it is resolved through
            // ResourceUtil before going to the view.
            String messageKey = sysDictModel.getMessageKey();
            map.put("messageKey", ResourceUtil.getString(messageKey));
            map.put("fdModelName", modelName);
            map.put("fdModelCategoryName",
                    categoryNameMap.get("templateModel"));
            map.put("addUrl", categoryNameMap.get("addUrl"));
            resultMap.put(modelName, map);
        }

        return resultMap;
    }

    /**
     * Copies the registry's key set into a list, in the key set's own iteration order.
     */
    private List<String> getModelList() {
        ArrayList<String> rtnList = new ArrayList<String>();
        Iterator it = PluginUtil.getTemplateModel().keySet().iterator();
        while (it.hasNext()) {
            String modelName = (String) it.next();
            rtnList.add(modelName);
        }
        return rtnList;
    }

    /**
     * For each registered model, loads the category model class by name and writes the model name,
     * class name and category type into the JSON object appended to "array".
     */
    private JSONObject getOptions() throws Exception {
        JSONObject rtnObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        Iterator it = PluginUtil.getTemplateModel().keySet().iterator();
        while (it.hasNext()) {
            String modelName = (String) it.next();
            Map<String, String> categoryNameMap = PluginUtil
                    .getCategoryByModel(modelName);
            jsonObject.put("modelName", modelName);
            String categoryModelName = categoryNameMap.get("templateModel");
            Class<?> clz = ClassUtils.forName(categoryModelName);
            String cateType = "";
            // Checked first, so a class that implements both interfaces is typed
            // "sysSimpleCategory"; a class implementing neither keeps the empty string.
            if (ISysSimpleCategoryModel.class.isAssignableFrom(clz)) {
                cateType = "sysSimpleCategory";
            } else if (IBaseTemplateModel.class.isAssignableFrom(clz)) {
                cateType = "sysCategory";
            }
            jsonObject.put("categoryModelName", categoryModelName);
            jsonObject.put("categoryType", cateType);
            jsonArray.add(jsonObject);
        }
        rtnObject.put("array", jsonArray);
        return rtnObject;
    }
}
