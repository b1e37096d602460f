/*
 * Holds a Gantt view and collects every field it refers to as ModelingFieldMapping records bound
 * to the Gantt's main model. fieldMappings first fills a GanttConfig through
 * ModelingGanttUtil.buildGanttConfig and stops with an empty list if that returns false. It then
 * appends eight groups in order: search condition, sort, display, where, start time, end time,
 * progress and table fields. Each group comes from one config value, a template from getTempModel
 * and a call to ModelingFieldMappingUtil.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.util;

import com.selnotix.kmss.sys.modeling.base.business.json.GanttConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt;
import com.selnotix.kmss.sys.modeling.base.business.util.ModelingGanttUtil;
import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComLocalEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappingGanttUtil {
    private static final Logger logger = LoggerFactory.getLogger(MappingGanttUtil.class);

    public MappingGanttUtil(){}

    public MappingGanttUtil(ModelingGantt modelingGantt){
        this.modelingGantt = modelingGantt;
    }
    /**
     * Read by getTempModel for every mapping, so it must be set before fieldMappings runs.
     */
    private ModelingGantt modelingGantt;

    public ModelingGantt getModelingGantt() {
        return modelingGantt;
    }

    public void setmodelingGantt(ModelingGantt modelingGantt) {
        this.modelingGantt = modelingGantt;
    }

    /**
     * Builds a fresh template per group, carrying the Gantt, its main model, the given location
     * and the Gantt name as title.
     */
    private ModelingFieldMapping getTempModel(MappingComLocalEnum comLocalEnum){
        ModelingFieldMapping mapping = new ModelingFieldMapping(modelingGantt);
        ModelingAppModel modelingAppModel = modelingGantt.getModelMain();
        mapping.setModelMain(modelingAppModel);
        mapping.setLocal(comLocalEnum);
        mapping.setFdComTitle(modelingGantt.getFdName());
        return mapping;
    }

    public List<ModelingFieldMapping> fieldMappings(){
        List<ModelingFieldMapping> allMapping = new ArrayList<ModelingFieldMapping>();

        // 获取config
        GanttConfig config = new GanttConfig();
        boolean result = ModelingGanttUtil.buildGanttConfig(modelingGantt, config);
        if (!result) {
            return allMapping;
        }

        // 1. 查询条件
        List<ModelingFieldMapping> conditionList = conditionMapping(config.getCondition());
        allMapping.addAll(conditionList);

        // 2. orderBy
        List<ModelingFieldMapping> orderByList = orderByMapping(config);
        allMapping.addAll(orderByList);

        // 3. 多数据展示
        List<ModelingFieldMapping> displayList = displayMapping(config);
        allMapping.addAll(displayList);

        // 4. where
        List<ModelingFieldMapping> whereList = whereMapping(config);
        allMapping.addAll(whereList);

        // 5. 开始时间
        List<ModelingFieldMapping> startTimeList = startTimeMapping(config);
        allMapping.addAll(startTimeList);

        // 6. 结束时间
        List<ModelingFieldMapping> endTimeList = endTimeMapping(config);
        allMapping.addAll(endTimeList);

        // 7. 进度（X%）
        List<ModelingFieldMapping> progressList = progressMapping(config);
        allMapping.addAll(progressList);

        // 8. 表格展示字段
        List<ModelingFieldMapping> showFieldList = showFieldMapping(config);
        allMapping.addAll(showFieldList);

        return allMapping;
    }


    /**
     * Unlike the other helpers, this one takes the condition string directly rather than the whole
     * config.
     */
    private List<ModelingFieldMapping> conditionMapping(String condition){
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.SEARCH);
        ModelingFieldMappingUtil.coverField(condition,mappingMain,mappingList);
        return mappingList;
    }


    private List<ModelingFieldMapping> displayMapping(GanttConfig config){
        String display = config.getFdDisplay();
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.SELECT);
        ModelingFieldMappingUtil.coverField(display,mappingMain,mappingList);
        return mappingList;
    }

    private List<ModelingFieldMapping> orderByMapping(GanttConfig config){
        String orderBy = config.getFdOrderBy();
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.SORT);
        ModelingFieldMappingUtil.coverField(orderBy,mappingMain,mappingList);
        return mappingList;
    }


    private List<ModelingFieldMapping> whereMapping(GanttConfig config){
        String fdWhere = config.getFdWhere();
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.WHERE);
        ModelingFieldMappingUtil.coverField(fdWhere,mappingMain,mappingList);
        return mappingList;
    }

    /**
     * The single start-time field name is wrapped as a one-element array so coverField can read it
     * like the other settings. For example, "fd_start" becomes [{"field":"fd_start"}], and that
     * JSON text is what is passed.
     */
    private List<ModelingFieldMapping> startTimeMapping(GanttConfig config){
        String startTimeField = config.getStartTimeField();
        JSONArray array = new JSONArray();
        JSONObject startTimeFieldJson = new JSONObject();
        startTimeFieldJson.put("field", startTimeField);
        array.add(startTimeFieldJson);
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.START_TIME);

        ModelingFieldMappingUtil.coverField(array.toString(),mappingMain,mappingList);
        return mappingList;
    }

    /**
     * Builds the same one-element array as startTimeMapping, but hands coverField the JSONArray
     * object itself rather than its text.
     */
    private List<ModelingFieldMapping> endTimeMapping(GanttConfig config){
        String endTimeField = config.getEndTimeField();
        JSONArray array = new JSONArray();
        JSONObject endTimeFieldJson = new JSONObject();
        endTimeFieldJson.put("field", endTimeField);
        array.add(endTimeFieldJson);
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.END_TIME);

        ModelingFieldMappingUtil.coverField(array,mappingMain,mappingList);
        return mappingList;
    }


    /**
     * The progress setting is a JSON object, so it goes through parserFormula rather than
     * coverField.
     */
    private List<ModelingFieldMapping> progressMapping(GanttConfig config){
        JSONObject progress = config.getProgress();
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.PROGRESS);
        ModelingFieldMappingUtil.parserFormula(progress,
                mappingMain,
                mappingList);
        return mappingList;
    }

    private List<ModelingFieldMapping> showFieldMapping(GanttConfig config){
        JSONObject showField = config.getShowField();
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.SHOW);
        ModelingFieldMappingUtil.parserFormula(showField,
                mappingMain,
                mappingList);
        return mappingList;
    }
}
