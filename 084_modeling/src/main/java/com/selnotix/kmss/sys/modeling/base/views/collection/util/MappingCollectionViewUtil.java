/*
 * Collects the field mappings used by one collection view by parsing its fdConfig JSON.
 * fieldMappings walks the where block under fdCommon, then the fdPcCfg sections, then the
 * fdMobileCfg sections, and appends each section's results in that order. Each helper takes a
 * fresh template from getTempModel, tagged with the view's model and name and a location enum, and
 * hands it with its JSON to ModelingFieldMappingUtil, which fills the helper's list. All helpers
 * read the single view held in mobileListView, so it must be set before fieldMappings runs.
 */
package com.selnotix.kmss.sys.modeling.base.views.collection.util;

import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComLocalEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.util.ModelingFieldMappingUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappingCollectionViewUtil {
        private static final Logger logger = LoggerFactory.getLogger(MappingCollectionViewUtil.class);
    /**
     * The view whose fdConfig is parsed and whose model, name and id go into every mapping and log
     * line; fieldMappings and every helper read it, so a null here fails on first use.
     */
    private ModelingAppCollectionView mobileListView;

    public MappingCollectionViewUtil(ModelingAppCollectionView mobileListView) {
       this.mobileListView = mobileListView;
    }

    public ModelingAppCollectionView getMobileListView() {
        return mobileListView;
    }

    public void setMobileListView(ModelingAppCollectionView mobileListView) {
        this.mobileListView = mobileListView;
    }
    /**
     * A new template is built on each call, so each section's mappings carry their own location
     * enum instead of sharing one object across sections.
     */
    private ModelingFieldMapping getTempModel(MappingComLocalEnum comLocalEnum) {
        ModelingFieldMapping mapping = new ModelingFieldMapping(mobileListView);
        ModelingAppModel modelingAppModel = mobileListView.getFdModel();
        mapping.setModelMain(modelingAppModel);
        mapping.setLocal(comLocalEnum);
        mapping.setFdComTitle(mobileListView.getFdName());
        return mapping;
    }
    /**
     * Result order is where conditions, then PC search, sort, display and operation, then mobile
     * search, sort, subject, summary and display; a section whose key is absent adds nothing.
     */
    public List<ModelingFieldMapping> fieldMappings(){
        List<ModelingFieldMapping> allMapping = new ArrayList<>();
        // Read outside the try block, so a null view throws to the caller instead of being logged.
        String cfg = mobileListView.getFdConfig();
        try{
            JSONObject object = JSONObject.fromObject(cfg);
            JSONObject CommonObj = object.getJSONObject("fdCommon");
             // 条件(where)
            JSONObject whereBlock = CommonObj.getJSONObject("fdWhereBlock");
            // commonCfg is mapped on its own, whether or not the per-device arrays below exist.
            if (whereBlock.has("commonCfg")) {
                JSONArray commonCfg = whereBlock.getJSONArray("commonCfg");
                List<ModelingFieldMapping> whereMapping = whereMapping(commonCfg);
                allMapping.addAll(whereMapping);
            }
            // The PC and mobile where arrays are used only as a pair: a block with commonCfg and
            // pcCfg but no mobileCfg yields just the commonCfg mappings.
            if (whereBlock.has("pcCfg") && whereBlock.has("mobileCfg")){
                JSONArray pcCfg = whereBlock.getJSONArray("pcCfg");
                JSONArray mobileCfg = whereBlock.getJSONArray("mobileCfg");
                List<ModelingFieldMapping> whereMappingPc = whereMapping(pcCfg);
                List<ModelingFieldMapping> whereMappingMobile = whereMapping(mobileCfg);
                allMapping.addAll(whereMappingPc);
                allMapping.addAll(whereMappingMobile);
            }

            // Reached only after the where block has been read, so where mappings come first in
            // the list.
            JSONObject fdPcCfg = object.getJSONObject("fdPcCfg");

            // 查询字段(fdCondition)
            if (fdPcCfg.containsKey("fdCondition")) {
                JSONArray condition = fdPcCfg.getJSONArray("fdCondition");
                List<ModelingFieldMapping> conditionMapping = conditionMapping(condition);
                allMapping.addAll(conditionMapping);
            }

            // 排序(fdOrder)
            if (fdPcCfg.containsKey("fdOrder")) {
                JSONArray fdOrder = fdPcCfg.getJSONArray("fdOrder");
                List<ModelingFieldMapping> conditionMapping = orderByMapping(fdOrder);
                allMapping.addAll(conditionMapping);
            }

            //（fdDisplay）
            // 需要展示的字段
            if (fdPcCfg.containsKey("fdDisplay")) {
                JSONArray fdDisplay = fdPcCfg.getJSONArray("fdDisplay");
                List<ModelingFieldMapping> conditionMapping = displayMapping(fdDisplay);
                allMapping.addAll(conditionMapping);
            }

            // 操作(fdOperation)
            if (fdPcCfg.containsKey("fdOperation")) {
                JSONArray fdOperation = fdPcCfg.getJSONArray("fdOperation");
                List<ModelingFieldMapping> conditionMapping = operationMapping(fdOperation);
                allMapping.addAll(conditionMapping);
            }


            // Read after all PC sections, so if this lookup fails the PC and where mappings
            // already added are still returned.
            JSONObject fdMobileCfg = object.getJSONObject("fdMobileCfg");
            // 查询字段
            if (fdMobileCfg.containsKey("fdCondition")) {
                JSONArray condition = fdMobileCfg.getJSONArray("fdCondition");
                List<ModelingFieldMapping> conditionMapping = conditionMapping(condition);
                allMapping.addAll(conditionMapping);
            }

            // 排序(fdOrder)
            if (fdMobileCfg.containsKey("fdOrder")) {
                JSONArray fdOrder = fdMobileCfg.getJSONArray("fdOrder");
                List<ModelingFieldMapping> conditionMapping = orderByMapping(fdOrder);
                allMapping.addAll(conditionMapping);
            }

            //(fdSubject)
            // 主题
            if (fdMobileCfg.containsKey("fdSubject")) {
                // Subject is the only section stored as a single object rather than an array, so
                // it goes through subjectMapping instead of coverField.
                JSONObject fdSubject = fdMobileCfg.getJSONObject("fdSubject");
                List<ModelingFieldMapping> conditionMapping = subjectMapping(fdSubject);
                allMapping.addAll(conditionMapping);
            }

            //(fdSummary)
            // 摘要
            if (fdMobileCfg.containsKey("fdSummary")) {
                JSONArray fdSummary = fdMobileCfg.getJSONArray("fdSummary");
                List<ModelingFieldMapping> conditionMapping = summaryMapping(fdSummary);
                allMapping.addAll(conditionMapping);
            }

            //（fdDisplay）
            // 需要展示的字段
            if (fdMobileCfg.containsKey("fdDisplay")) {
                JSONArray fdDisplay = fdMobileCfg.getJSONArray("fdDisplay");
                List<ModelingFieldMapping> conditionMapping = displayMapping(fdDisplay);
                allMapping.addAll(conditionMapping);
            }
        }catch (Exception e){
            // Any parse or lookup failure is logged with the raw config and the view id, and is
            // not rethrown; mappings gathered before the failure stay in the list returned below.
            logger.warn("格式转换失败【" + cfg + "】 mobileListView=" + mobileListView.getFdId(), e);
        }
        return allMapping;
    }

    /**
     * 主题
     * @param subject
     * @return
     */
    private List<ModelingFieldMapping> subjectMapping(JSONObject subject){
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        // An empty subject object returns an empty list without building a template.
        if (subject.size() <= 0){
            return mappingList;
        }

        ModelingFieldMapping mapping = this.getTempModel(MappingComLocalEnum.SUBJECT);
        // Only the field key of the subject object is used; it is passed with the SUBJECT template
        // to putMappingList, which is given mappingList to add into.
        String subjectFieldIs = subject.getString("field");
        ModelingFieldMappingUtil.putMappingList(subjectFieldIs,mapping,mappingList);
        return mappingList;
    }

    /**
     * 摘要
     * @param summary
     * @return
     */
    private List<ModelingFieldMapping> summaryMapping(JSONArray summary){
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        // Same pattern as the other array helpers: one template tagged SUMMARY, expanded by
        // coverField against the whole array into mappingList.
        ModelingFieldMapping mappingMain = this.getTempModel(MappingComLocalEnum.SUMMARY);
        ModelingFieldMappingUtil.coverField(summary,mappingMain,mappingList);
        return mappingList;
    }


    /**
     * 操作
     * @param fdOperation
     * @return
     */
    private List<ModelingFieldMapping> operationMapping(JSONArray fdOperation){
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        // Operation entries are tagged OPERATION; this helper is reached only from the PC section.
        ModelingFieldMapping mappingMain = this.getTempModel(MappingComLocalEnum.OPERATION);
        ModelingFieldMappingUtil.coverField(fdOperation,mappingMain,mappingList);
        return mappingList;
    }

    /**
     * 需要展示的字段
     * @param display
     * @return
     */
    private List<ModelingFieldMapping> displayMapping(JSONArray display){
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        // Display entries from both PC and mobile are tagged SELECT, so the two sources cannot be
        // told apart by location.
        ModelingFieldMapping mappingMain = this.getTempModel(MappingComLocalEnum.SELECT);
        ModelingFieldMappingUtil.coverField(display,mappingMain,mappingList);
        return mappingList;
    }

    /**
     * 排序
     * @param orderBy
     * @return
     */
    private List<ModelingFieldMapping> orderByMapping(JSONArray orderBy){
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        // Sort entries from both PC and mobile share the SORT tag.
        ModelingFieldMapping mappingMain = this.getTempModel(MappingComLocalEnum.SORT);
        ModelingFieldMappingUtil.coverField(orderBy,mappingMain,mappingList);
        return mappingList;
    }

    /**
     * 查询字段
     * @param condition
     * @return
     */
    private List<ModelingFieldMapping> conditionMapping(JSONArray condition){
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        // Search fields are tagged SEARCH for both PC and mobile config.
        ModelingFieldMapping mappingMain = this.getTempModel(MappingComLocalEnum.SEARCH);
        ModelingFieldMappingUtil.coverField(condition,mappingMain,mappingList);
        return mappingList;
    }

    /**
     * 条件
     * @param where
     * @return
     */
    private List<ModelingFieldMapping> whereMapping(JSONArray where){
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        // Called once for commonCfg and once each for pcCfg and mobileCfg, all tagged WHERE.
        ModelingFieldMapping mappingMain = this.getTempModel(MappingComLocalEnum.WHERE);
        ModelingFieldMappingUtil.coverField(where,mappingMain,mappingList);
        return mappingList;
    }
}
