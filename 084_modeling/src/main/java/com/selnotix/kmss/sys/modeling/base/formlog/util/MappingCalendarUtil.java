/*
 * Holds a calendar view and turns its settings into ModelingFieldMapping records bound to the
 * calendar's main model. fieldMappings fills a CalendarConfig through
 * ModelingCalendarUtil.buildCalendarConfig and returns an empty list if that fails. As shown, it
 * also returns the list without adding to it when building succeeds. The private helpers each pass
 * one kind of setting, together with a template from getTempModel, to ModelingFieldMappingUtil.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.util;

import com.selnotix.kmss.sys.modeling.base.business.json.CalendarConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.modeling.base.business.util.ModelingCalendarUtil;
import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComLocalEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappingCalendarUtil {
    private static final Logger logger = LoggerFactory.getLogger(MappingCalendarUtil.class);

    public MappingCalendarUtil(){}

    public MappingCalendarUtil(ModelingCalendar modelingCalendar){
        this.modelingCalendar = modelingCalendar;
    }
    /**
     * Must be set before any mapping method runs, because getTempModel reads its main model and
     * name.
     */
    private ModelingCalendar modelingCalendar;

    public ModelingCalendar getModelingCalendar() {
        return modelingCalendar;
    }

    public void setModelingCalendar(ModelingCalendar modelingCalendar) {
        this.modelingCalendar = modelingCalendar;
    }

    /**
     * Template shared by all helpers: it holds the calendar, its main model, the given location
     * and the calendar name as title.
     */
    private ModelingFieldMapping getTempModel(MappingComLocalEnum comLocalEnum){
        ModelingFieldMapping mapping = new ModelingFieldMapping(modelingCalendar);
        ModelingAppModel modelingAppModel = modelingCalendar.getModelMain();
        mapping.setModelMain(modelingAppModel);
        mapping.setLocal(comLocalEnum);
        mapping.setFdComTitle(modelingCalendar.getFdName());
        return mapping;
    }

    public List<ModelingFieldMapping> fieldMappings(){
        List<ModelingFieldMapping> allMapping = new ArrayList<ModelingFieldMapping>();
        CalendarConfig config = new CalendarConfig();
        boolean result = ModelingCalendarUtil.buildCalendarConfig(modelingCalendar, config);
        if (!result) { return allMapping; }

        return allMapping;
    }



    /**
     * 根据TextValue获取映射
     *
     * @param tv
     * @return
     */
    private List<ModelingFieldMapping> mappingByTextValue(TextValue tv, MappingComLocalEnum localEnum) {
        List<ModelingFieldMapping> allMapping = new ArrayList<ModelingFieldMapping>();
        ModelingFieldMapping mappingTemp = getTempModel(localEnum);
        ModelingFieldMappingUtil.parserFormula(tv.getValue(), mappingTemp, allMapping);
        return allMapping;
    }

    /**
     * 根据配置项的value和text获取映射
     *
     * @param cfg
     * @return
     */
    private List<ModelingFieldMapping> mappingByTableRowOrCol(JSONObject cfg, MappingComLocalEnum localEnum) {
        List<ModelingFieldMapping> allMapping = new ArrayList<ModelingFieldMapping>();
        ModelingFieldMapping mappingTemp = getTempModel(localEnum);
        ModelingFieldMappingUtil.parserFormula(cfg.getJSONObject("value"), mappingTemp, allMapping);
        ModelingFieldMappingUtil.parserFormula(cfg.getJSONObject("text"), mappingTemp, allMapping);
        return allMapping;
    }


    private List<ModelingFieldMapping> conditionMapping(String condition){
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.SEARCH);
        ModelingFieldMappingUtil.coverField(condition,mappingMain,mappingList);
        return mappingList;
    }

    /**
     * Accepts a JSONArray as is and converts anything else with JSONArray.fromObject. Each item
     * whose name.value is non-empty is recorded; items without a name, or with an empty value, are
     * skipped.
     */
    private List<ModelingFieldMapping> whereOrColorMapping(Object list, MappingComLocalEnum localEnum){
        JSONArray array = new JSONArray();
        if(list instanceof JSONArray){
            array = (JSONArray)list;
        }else{
            array = JSONArray.fromObject(list);
        }

        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingTemp = getTempModel(localEnum);
        for (int i = 0; i < array.size(); i++) {
            JSONObject fItem = array.getJSONObject(i);
            if(fItem.containsKey("name")){
                JSONObject name = fItem.getJSONObject("name");
                String value = name.getString("value");
                if(StringUtil.isNotNull(value)){
                    ModelingFieldMappingUtil.putMappingList(value,mappingTemp,mappingList);
                }
            }
        }
        return mappingList;

    }
}
