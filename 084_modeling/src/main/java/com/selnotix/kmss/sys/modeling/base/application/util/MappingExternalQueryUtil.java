/*
 * Collects every field reference that an external query's JSON configuration depends on, as a flat
 * list of ModelingFieldMapping entries. fieldMappings parses the query's fdConfig and walks four
 * sections in a fixed order: mobile title, data-filter where block, condition fields and display
 * fields. Each section gets a fresh template mapping from getTempModel, tagged with the location
 * enum for that section. ModelingFieldMappingUtil then appends one or more entries per referenced
 * field. The only shared state is the held query, whose config, model and id feed every step.
 */
package com.selnotix.kmss.sys.modeling.base.application.util;

import com.selnotix.kmss.sys.modeling.base.application.jmodel.config.ExternalQueryConfig;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalQuery;
import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComLocalEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.util.ModelingFieldMappingUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappingExternalQueryUtil {

    private static final Logger logger = LoggerFactory.getLogger(MappingExternalQueryUtil.class);

    /**
     * The query whose fdConfig is parsed and whose model and id are copied into each template
     * mapping; it must be non-null before fieldMappings runs.
     */
    private ModelingExternalQuery modelingExternalQuery;

    public MappingExternalQueryUtil(ModelingExternalQuery modelingExternalQuery) {
        this.modelingExternalQuery = modelingExternalQuery;
    }

    public ModelingExternalQuery getModelingExternalQuery() {
        return this.modelingExternalQuery;
    }

    public void setModelingExternalQuery(ModelingExternalQuery modelingExternalQuery) {
        this.modelingExternalQuery = modelingExternalQuery;
    }

    /**
     * Builds the prototype that ModelingFieldMappingUtil fills in for one config section: bound to
     * this query and its owning model, tagged with where in the query the field was found, and
     * titled with the localized external-query label.
     */
    private ModelingFieldMapping getTempModel(MappingComLocalEnum comLocalEnum) {
        ModelingFieldMapping mapping = new ModelingFieldMapping(this.modelingExternalQuery);
        ModelingAppModel modelingAppModel = this.modelingExternalQuery.getFdModel();
        mapping.setModelMain(modelingAppModel);
        mapping.setLocal(comLocalEnum);
        mapping.setFdComTitle(ResourceUtil.getString("sys-modeling-base:table.modelingExternalQuery"));
        return mapping;
    }

    /**
     * 获取所有配置的转换内容
     *
     * @return
     */
    public List<ModelingFieldMapping> fieldMappings() {
        List<ModelingFieldMapping> allMapping = new ArrayList<>();
        String cfg = this.modelingExternalQuery.getFdConfig();
        try {
            // A null or empty config yields an empty list. The sections are parsed in order, and
            // an exception in one skips all later sections while keeping the mappings already
            // added.
            if (StringUtil.isNotNull(cfg)) {
                ExternalQueryConfig externalQueryConfig = new ExternalQueryConfig(
                        this.modelingExternalQuery.getFdConfig());
                // 移动端标题字段
                if (StringUtil.isNotNull(externalQueryConfig.getMobileTitleField())) {
                    List<ModelingFieldMapping> mobileTitleMapping = mobileTitleMapping(
                            externalQueryConfig.getMobileTitleField());
                    allMapping.addAll(mobileTitleMapping);
                }
                // 数据过滤的where块
                if (StringUtil.isNotNull(externalQueryConfig.getDataFilterWhere())) {
                    // Only the top-level data filter is read here, so whereMapping always gets
                    // false and its entries are tagged DATA_FILTER_CONFIG rather than
                    // DETAIL_WHERE.
                    List<ModelingFieldMapping> whereMapping = whereMapping(JSONArray.fromObject(externalQueryConfig.getDataFilterWhere()),
                            false);
                    allMapping.addAll(whereMapping);
                }
                // 条件字段配置
                if (StringUtil.isNotNull(externalQueryConfig.getConditionField())) {
                    JSONArray condition = JSONArray.fromObject(externalQueryConfig.getConditionField());
                    List<ModelingFieldMapping> conditionMapping = conditionMapping(condition);
                    allMapping.addAll(conditionMapping);
                }
                // 展示字段配置
                if (StringUtil.isNotNull(externalQueryConfig.getDisplayField())) {
                    JSONArray fdDisplay = JSONArray.fromObject(externalQueryConfig.getDisplayField());
                    List<ModelingFieldMapping> displayMapping = displayMapping(fdDisplay);
                    allMapping.addAll(displayMapping);
                }
            }
        } catch (Exception e) {
            // Malformed JSON in any section lands here; the config text and query id are logged,
            // and the partial list is still returned.
            logger.warn("格式转换失败【" + cfg + "】 modelingExternalQuery=" + modelingExternalQuery.getFdId(), e);
        }
        return allMapping;
    }

    /**
     * 移动端标题字段
     *
     * @return
     */
    private List<ModelingFieldMapping> mobileTitleMapping(String mobileTitleField) {
        // Wraps the single title field name as [{"field": name}] so it can go through the same
        // coverField path that the condition and display arrays use.
        JSONArray jsonArray = new JSONArray();
        JSONObject fieldJson = new JSONObject();
        fieldJson.put("field", mobileTitleField);
        jsonArray.add(fieldJson);
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.MOBILE_TITLE);
        ModelingFieldMappingUtil.coverField(jsonArray, mappingMain, mappingList);

        return mappingList;
    }

    /**
     * 条件字段配置
     *
     * @param condition 转换成json数组的字符串
     * @return
     */
    private List<ModelingFieldMapping> conditionMapping(JSONArray condition) {
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.CONDITION_ITEM);
        ModelingFieldMappingUtil.coverField(condition, mappingMain, mappingList);

        return mappingList;
    }

    /**
     * 展示字段配置display
     *
     * @param display 转换成json数组的字符串
     * @return
     */
    private List<ModelingFieldMapping> displayMapping(JSONArray display) {
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.RESULT_DISPLAY_ITEM);
        ModelingFieldMappingUtil.coverField(display, mappingMain, mappingList);

        return mappingList;
    }

    private List<ModelingFieldMapping> whereMapping(Object where, boolean isDetail) {
        List<ModelingFieldMapping> allMapping = new ArrayList<>();
        // The flag only chooses the location tag stamped on every entry from this block.
        MappingComLocalEnum whereEnum = isDetail ? MappingComLocalEnum.DETAIL_WHERE
                : MappingComLocalEnum.DATA_FILTER_CONFIG;
        ModelingFieldMapping mappingMain = getTempModel(whereEnum);
        // Anything other than a JSONArray produces an empty list without logging.
        if (where instanceof JSONArray) {
            try {
                JSONArray array = (JSONArray) where;
                for (int i = 0; i < array.size(); i++) {
                    JSONObject fItem = array.getJSONObject(i);
                    // Items missing either key are skipped. For example,
                    // {"name":{"value":"fdA"},"type":{"value":"4"},"expression":{...}} records fdA
                    // and then also parses the fields used inside its expression.
                    if (fItem.containsKey("name") && fItem.containsKey("type")) {
                        JSONObject name = fItem.getJSONObject("name");
                        ModelingFieldMappingUtil.putMappingList(name.getString("value"), mappingMain, allMapping);
                        // 当前值类型是表达式
                        JSONObject type = fItem.getJSONObject("type");
                        if ("4".equals(type.getString("value"))) {
                            JSONObject expression = fItem.getJSONObject("expression");
                            ModelingFieldMappingUtil.parserFormula(expression, mappingMain, allMapping);
                        }
                    }
                }
                return allMapping;
            } catch (Exception e) {
                // A failure partway through the array is logged, and the entries gathered before
                // it are returned by the final statement.
                logger.warn("格式转换失败【" + where + "】", e);
            }
        }
        return allMapping;
    }

}
