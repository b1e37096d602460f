/*
 * Converts the list-view records of a modeling app during copy and import/export. Lookups by app
 * or by model return an empty list when an error occurs. On import with strategy 10, the form's
 * display, condition, order-by and where-block configs are stripped of flow fields.
 * afterFormToModel then parks the linked view in the import context's custom map and clears it on
 * the model, and beforeCommit puts it back and updates the record. The two hooks must share one
 * context and see the same model fdId.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppListviewForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.FlowFieldsFilterUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppListviewConvertor extends ModelingFormBaseConvertor {
    @Override
    public boolean isCopyConvertor() {
        return true;
    }

    @Override
    public boolean isImportAndExportConvertor() {
        return true;
    }

    private static Logger logger = LoggerFactory.getLogger(ModelingAppListviewConvertor.class);
    private IModelingAppListviewService modelingAppListviewService;

    public void setModelingAppListviewService(IModelingAppListviewService modelingAppListviewService) {
        this.modelingAppListviewService = modelingAppListviewService;
    }

    @Override
    public IModelingAppListviewService getService() {
        return modelingAppListviewService;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        // Any exception from the service is logged and swallowed, so callers get an empty list
        // instead of a failure.
        try {
            return getService().findByAppId(fdAppId);
        } catch (Exception e) {
            logger.error("", e);
        }
        return Collections.emptyList();
    }

    @Override
    public List<? extends IBaseModel> findByModelId(String fdModelId) {
        try {
            // The where block uses the entity alias modelingAppListview and binds the model id as
            // a named parameter; errors fall through to the empty list below.
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("modelingAppListview.fdModel.fdId=:fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("", e);
        }
        return Collections.emptyList();
    }

    @Override
    public Set<String> buildExportIgnoreFileds() {
        // Starts from the parent's ignore set and adds three list-view fields, so those fields are
        // left out of exports.
        Set<String> ignoreFileds = super.buildExportIgnoreFileds();
        ignoreFileds.add("fdDisplayText");  // 调整字段显示
        ignoreFileds.add("fdConditionText");  // 高级查询条件
        ignoreFileds.add("fdEnableFlow");
        return ignoreFileds;
    }

    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {
        super.beforeFormToModel(importContext);
        ModelingAppListviewForm form = (ModelingAppListviewForm) importContext.getForm();
        // Flow-field filtering only runs for strategy 10; for any other strategy this method
        // leaves the four configs as they are.
        if(importContext.getStrategy() == 10) {
            form.setFdDisplay(flowFieldFilter(form.getFdDisplay()));
            form.setFdCondition(flowFieldFilter(form.getFdCondition()));
            form.setFdOrderBy(flowFieldFilter(form.getFdOrderBy()));
            form.setFdWhereBlock(flowFieldFilter(form.getFdWhereBlock()));
        }
    }

    /**
     * 流程字段过滤掉
     */
    private String flowFieldFilter(String config) {
        // Only a non-empty string that starts with [ and ends with ] is parsed as a JSON array;
        // null, empty or object-shaped configs are returned as given. The array is pruned in two
        // passes, first on each entry's field key against the flow fields, then on its predefined
        // key against the predefined fields, and is then serialized back to a string.
        if(!StringUtil.isNull(config) && config.startsWith("[") && config.endsWith("]")){
            JSONArray arr = JSONArray.fromObject(config);
            FlowFieldsFilterUtil.removeFromArrayIfContainsFlowField(arr, "field", FlowFieldsFilterUtil.getFlowFields());
            FlowFieldsFilterUtil.removeFromArrayIfContainsFlowField(arr, "predefined", FlowFieldsFilterUtil.getPredefinedFields());
            return arr.toString();
        }
        return config;
    }

    @Override
    public void afterFormToModel(ImportContext importContext) throws Exception {
        super.afterFormToModel(importContext);
        ModelingAppListview model = (ModelingAppListview) importContext.getModel();
        // Example: a model with fdId abc stores its view under listview_abc_viewid; beforeCommit
        // rebuilds the same key, so fdId must not change between the two hooks.
        if (model.getFdView() != null) {
            // 暂存视图，提交前再关联
            String viewKey = new StringBuilder("listview_").append(model.getFdId()).append("_viewid").toString();
            importContext.getCustomContext().put(viewKey, model.getFdView());
            model.setFdView(null);
        }
        // Copies the main model name from the linked fdModel, which must already be set at this
        // point.
        model.setFdModelName(model.getFdModel().getFdMainModelName());
    }

    @Override
    public void beforeCommit(ImportContext importContext) throws Exception {
        super.beforeCommit(importContext);
        ModelingAppListview model = (ModelingAppListview) importContext.getModel();
        // 补回暂存的视图
        String viewKey = new StringBuilder("listview_").append(model.getFdId()).append("_viewid").toString();
        // When no view was parked, the model's view stays as it is, yet the model is still updated
        // below.
        if (importContext.getCustomContext().containsKey(viewKey)) {
            ModelingAppView fdView = (ModelingAppView) importContext.getCustomContext().get(viewKey);
            model.setFdView(fdView);
        }
        getService().update(model);
    }

}
