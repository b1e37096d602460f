/*
 * Converts the mobile list views of a modeling app during copy and import/export. Lookups by app
 * or by model log errors and return an empty list. On import, beforeFormToModel parses fdViewCfg
 * and walks each entry of its views array. When ids are replaced, it remaps the entry's fdViewId
 * through the old-to-new id map. For strategy 10, it swaps a flow-field title for the system
 * number and prunes flow fields from the summary, display, condition, order-by and where-block
 * arrays. The config is written back before the base conversion runs.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.mobile.forms.ModelingAppMobileListViewForm;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileListViewService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.FlowFieldsFilterUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppMobileListViewConvertor extends ModelingFormBaseConvertor {
    @Override
    public boolean isCopyConvertor() { return true; }
    @Override
    public boolean isImportAndExportConvertor() { return true; }
    private static Logger logger = LoggerFactory.getLogger(ModelingAppMobileListViewConvertor.class);

    private IModelingAppMobileListViewService modelingAppMobileListViewService;
    public void setModelingAppMobileListViewService(IModelingAppMobileListViewService modelingAppMobileListViewService) {
        this.modelingAppMobileListViewService = modelingAppMobileListViewService;
    }
    @Override
    public IModelingAppMobileListViewService getService() {
        return modelingAppMobileListViewService;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        try {
            List<ModelingAppMobileListView> rs = getService().findByAppId(fdAppId);
            // A non-empty result is returned as it is; an empty result or an exception yields an
            // empty list.
            if (rs.size() > 0) {
                return rs;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return Collections.emptyList();
    }
    @Override
    public List<? extends IBaseModel> findByModelId(String fdModelId) {
        try {
            HQLInfo hqlInfo = new HQLInfo();
            // Filters on the model id through the modelingAppMobileListView alias; exceptions are
            // logged and give an empty list.
            hqlInfo.setWhereBlock("modelingAppMobileListView.fdModel.fdId=:fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("", e);
        }
        return Collections.emptyList();
    }

    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {
        ModelingAppMobileListViewForm mListViewForm = (ModelingAppMobileListViewForm)importContext.getForm();
        // 替换fdViewCfg的字段，需要知道新旧Id的对应关系
        String viewCfg = mListViewForm.getFdViewCfg();
        // A non-empty config is serialized back onto the form even when views is missing or
        // nothing changed.
        if(StringUtil.isNotNull(viewCfg)){
            JSONObject cfg = JSONObject.fromObject(viewCfg);
            if(cfg.containsKey("views")){
                JSONArray views = cfg.getJSONArray("views");
                for(int i = 0; i < views.size(); i++){
                    JSONObject viewInfo = views.getJSONObject(i);
                    // Id replacement and flow-field filtering are independent, so one view can go
                    // through both, with replacement first.
                    if(importContext.isReplaceId()){
                        replaceRelationId(viewInfo, importContext.getProcessRuntime().getIdReplace(), mListViewForm);
                    }
                    // 过滤流程字段
                    if(importContext.getStrategy() == 10){
                        if (viewInfo.containsKey("fdSubject")) {
                            JSONObject fdSubject = viewInfo.getJSONObject("fdSubject");
                            // 标题字段使用系统编号
                            if(com.selnotix.kmss.sys.modeling.datainit.util.FlowFieldsFilterUtil.isContainsFlowField(fdSubject, "field", FlowFieldsFilterUtil.getFlowFields())){
                                fdSubject.put("field", "fdNumber");
                                fdSubject.put("text", "系统编号");
                            }
                        }
                        // 过滤掉流程字段 不支持流程字段的属性都包括 简要信息 要显示的数据 查询条件 默认排序字段 数据权限
                        viewInfoFilter(viewInfo, "fdSummary", "field", FlowFieldsFilterUtil.getFlowFields());
                        viewInfoFilter(viewInfo, "fdDisplay", "field", FlowFieldsFilterUtil.getFlowFields());
                        viewInfoFilter(viewInfo, "fdCondition", "field", FlowFieldsFilterUtil.getFlowFields());
                        viewInfoFilter(viewInfo, "fdOrderBy", "field", FlowFieldsFilterUtil.getFlowFields());
                        viewInfoFilter(viewInfo, "fdWhereBlock", "field", FlowFieldsFilterUtil.getFlowFields());
                        // The where block is pruned twice, on field against the flow fields and on
                        // predefined against the predefined fields; the other four arrays are only
                        // checked on field.
                        viewInfoFilter(viewInfo, "fdWhereBlock", "predefined", FlowFieldsFilterUtil.getPredefinedFields());
                    }
                }
            }
            mListViewForm.setFdViewCfg(cfg.toString());
        }
        super.beforeFormToModel(importContext);
    }

    /**
     * 数据权限，简要信息，查询条件，要显示的数据，默认排序字段 过滤掉流程字段
     */
    private void viewInfoFilter(JSONObject viewInfo, String arrayKey, String jsonKey, List<String> values) {
        // A missing array key is skipped. Labels of removed entries are also cut from the matching
        // "<key>Text" string as whole ";"-separated entries, e.g. "A;B;C" without "B" becomes "A;C".
        if(viewInfo.containsKey(arrayKey)) {
            JSONArray second = viewInfo.getJSONArray(arrayKey);
            List<String> removedText = FlowFieldsFilterUtil.removeFromArrayIfContainsFlowField(second, jsonKey, values);
            if(!removedText.isEmpty()){
                // Example: fdDisplay pairs with fdDisplayText; the text is only rewritten when
                // entries were removed and the text key exists.
                String textKey = arrayKey+"Text";
                if(viewInfo.containsKey(textKey)){
                    String text = viewInfo.getString(textKey);
                    text = FlowFieldsFilterUtil.removeTexts(text, removedText);
                    viewInfo.put(textKey, text);
                }
            }
        }
    }

    /**
     * Views without fdViewId, with an empty one, or with an id absent from the map keep their
     * value; the form is only used for the debug message.
     */
    private void replaceRelationId(JSONObject viewCfg, ValueSetMap<String, String> idReplace, ModelingAppMobileListViewForm mListViewForm) {
        if(!viewCfg.containsKey("fdViewId")){
            return;
        }
        String fdViewId = viewCfg.getString("fdViewId");
        if(StringUtil.isNotNull(fdViewId) && idReplace.containsKey(fdViewId)){
            viewCfg.put("fdViewId", idReplace.get(fdViewId));
            // The guard avoids building the message when debug logging is off.
            if(logger.isDebugEnabled()){
                logger.debug("【复制新版本】ModelingAppMobileListView("+mListViewForm.getFdId()
                        +")配置信息的fdViewId字段把viewId从\""+fdViewId+"\"变更为\""+idReplace.get(fdViewId)+"\"");
            }
        }
    }
}
