/*
 * Prepares resource panel records for import and export of modeling applications. After JSON is
 * read into a form, search reader ids that no longer exist are pruned. Before the form becomes a
 * model, fdConfig has its target model id and drill-through view id remapped, and organization
 * conditions pointing at missing org elements are blanked. A cross-system import under strategy 4
 * is skipped when the target model has no mapped id. Relation checks go to the injected relation
 * handler.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingResourcePanelForm;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingResourcePanelService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.relation.ModelingResourcePanelRelationHandler;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ModelingResourcePanelConvertor extends ModelingFormBaseConvertor {

    /**
     * Both fields are set by injection. The service backs the queries, the base DAO and the
     * existence checks; the handler answers checkRelated.
     */
    private IModelingResourcePanelService modelingResourcePanelService;
    private ModelingResourcePanelRelationHandler relationHandler;

    public void setModelingResourcePanelService(IModelingResourcePanelService modelingResourcePanelService) {
        this.modelingResourcePanelService = modelingResourcePanelService;
    }

    public void setRelationHandler(ModelingResourcePanelRelationHandler relationHandler) {
        this.relationHandler = relationHandler;
    }

    @Override
    public IModelingResourcePanelService getService() {
        return modelingResourcePanelService;
    }

    @Override
    public boolean isImportAndExportConvertor() {
        return true;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        // Same lookup as findByModelId, but keyed on the model's application; any query failure
        // becomes an empty list.
        List<? extends IBaseModel> findList = null;
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock(
                    "modelingResourcePanel.modelMain.fdApplication.fdId=:fdAppId");
            hqlInfo.setParameter("fdAppId", fdAppId);
            findList = getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return Collections.emptyList();
        }
        return findList;
    }
    @Override
    public void afterJSONToForm(ImportContext importContext, String oldFdId) throws Exception {
        // Reader ids are filtered against the base DAO before the base step runs, so it sees only
        // ids that exist.
        ModelingResourcePanelForm form = (ModelingResourcePanelForm) importContext.getForm();
        String authSearchReaderIds = DatainitRelationUtil.filterNotExistOrg(
                form.getAuthSearchReaderIds(),
                getService().getBaseDao());
        form.setAuthSearchReaderIds(authSearchReaderIds);
        super.afterJSONToForm(importContext, oldFdId);
    }
    @Override
    public List<? extends IBaseModel> findByModelId(String fdModelId) {
        List<? extends IBaseModel> findList = null;
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock(
                    "modelingResourcePanel.modelMain.fdId=:fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
            findList = getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("", e);
            return Collections.emptyList();
        }

        return findList;
    }

    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {
        ModelingResourcePanelForm form = (ModelingResourcePanelForm) importContext.getForm();
        boolean isDelFlowExps = importContext.getStrategy() == 10;
        String oldConfig = form.getFdConfig();
        if (importContext.isReplaceId()) {
	        ValueSetMap<String, String> idReplace = importContext.getProcessRuntime().getIdReplace();
            try{
                // The config is parsed twice. The table and source objects edited in cfg are
                // copied into newCfg, and all other keys in newCfg come straight from the original
                // string.
                JSONObject cfg = JSONObject.fromObject(oldConfig);
                JSONObject newCfg = JSONObject.fromObject(oldConfig);
                //处理列表配置中的条件
                JSONObject table = cfg.getJSONObject("table");
                // formatActionJsonArray returns null for a non-array or an empty array, and that
                // null is what gets put back under "where".
                if(table.containsKey("where")){
                    JSONArray tw = formatActionJsonArray(table.get("where"));
                    table.put("where",tw);
                }
                newCfg.put("table", table);
                // Both helpers edit the source object in place; the edits reach newCfg when source
                // is put into it below.
                replaceTargetModel(cfg.getJSONObject("source"), idReplace);
                // 替换穿透视图id
                replaceThrough(cfg.getJSONObject("source"), idReplace);
                //处理筛选配置、过滤配置等  key:where,color
                JSONObject source = cfg.getJSONObject("source");
                if(source.containsKey("where")){
                    JSONArray sw = formatActionJsonArray(source.get("where"));
                    source.put("where",sw);
                }
                if(source.containsKey("color")){
                    JSONArray c = formatActionJsonArray(source.get("color"));
                    source.put("color",c);
                }
                newCfg.put("source", source);
                form.setFdConfig(newCfg.toString());
            }catch(Exception e){
                // On failure fdConfig is left untouched, because it is only written after every
                // step has succeeded.
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("大字段映射失败，error msg")
                            .append(e.getMessage()).append("\nSysModelingBehaviorForm.id=")
                            .append(form.getFdId()).append("\nerror Date:")
                            .append(oldConfig).toString());
                }
            }
        }
        super.beforeFormToModel(importContext);
    }

    /**
     * Each item is taken to be a JSON object. It is checked for a missing org reference, possibly
     * blanked, and copied into a new array in the same order.
     */
    private JSONArray formatActionJsonArray(Object orgStr) throws Exception {
        if (!(orgStr instanceof JSONArray)) {
            return null;
        }
        JSONArray json = (JSONArray) orgStr;
        if(json.isEmpty()){
            return null;
        }
        JSONArray newJson = new JSONArray();
        Iterator it = json.iterator();
        while (it.hasNext()) {
            JSONObject item = (JSONObject) it.next();
            jugdeItemAddressExist(item);
            newJson.add(item);
        }
        return newJson;
    }
    /**
     * Skips an import only when all three hold: the strategy is 4, the source is another system,
     * and the form's target model id has no entry in idReplace.
     */
    @Override
    public boolean isIgnoreImport(ImportContext importContext) {
        Boolean sameSystem = importContext.getProcessRuntime().getSameSystem();
        // 非同系统导入时，目标模型不存在则忽略导入
        if (importContext.getStrategy() == 4 && !sameSystem) {
            ModelingResourcePanelForm form = (ModelingResourcePanelForm) importContext.getForm();
            ValueSetMap<String, String> idReplace = importContext.getProcessRuntime().getIdReplace();
            if (!idReplace.containsKey(form.getModelTargetId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only on an item whose name.type contains the organization model package, whose
     * type.value is "1", and which has an expression.value. If no SysOrgElement with that id
     * exists, the expression's text and value are set to "". For example,
     * {"name":{"type":"...organization.model.X"},"type":{"value":"1"},"expression":{"value":"x"}}
     * with no element x has its value cleared.
     */
    private void jugdeItemAddressExist(JSONObject item) throws Exception {
        if (!item.containsKey("name")) {
            return;
        }
        JSONObject name = item.getJSONObject("name");
        if (!name.containsKey("type")) {
            return;
        }
        String nameType = name.getString("type");
        if (!nameType.contains("com.selnotix.kmss.sys.organization.model")) {
            return;
        }
        if (!item.containsKey("type"))
            return;
        JSONObject type = item.getJSONObject("type");
        if(!type.containsKey("value") || !"1".equals(type.getString("value"))){
            return;
        }
        if (!item.containsKey("expression")) {
            return;
        }
        JSONObject expression = item.getJSONObject("expression");
        if (!expression.containsKey("value")) {
            return;
        }
        String value = expression.getString("value");
        boolean isExist = getService().getBaseDao().isExist("com.selnotix.kmss.sys.organization.model.SysOrgElement", value);
        if (!isExist) {
            if (logger.isDebugEnabled()) {
                logger.debug("捕捉到不存在的用户 置空处理 id=\t" + value);
                logger.debug(item.toString());
            }
            expression.put("text", "");
            expression.put("value", "");
            item.put("expression", expression);
        }
    }

    /**
     * Only source.model.id is remapped, and only when idReplace holds it.
     */
    private void replaceTargetModel(JSONObject source, ValueSetMap<String, String> idReplace) {
        if (source.containsKey("model")) {
            JSONObject model = source.getJSONObject("model");
            if (model.containsKey("id")) {
                String id = model.getString("id");
                if (idReplace.containsKey(id)) {
                    String newModelId = idReplace.get(id);
                    model.put("id", newModelId);
                    source.put("model", model);
                }
            }
        }
    }

    private void replaceThrough(JSONObject source, ValueSetMap<String, String> idReplace) {
        if (source.containsKey("through")) {
            JSONObject through = source.getJSONObject("through");
            if (through.containsKey("isThrough") && through.containsKey("view")) {
                String isThrough = through.getString("isThrough");
                JSONObject view = through.getJSONObject("view");
                // For example, through {"isThrough":"1","view":{"default":"0","id":"A"}} with A
                // mapped to B gets view id B; a view with default "1" keeps its id.
                if ("1".equals(isThrough) && view.containsKey("default") && view.containsKey("id")) {
                    // 非默认视图时才做idReplace
                    if ("0".equals(view.getString("default"))) {
                        String id = view.getString("id");
                        // The id is replaced only when idReplace maps it, so unmapped ids keep
                        // their old value.
                        if (idReplace.containsKey(id)) {
                            String newId = idReplace.get(id);
                            view.put("id", newId);
                            through.put("view", view);
                            source.put("through", through);
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates entirely to the relation handler, so it must be injected before use.
     */
    @Override
    public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse, String type) {
        return relationHandler.checkRelated(fdId, inverse, type);
    }
}
