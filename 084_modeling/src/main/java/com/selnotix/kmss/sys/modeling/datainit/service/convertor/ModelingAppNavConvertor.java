/*
 * Converts an application's navigation records for export and import. It finds navigations by
 * application id and leaves docStatusFirstDigit out of export. On import with id replacement, it
 * rewrites the JSON tree in fdNavContent before the base conversion runs. The rewrite drops nodes
 * whose nodeType is "table" and maps each node's value through the import's id-replace map,
 * recursing into children.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.modeling.base.profile.forms.ModelingAppNavForm;
import com.selnotix.kmss.sys.modeling.base.profile.service.IModelingAppNavService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppNavConvertor extends ModelingBaseConvertor {

    private static Logger logger = LoggerFactory
            .getLogger(ModelingAppNavConvertor.class);

    private IModelingAppNavService modelingAppNavService;

    public void setModelingAppNavService(
            IModelingAppNavService modelingAppNavService) {
        this.modelingAppNavService = modelingAppNavService;
    }

    @Override
    public IModelingAppNavService getService() {
        return modelingAppNavService;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        // Unlike a convertor that returns an empty list, a failed query here is rethrown as
        // RuntimeException and aborts the caller.
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock(
                    "modelingAppNav.fdApplication.fdId=:fdAppId");
            hqlInfo.setParameter("fdAppId", fdAppId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public Set<String> buildExportIgnoreFileds() {
        Set<String> ignoreFileds = super.buildExportIgnoreFileds();
        ignoreFileds.add("docStatusFirstDigit");
        return ignoreFileds;
    }

    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {
        // 替换树中的fdId值
        if (importContext.isReplaceId()) {
            ModelingAppNavForm form = (ModelingAppNavForm) importContext
                    .getForm();
            String fdNavContent = form.getFdNavContent();
            if (StringUtil.isNotNull(fdNavContent)) {
                JSONArray jsonArray = JSONArray.fromObject(fdNavContent);
                replaceId(importContext, jsonArray);
                form.setFdNavContent(jsonArray.toString());
            }
        }
        super.beforeFormToModel(importContext);
    }

    /**
     * Walks the array in place, depth first, so changes land directly in the caller's JSON tree.
     */
    private void replaceId(ImportContext importContext, JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            if (json.containsKey("nodeType")) {
                String nodeType = json.getString("nodeType");
                if ("table".equals(nodeType)) {
                    // Removing shifts later nodes left, and the decrement makes the loop revisit
                    // index i. For [a, table, b], b moves to index 1 and is still processed; a
                    // table node's children are dropped with it.
                    jsonArray.remove(i);
                    --i;
                    continue;
                }
            }
            if (json.containsKey("value")) {
                String fdId = json.getString("value");
                ValueSetMap<String, String> idReplaceMap = importContext
                        .getProcessRuntime().getIdReplace();
                // Values with no entry in the id-replace map are left unchanged.
                if (idReplaceMap.containsKey(fdId)) {
                    String newFdId = idReplaceMap.get(fdId);
                    if (logger.isDebugEnabled()) {
                        logger.debug("引用：替换fdId：text={1} from={2} to={3}"
                                .replace("{1}", json.getString("text"))
                                .replace("{2}", fdId)
                                .replace("{3}", newFdId));
                    }
                    json.put("value", newFdId);
                }
            }
            if (json.containsKey("children")) {
                JSONArray childrenArray = json.getJSONArray("children");
                replaceId(importContext, childrenArray);
                // The recursion already changed childrenArray in place, and putting it back stores
                // the processed array under "children".
                json.put("children", childrenArray);
            }
        }
    }

}
