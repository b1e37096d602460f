/*
 * Converts the mobile app home-page design of a modeling app on import. Records are looked up by
 * application id, and unlike the list-view convertors, a lookup failure is rethrown as a
 * RuntimeException. When the import replaces ids, beforeFormToModel parses the fdDesignCfg JSON
 * and rewrites the list-view and app ids in it through the old-to-new id map. It uses the portlet
 * layout when fdIndex is custom and the keyed layout otherwise, and writes the result back before
 * the base conversion runs. Relation checks are handed to the injected relation handler.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.mobile.forms.ModelingAppMobileForm;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.relation.ModelingAppMobileHandler;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppMobileConvertor extends ModelingBaseConvertor {
    private static Logger logger = LoggerFactory.getLogger(ModelingAppMobileConvertor.class);
    private ModelingAppMobileHandler relationHandler;

    public void setRelationHandler(ModelingAppMobileHandler relationHandler) {
        this.relationHandler = relationHandler;
    }

    private IModelingAppMobileService modelingAppMobileService;

    public void setModelingAppMobileService(IModelingAppMobileService modelingAppMobileService) {
        this.modelingAppMobileService = modelingAppMobileService;
    }

    @Override
    public IModelingAppMobileService getService() {
        return modelingAppMobileService;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        try {
            HQLInfo hql = new HQLInfo();
            // The model name comes from the service's DAO, and the where block is built on that
            // model's table alias, so the query filters on the application's fdId.
            hql.setModelName(getService().getBaseDao().getModelName());
            hql.setWhereBlock(hql.getModelTable() + ".fdApplication.fdId=:fdAppId");
            hql.setParameter("fdAppId", fdAppId);
            List navs = getService().findList(hql);
            return navs;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Errors are logged and passed on to the caller.
            throw new RuntimeException(e);
        }
    }

    //    应用首页设计的时候 忽略文档状态信息
    @Override
    public Set<String> buildExportIgnoreFileds() {
        Set<String> ignoreFileds = super.buildExportIgnoreFileds();
        ignoreFileds.add("docStatusFirstDigit");
        return ignoreFileds;
    }

    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {
        // Without id replacement, the design config is left untouched and only the base conversion
        // runs.
        if (!importContext.isReplaceId()) { // 不整体替换ID
            super.beforeFormToModel(importContext);
            return;
        }
        ModelingAppMobileForm appMobileForm = (ModelingAppMobileForm) importContext.getForm();
        // 替换fdDesignCfg的字段，需要知道新旧Id的对应关系
        String designCfg = appMobileForm.getFdDesignCfg();
        // An empty config skips the rewrite. The base conversion still runs below, and because it
        // runs after the rewrite it sees the new ids.
        if (StringUtil.isNotNull(designCfg)) {
            JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(designCfg);
            // Calling equals on the literal tolerates a null fdIndex, which then takes the
            // keyed-layout branch.
            if ("custom".equals(appMobileForm.getFdIndex())) {
                replaceRelationId4Custom(jsonObject, importContext.getProcessRuntime().getIdReplace(), appMobileForm);
            } else {
                replaceRelationId(jsonObject, importContext.getProcessRuntime().getIdReplace(), appMobileForm);
            }
        }
        super.beforeFormToModel(importContext);
    }

    /**
     * Walks every top-level entry of the keyed layout. Entries that are objects with an attr map
     * have each attr's value rewritten, where value is either one object or an array of objects,
     * each passed to the two-argument updateListViewId. Entries of other shapes are skipped, and
     * the whole config is serialized back onto the form even when no id matched.
     */
    private void replaceRelationId(JSONObject cfg, ValueSetMap<String, String> oldId2NewId, ModelingAppMobileForm appMobileForm) {
        Iterator<String> iterator = cfg.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object attrs = cfg.get(key);
            if (attrs instanceof JSONObject && ((JSONObject) attrs).containsKey("attr")) {
                JSONObject attrCollection = ((JSONObject) attrs).getJSONObject("attr");
                Iterator<String> attrCollectionItera = attrCollection.keySet().iterator();
                while (attrCollectionItera.hasNext()) {
                    String attrKey = attrCollectionItera.next();
                    JSONObject attr = attrCollection.getJSONObject(attrKey);
                    if (attr.containsKey("value")) {
                        Object value = attr.get("value");
                        if (value instanceof JSONObject) {
                            updateListViewId((JSONObject) value, oldId2NewId);
                        } else if (value instanceof JSONArray) {
                            for (int i = 0; i < ((JSONArray) value).size(); i++) {
                                JSONObject valInfo = ((JSONArray) value).getJSONObject(i);
                                updateListViewId(valInfo, oldId2NewId);
                            }
                        }
                    }
                }
            }
        }
        appMobileForm.setFdDesignCfg(cfg.toString());
    }

    /**
     * Walks the fdPortlets array of the custom layout and looks in each portlet's
     * fdPortletConfig.attr. A single listView entry has its listView and listViewAppId rewritten.
     * Otherwise a listViews array has listView, countLv and listViewAppId rewritten per item, plus
     * value and appId in each newlistView element. When both keys exist only listView is handled,
     * and portlets without a config or attr are skipped.
     */
    private void replaceRelationId4Custom(JSONObject cfg, ValueSetMap<String, String> oldId2NewId, ModelingAppMobileForm appMobileForm) {
        JSONArray fdPortlets = cfg.getJSONArray("fdPortlets");
        for (Object obj : fdPortlets) {
            JSONObject portletInfo = (JSONObject) obj;
            JSONObject fdPortletConfig = portletInfo.getJSONObject("fdPortletConfig");
            if (fdPortletConfig != null && fdPortletConfig.containsKey("attr")) {
                JSONObject attr = fdPortletConfig.getJSONObject("attr");
                if (attr == null) {
                    continue;
                }
                if (attr.containsKey("listView")) {
                    JSONObject listView = attr.getJSONObject("listView");
                    JSONObject listViewValue = listView.getJSONObject("value");
                    updateListViewId(listViewValue, oldId2NewId, "listView");
                    updateListViewId(listViewValue, oldId2NewId, "listViewAppId");
                } else if (attr.containsKey("listViews")) {
                    JSONObject listViews = attr.getJSONObject("listViews");
                    JSONArray listViewsValue = listViews.getJSONArray("value");
                    for (Object value : listViewsValue) {
                        JSONObject listview = (JSONObject) value;
                        updateListViewId(listview, oldId2NewId, "listView");
                        updateListViewId(listview, oldId2NewId, "countLv");
                        updateListViewId(listview, oldId2NewId, "listViewAppId");
                        if (listview.containsKey("newlistView")) {
                            JSONArray newlistView = listview.getJSONArray("newlistView");
                            for (Object newValue : newlistView) {
                                updateListViewId((JSONObject) newValue, oldId2NewId, "value");
                                updateListViewId((JSONObject) newValue, oldId2NewId, "appId");
                            }
                        }
                    }
                }
            }
        }
        appMobileForm.setFdDesignCfg(cfg.toString());
    }

    /**
     * Rewrites one key only when it is present and its current string is an old id in the map;
     * missing keys and unmapped ids are left as they are. Example: {listView: A} with A mapped to
     * B becomes {listView: B}.
     */
    private void updateListViewId(JSONObject value, ValueSetMap<String, String> oldId2NewId, String key) {
        if (value.containsKey(key)) {
            String listView = value.getString(key);
            if (oldId2NewId.containsKey(listView)) {
                value.put(key, oldId2NewId.get(listView));
            }
        }
    }

    /**
     * Rewrites the fixed keys listView, listViewAppId, value and appId in the same way as the
     * keyed overload. It recurses into a newlistView array, so nested list views at any depth are
     * covered; a newlistView that is not an array is ignored.
     */
    private void updateListViewId(JSONObject value, ValueSetMap<String, String> oldId2NewId) {
        if (value.containsKey("listView")) {
            String listView = value.getString("listView");
            if (oldId2NewId.containsKey(listView)) {
                value.put("listView", oldId2NewId.get(listView));
            }
        }

        if (value.containsKey("listViewAppId")) {
            String listViewAppId = value.getString("listViewAppId");
            if (oldId2NewId.containsKey(listViewAppId)) {
                value.put("listViewAppId", oldId2NewId.get(listViewAppId));
            }
        }
        if(value.containsKey("newlistView")){
            Object object = value.get("newlistView");
            if(object instanceof JSONArray){
                for (int i = 0; i < ((JSONArray) object).size(); i++) {
                    JSONObject valInfo = ((JSONArray) object).getJSONObject(i);
                    updateListViewId(valInfo, oldId2NewId);
                }
            }
        }



        // value and appId are checked on the object itself, so the same call serves both top-level
        // value objects and newlistView elements reached by recursion.
        if (value.containsKey("value")) {
            String listViewId = value.getString("value");
            if (oldId2NewId.containsKey(listViewId)) {
                value.put("value", oldId2NewId.get(listViewId));
            }
        }


        if (value.containsKey("appId")) {
            String listViewAppId = value.getString("appId");
            if (oldId2NewId.containsKey(listViewAppId)) {
                value.put("appId", oldId2NewId.get(listViewAppId));
            }
        }
    }

    @Override
    public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse, String type) {
        // Delegates to the injected handler, which must be set through its setter before this is
        // called.
        return relationHandler.checkRelated(fdId, inverse, type);
    }
}
