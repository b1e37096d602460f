/*
 * Collects the form fields a mobile list view uses from the JSON in its view configuration.
 * fieldMappings parses that configuration and walks each entry of its "views" array. For each key
 * present among subject, summary, condition, order-by and fixed where block, it calls a helper
 * that builds a template with the matching location and lets ModelingFieldMappingUtil add records
 * to a list. Results are appended in that key order, view after view. Every template reads the
 * model and name of the held list view, so it must be set before fieldMappings runs.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.util;

import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComLocalEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappingMobileListViewUtil {

    private static final Logger logger = LoggerFactory.getLogger(MappingMobileListViewUtil.class);
    private ModelingAppMobileListView mobileListView;

    public MappingMobileListViewUtil(ModelingAppMobileListView mobileListView) {
        this.mobileListView = mobileListView;
    }

    public ModelingAppMobileListView getMobileListView() {
        return this.mobileListView;
    }

    public void setMobileListView(ModelingAppMobileListView mobileListView) {
        this.mobileListView = mobileListView;
    }

    // 初始化一个字段映射对象
    private ModelingFieldMapping getTempModel(MappingComLocalEnum comLocalEnum) {
        // Each template carries the list view's model as main model, its name as component title
        // and the given location, which is how the records tell subject, summary, search, sort and
        // where fields apart.
        ModelingFieldMapping mapping = new ModelingFieldMapping(this.mobileListView);
        ModelingAppModel modelingAppModel = this.mobileListView.getFdModel();
        mapping.setModelMain(modelingAppModel);
        mapping.setLocal(comLocalEnum);
        mapping.setFdComTitle(this.mobileListView.getFdName());
        return mapping;
    }

    /**
     * 
     * @return 映射关系
     */
    public List<ModelingFieldMapping> fieldMappings() {
        List<ModelingFieldMapping> allMapping = new ArrayList<>();
        String cfg = this.mobileListView.getFdViewCfg();
        try {
            // Any parse error or missing "views" array is caught below, so a bad configuration
            // yields an empty or partial list instead of an exception.
            JSONObject object = JSONObject.fromObject(cfg);
            JSONArray views = object.getJSONArray("views");
            for (int i = 0; i < views.size(); i++) {
                // For a view like {"fdSubject":{...},"fdOrderBy":[...]} only the subject and sort
                // helpers run; absent keys add nothing.
                JSONObject item = views.getJSONObject(i);
                if (item.containsKey("fdSubject")) {
                    JSONObject subject = item.getJSONObject("fdSubject");
                    List<ModelingFieldMapping> subjectMapping = subjectMapping(subject);
                    allMapping.addAll(subjectMapping);
                }
                if (item.containsKey("fdSummary")) {
                    JSONArray summary = item.getJSONArray("fdSummary");
                    List<ModelingFieldMapping> summaryMapping = summaryMapping(summary);
                    allMapping.addAll(summaryMapping);
                }
                if (item.containsKey("fdCondition")) {
                    JSONArray condition = item.getJSONArray("fdCondition");
                    List<ModelingFieldMapping> conditionMapping = conditionMapping(condition);
                    allMapping.addAll(conditionMapping);
                }
                if (item.containsKey("fdOrderBy")) {
                    JSONArray orderBy = item.getJSONArray("fdOrderBy");
                    List<ModelingFieldMapping> orderByMapping = orderByMapping(orderBy);
                    allMapping.addAll(orderByMapping);
                }
                if (item.containsKey("fdWhereBlock")) {
                    JSONArray whereBlock = item.getJSONArray("fdWhereBlock");
                    List<ModelingFieldMapping> whereMapping = whereMapping(whereBlock);
                    allMapping.addAll(whereMapping);
                }
            }
        } catch (Exception e) {
            // The first failure stops all remaining views; mappings already added stay in the
            // result, and the log names the list view's id.
            logger.warn("格式转换失败【" + cfg + "】 mobileListView=" + this.mobileListView.getFdId(), e);
        }
        return allMapping;
    }

    /**
     * 主题
     * 
     * @param subject
     * @return
     */
    private List<ModelingFieldMapping> subjectMapping(JSONObject subject) {
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mapping = getTempModel(MappingComLocalEnum.SUBJECT);
        // The subject names a single field under "field", so it is added directly rather than
        // through coverField.
        String subjectFieldIs = subject.getString("field");
        ModelingFieldMappingUtil.putMappingList(subjectFieldIs, mapping, mappingList);
        return mappingList;
    }

    /**
     * 简介
     * 
     * @param summary
     * @return
     */
    private List<ModelingFieldMapping> summaryMapping(JSONArray summary) {
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.SUMMARY);
        // Summary entries are handed to coverField as a whole array under the SUMMARY location.
        ModelingFieldMappingUtil.coverField(summary, mappingMain, mappingList);
        return mappingList;

    }

    /**
     * 排序
     * 
     * @param orderBy
     * @return
     */
    private List<ModelingFieldMapping> orderByMapping(JSONArray orderBy) {
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.SORT);
        // Same path as the summary, but tagged SORT.
        ModelingFieldMappingUtil.coverField(orderBy, mappingMain, mappingList);
        return mappingList;
    }

    /**
     * 查询
     * 
     * @param condition
     * @return
     */
    private List<ModelingFieldMapping> conditionMapping(JSONArray condition) {
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.SEARCH);
        // Query condition entries, tagged SEARCH.
        ModelingFieldMappingUtil.coverField(condition, mappingMain, mappingList);
        return mappingList;
    }

    /**
     * 固定查询
     * 
     * @param where
     * @return
     */
    private List<ModelingFieldMapping> whereMapping(JSONArray where) {
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.WHERE);
        // Fixed query entries, tagged WHERE.
        ModelingFieldMappingUtil.coverField(where, mappingMain, mappingList);
        return mappingList;
    }
}
