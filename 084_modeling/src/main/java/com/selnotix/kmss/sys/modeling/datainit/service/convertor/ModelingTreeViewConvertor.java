/*
 * Converts tree view definitions for the modeling import, export and copy flows. findByAppId and
 * findByModelId load the tree views that belong to an application or a model, and each returns an
 * empty list when the query throws. On import, afterJSONToForm drops reader IDs of organization
 * elements that no longer exist. beforeFormToModel then does one of two things to the JSON config:
 * it clears the config under strategy 4 across different systems, or it remaps the related IDs
 * inside it through the runtime's ID replacement map and blanks where-block values that point at
 * missing organization elements. checkRelated hands dependency checks to the injected relation
 * handler.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.treeview.forms.ModelingTreeViewForm;
import com.selnotix.kmss.sys.modeling.base.treeview.service.IModelingTreeViewService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.relation.ModelingTreeviewRelationHandler;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingTreeViewConvertor extends ModelingFormBaseConvertor {
    private static Logger logger = LoggerFactory
            .getLogger(ModelingTreeViewConvertor.class);

    /**
     * Injected through the setter; getService returns it, and every query and DAO existence check
     * in this class goes through it.
     */
    private IModelingTreeViewService modelingTreeViewService;

    /**
     * Used only by checkRelated, so it must be injected before that method is called or the call
     * fails with a NullPointerException.
     */
    public ModelingTreeviewRelationHandler relationHandler;

    @Override
    public boolean isCopyConvertor() {
        return true;
    }

    public void setModelingTreeViewService(
            IModelingTreeViewService modelingTreeViewService) {
        this.modelingTreeViewService = modelingTreeViewService;
    }

    public void setRelationHandler(
            ModelingTreeviewRelationHandler relationHandler) {
        this.relationHandler = relationHandler;
    }
    @Override
    public IModelingTreeViewService getService() {
        return modelingTreeViewService;
    }

    @Override
    public boolean isImportAndExportConvertor() {
        return true;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        try {
            HQLInfo hqlInfo = new HQLInfo();
            // The HQL alias modelingTreeView reaches the application through the owning model's
            // fdApplication association.
            hqlInfo.setWhereBlock(
                    "modelingTreeView.modelMain.fdApplication.fdId=:fdAppId");
            hqlInfo.setParameter("fdAppId", fdAppId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            // A failed query is logged and turned into an empty list, so the caller carries on as
            // if the application had no tree views.
            logger.error(e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    @Override
    public void afterJSONToForm(ImportContext importContext, String oldFdId)
            throws Exception {
        ModelingTreeViewForm form = (ModelingTreeViewForm) importContext.getForm();
        // Reader IDs are checked against the database through the base DAO, and the filtered value
        // is written back before the base afterJSONToForm handling runs.
        String authSearchReaderIds = DatainitRelationUtil.filterNotExistOrg(form.getAuthSearchReaderIds(),getService().getBaseDao());
        form.setAuthSearchReaderIds(authSearchReaderIds);
        super.afterJSONToForm(importContext, oldFdId);
    }

    @Override
    public List<? extends IBaseModel> findByModelId(String fdModelId) {
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock(
                    "modelingTreeView.modelMain.fdId=:fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("", e);
            return Collections.emptyList();
        }
    }

    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {
        ModelingTreeViewForm form = (ModelingTreeViewForm) importContext.getForm();
        String oldConfig = form.getFdConfig();
        // Under strategy 4, when the runtime reports a different system, the whole config is
        // dropped and the ID remapping below is skipped, but the base handling still runs.
        if (importContext.getStrategy() == 4) {
            Boolean sameSystem = importContext.getProcessRuntime().getSameSystem();
            if (!sameSystem) {
                form.setFdConfig(null);
                super.beforeFormToModel(importContext);
                return;
            }
        }
        // Without ID replacement the imported config is kept exactly as exported.
        if (importContext.isReplaceId()) {
            try {
                // A null or malformed config makes fromObject throw, which lands in the catch
                // below.
                JSONObject newCfg = JSONObject.fromObject(oldConfig);
                // Related IDs are remapped first; the fdWhereBlock conditions of each other-node
                // are cleaned afterwards on the same parsed object.
                replaceRelationId(newCfg, importContext.getProcessRuntime().getIdReplace(), form);
                if (newCfg.containsKey("fdOtherNode")) {
                    JSONArray fdOtherNode = newCfg.getJSONArray("fdOtherNode");
                    for (int i = 0; i < fdOtherNode.size(); i++) {
                        JSONObject otherNode = (JSONObject) fdOtherNode
                                .get(i);
                        if (otherNode.containsKey("fdWhereBlock")) {
                            // A fdWhereBlock that is not a JSON array, or is an empty array, comes
                            // back as null and is stored as such.
                            JSONArray tw = formatActionJsonArray(
                                    otherNode.get("fdWhereBlock"));
                            otherNode.put("fdWhereBlock",tw);
                        }
                        newCfg.put("fdOtherNode", fdOtherNode);
                    }
                }
                form.setFdConfig(newCfg.toString());
            } catch (Exception e) {
                if(logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("大字段映射失败，error msg")
                            .append(e.getMessage()).append("\nSysModelingBehaviorForm.id=")
                            .append(form.getFdId()).append("\nerror Date:").append(oldConfig)
                            .toString());
                }
              //不抛异常，容错
            }
        }

        super.beforeFormToModel(importContext);
    }

    /**
     * Rewrites the ID-bearing keys of the config in place. If fdRootNode is missing, nothing is
     * changed, and fdOtherNode is not visited either.
     */
    private void replaceRelationId(JSONObject viewCfg,ValueSetMap<String, String> idReplace, ModelingTreeViewForm treeViewForm) {
        if(!viewCfg.containsKey("fdRootNode")) {
            return;
        }
        JSONObject fdRootNode = viewCfg.getJSONObject("fdRootNode");
        //替换“fdRootNode”节点中关联应用为新关联ID
        String fdRootViewAppId = fdRootNode.optString("fdRootViewAppId");
        changeTargetId(fdRootViewAppId,idReplace,fdRootNode,treeViewForm,"fdRootViewAppId");
        //替换“fdRootNode”节点中关联模型为新关联ID
        String fdRootViewModelId = fdRootNode.optString("fdRootViewModelId");
        changeTargetId(fdRootViewModelId,idReplace,fdRootNode,treeViewForm,"fdRootViewModelId");
        //替换“fdRootNode”节点中关联视图为新视图ID
        String fdRootViewFdId = fdRootNode.optString("fdRootViewFdId");
        changeTargetId(fdRootViewFdId,idReplace,fdRootNode,treeViewForm,"fdRootViewFdId");
        //替换“fdOtherNode”节点中所有关联ID
        if(!viewCfg.containsKey("fdOtherNode")) {
            return;
        }
        JSONArray fdOtherNode = viewCfg.getJSONArray("fdOtherNode");
        // Every element of fdOtherNode is cast to a JSONObject, and four keys are remapped in
        // each: target model, tree view app, tree view model and tree view ID.
        for (int i = 0; i < fdOtherNode.size(); i++) {
            JSONObject otherNode = (JSONObject) fdOtherNode
                    .get(i);
            //替换 "fdTargetModelId" 节点信息
            String fdTargetModelId = otherNode.optString("fdTargetModelId");
            changeTargetId(fdTargetModelId,idReplace,otherNode,treeViewForm,"fdTargetModelId");
            //替换 "fdTreeViewAppId" 节点信息
            String fdTreeViewAppId = otherNode.optString("fdTreeViewAppId");
            changeTargetId(fdTreeViewAppId,idReplace,otherNode,treeViewForm,"fdTreeViewAppId");
            //替换 "fdTreeViewModelId" 节点信息
            String fdTreeViewModelId = otherNode.optString("fdTreeViewModelId");
            changeTargetId(fdTreeViewModelId,idReplace,otherNode,treeViewForm,"fdTreeViewModelId");
            //替换 "fdTreeViewFdId" 为新的ModelingTreeView 树视图ID
            String fdTreeViewFdId = otherNode.optString("fdTreeViewFdId");
            changeTargetId(fdTreeViewFdId,idReplace,otherNode,treeViewForm,"fdTreeViewFdId");
        }

    }

    /**
     * Replaces node[key] only when the ID is non-empty and present in the replacement map. For
     * example, if the map holds "a1" to "b2", then {"fdTreeViewFdId":"a1"} becomes
     * {"fdTreeViewFdId":"b2"}, while an unmapped or empty ID leaves the node untouched.
     */
    private void changeTargetId(String fdRootViewAppId,
            ValueSetMap<String, String> idReplace, JSONObject fdRootNode, ModelingTreeViewForm treeViewForm,String key) {
        if(StringUtil.isNotNull(fdRootViewAppId) && idReplace.containsKey(fdRootViewAppId)) {
            fdRootNode.put(key, idReplace.get(fdRootViewAppId));
            if(logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("【复制新版本】ModelingTreeView(")
                    .append(treeViewForm.getFdId()).append(")配置信息的")
                    .append("\"").append(key).append("\"")
                    .append("字段把fdRootViewAppId从")
                    .append("\"").append(fdRootViewAppId)
                    .append("\"").append("变更为")
                    .append("\"").append(idReplace.get(fdRootViewAppId)).append("\"")
                    .toString());
            }
        }
    }

    /**
     * 把fdWhereBlock的条件整理为新的JSONArray，并清除其中不存在的组织架构引用
     * @param orgStr fdWhereBlock的值
     * @return 整理后的JSONArray，非JSONArray或为空时返回null
     * @throws Exception
     */
    private JSONArray formatActionJsonArray(Object orgStr) throws Exception {
        if (!(orgStr instanceof JSONArray)) {
            return null;
        }
        JSONArray json = (JSONArray)orgStr;
        if(json.isEmpty()) {
            return null;
        }
        JSONArray newJson = new JSONArray();
        Iterator it = json.iterator();
        JSONObject item = null;
        while(it.hasNext()) {
            // Each element must be a JSONObject; any other element throws a ClassCastException,
            // which the catch in beforeFormToModel absorbs.
            item = (JSONObject)(it.next());
            // The item is cleaned in place and then added to the new array, so the result keeps
            // the original order.
            jugdeItemAddressExist(item);
            newJson.add(item);
        }
        return newJson;
    }

    /**
     * Blanks a condition value only when all of these hold: name.type contains the organization
     * model package, type.value is "1", and expression.value names no existing SysOrgElement. For
     * example,
     * {"name":{"type":"...organization.model.SysOrgPerson"},"type":{"value":"1"},"expression":{"value":"x","text":"t"}}
     * with no element "x" ends with text and value both "".
     */
    private void jugdeItemAddressExist(JSONObject item) throws Exception {
        if(!item.containsKey("name")) {
            return;
        }
        JSONObject name = item.getJSONObject("name");
        // This is a substring match, so any type name inside the organization model package
        // qualifies.
        if(!name.containsKey("type") || !name.getString("type").contains("com.selnotix.kmss.sys.organization.model")) {
            return;
        }
        if(!item.containsKey("type")) {
            return;
        }
        JSONObject type = item.getJSONObject("type");
        if(!type.containsKey("value") || !"1".equals(type.getString("value"))) {
            return;
        }
        if(!item.containsKey("expression")) {
            return;
        }
        JSONObject expression = item.getJSONObject("expression");
        if(!expression.containsKey("value")) {
            return;
        }
        String value = expression.getString("value");
        // Existence is always checked against the SysOrgElement entity, whatever subtype the
        // condition names.
        boolean isExist = getService().getBaseDao().isExist("com.selnotix.kmss.sys.organization.model.SysOrgElement",value);
        if(!isExist) {
            if(logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("捕捉到不存在的用户 置空处理 id=\t").append(value).toString());
                logger.debug(item.toString());
            }
            expression.put("text", "");
            expression.put("value", "");
            item.put("expression", expression);
        }
    }

    @Override
    public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse, String type) {
        // All dependency lookups are delegated to the relation handler without change.
        return relationHandler.checkRelated(fdId,inverse,type);
    }
}
