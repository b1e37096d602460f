/*
 * Collects the fields a list view refers to as ModelingFieldMapping records bound to the view's
 * model. fieldMappings appends four groups in order: sort, display, search condition and where.
 * Each group reads one string setting from the shared listview, builds a template with
 * getTempModel and passes both to ModelingFieldMappingUtil.coverField.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.util;

import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComLocalEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappingListViewUtil {
    private static final Logger logger = LoggerFactory.getLogger(MappingListViewUtil.class);
    /**
     * The only constructor, so every instance starts with a list view.
     */
    public MappingListViewUtil(ModelingAppListview listview){
        this.listview = listview;
    }
    private ModelingAppListview listview;

    public ModelingAppListview getListview() {
        return listview;
    }

    public void setListview(ModelingAppListview listview) {
        this.listview = listview;
    }
    /**
     * The model comes from listview.getFdModel, and the title comes from the list view's name.
     */
    private ModelingFieldMapping getTempModel(MappingComLocalEnum comLocalEnum){
        ModelingFieldMapping mapping = new ModelingFieldMapping(listview);
        ModelingAppModel modelingAppModel = listview.getFdModel();
        mapping.setModelMain(modelingAppModel);
        mapping.setLocal(comLocalEnum);
        mapping.setFdComTitle(listview.getFdName());
        return mapping;
    }

    public List<ModelingFieldMapping> fieldMappings(){
        List<ModelingFieldMapping> allMapping = new ArrayList<>();

        // 1. orderBy
        List<ModelingFieldMapping> orderByList = orderByMapping();
        allMapping.addAll(orderByList);

        // 2. 多数据展示
        List<ModelingFieldMapping> displayList = displayMapping();
        allMapping.addAll(displayList);

        // 3. 查询条件
        List<ModelingFieldMapping> conditionList = conditionMapping();
        allMapping.addAll(conditionList);

        // 4. where
        List<ModelingFieldMapping> whereList = whereMapping();
        allMapping.addAll(whereList);

        return allMapping;
    }


    /**
     * The where setting is read from the where block (getFdWhereBlock) and tagged WHERE.
     */
    private List<ModelingFieldMapping> whereMapping(){
        String where = listview.getFdWhereBlock();
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.WHERE);
        ModelingFieldMappingUtil.coverField(where,mappingMain,mappingList);
        return mappingList;
    }

    /**
     * The view's search condition settings are tagged SEARCH.
     */
    private List<ModelingFieldMapping> conditionMapping(){
        String condition = listview.getFdCondition();
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.SEARCH);
        ModelingFieldMappingUtil.coverField(condition,mappingMain,mappingList);
        return mappingList;
    }


    private List<ModelingFieldMapping> displayMapping(){
        String display = listview.getFdDisplay();
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.SELECT);
        ModelingFieldMappingUtil.coverField(display,mappingMain,mappingList);
        return mappingList;
    }

    private List<ModelingFieldMapping> orderByMapping(){
        String orderBy = listview.getFdOrderBy();
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.SORT);
        ModelingFieldMappingUtil.coverField(orderBy,mappingMain,mappingList);
        return mappingList;
    }
}
