/*
 * Builds a list view definition from the JSON configuration stored on a mobile list view. convert
 * parses fdViewCfg and walks its "views" array. It copies the fields of the entry whose id equals
 * viewId into a fresh instance of the abstract base class, and looks up the linked view through
 * the Spring service bean. It returns null when the configuration is empty, or when the result has
 * no model: either no entry matched, or the mobile list view has no model.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.util;

import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 列表定义转换
 */
public class ModelingListviewBaseConvertor {


    public static ModelingAppListviewBase convert(ModelingAppMobileListView listView, String viewId) throws Exception {

        String fdViewCfg = listView.getFdViewCfg();

        if(StringUtil.isNull(fdViewCfg)){
            return null;
        }

        // The instance is created before the loop, so fields stay null unless an entry matches; if
        // several entries share the id, later ones overwrite earlier values.
        ModelingAppListviewBase listviewBase = createListview();

        IModelingAppViewService viewService = (IModelingAppViewService) SpringBeanUtil.getBean("modelingAppViewService");

        JSONObject jsonObject = JSONObject.fromObject(fdViewCfg);

        JSONArray views = jsonObject.getJSONArray("views");

        for (int i = 0; i < views.size(); i++) {
            JSONObject view = (JSONObject) views.get(i);

            String id = getString(view, "id");

            // An empty viewId is replaced by the first entry's id, so the first configured view is
            // selected; e.g. views [{id:"a"},{id:"b"}] with viewId "" yields "a".
            if (viewId.isEmpty()) {
                viewId = id;
            }


            if (id != null && id.equals(viewId)) {
                listviewBase.setFdId(id);
                listviewBase.setFdName(getString(view, "fdName"));
                listviewBase.setFdCondition(getString(view, "fdCondition"));
                listviewBase.setFdDisplay(getString(view, "fdDisplay"));
                listviewBase.setFdWhereBlock(getString(view, "fdWhereBlock"));
                listviewBase.setFdOrderBy(getString(view, "fdOrderBy"));
                listviewBase.setFdModel(listView.getFdModel());
                // The model name comes from the model's main model name rather than from the view
                // entry, and stays null when the mobile list view has no model.
                listviewBase.setFdModelName(listView.getFdModel() == null ? null : listView.getFdModel().getFdMainModelName());
                listviewBase.setFdMobileParentId(listView.getFdId());
                // Only the exact string "1" gives true; a missing key yields null here, so the
                // flag is stored as false, not the getter's default of true.
                listviewBase.setFdViewFlag("1".equals(getString(view, "fdViewFlag")));
                listviewBase.setFdWhereType(getString(view, "fdMobileWhereType"));
                listviewBase.setFdInWhereType(getString(view, "fdMobileInWhereType"));
                String fdAuthEnabled = getString(view, "fdAuthEnabled");
                // A missing key keeps the default of true, while a present key with any value
                // other than "1" (including null) disables authorization.
                if (view.containsKey("fdAuthEnabled")) {
                    listviewBase.setFdAuthEnabled("1".equals(fdAuthEnabled));
                } else {
                    listviewBase.setFdAuthEnabled(true);
                }
                String fdViewId = getString(view, "fdViewId");
                // The linked view is loaded by primary key only when an id is configured;
                // otherwise fdView stays null.
                if (StringUtil.isNotNull(fdViewId)) {
                    listviewBase.setFdView((ModelingAppView) viewService.findByPrimaryKey(fdViewId));
                }
            }

        }

        // fdModel is only set inside the matching branch, so a null model here also covers the
        // case where no entry matched viewId.
        if (listviewBase.getFdModel()== null) {
            return null;
        }

        return listviewBase;
    }

    /**
     * Checks for the key first, so an absent key yields null instead of calling
     * JSONObject.getString for a missing key.
     */
    private static String getString(JSONObject view, String fdName) {
        if (view.containsKey(fdName)) {
            return view.getString(fdName);
        }
        return null;
    }

    /**
     * The base class is abstract, so an empty anonymous subclass is instantiated to hold the
     * copied values.
     */
    private static ModelingAppListviewBase createListview() {
         return new ModelingAppListviewBase() {
        };
    }
}
