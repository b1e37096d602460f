/*
 * Builds the column model of a list-view result and lets a renderer walk the rows of one record. A
 * constructor fills the columns from a listview's display JSON or from an external query's display
 * configuration. It then attaches multi-language labels to columns backed by extended dictionary
 * properties, and gives each column a back-reference to this result. getColumnRowIter stores the
 * current record in model and returns an iterator that advances the shared colRowIndex, so the
 * record and row position live on this object.
 */
package com.selnotix.kmss.sys.modeling.base.result.model;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.modeling.base.application.jmodel.config.ExternalQueryConfig;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalQuery;
import com.selnotix.kmss.sys.modeling.base.application.util.ModelingExternalQueryUtil;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppListviewBaseForm;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppListviewForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.util.ListviewDictUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListviewResult {

    /**
     * Columns come from the listview's fdDisplay JSON. Labels and back-references must follow the
     * addAll, since both loop over the filled list.
     */
    public ListviewResult(ModelingAppListviewBase searchModel, Locale locale) {
        this.searchModel = searchModel;
        this.locale = locale;
        this.title = searchModel.getFdName();
        this.columns.addAll(ModelingAppListviewDictUtil.getResultColumnByJSONArray(searchModel.getFdDisplay(), searchModel, true));
        buildFormTemplateLangInfo() ;
        for (ListviewResultColumn col : this.columns) {
            col.setListviewResult(this);
        }
    }

    private ModelingAppListviewBase searchModel;

    Locale locale;

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private List<ListviewResultColumn> columns = new ArrayList<ListviewResultColumn>();

    Object model;

    /**
     * Row position within the current record: -1 right after an iterator is created, and 0 for the
     * first row returned by next.
     */
    int colRowIndex;

    public List<ListviewResultColumn> getColumns() {
        return this.columns;
    }

    public void setColumns(List<ListviewResultColumn> columns) {
        this.columns = columns;
    }

    /**
     * Starts at 1, so a result with no columns, or only single-row columns, still yields one row.
     * Example: row sizes 1, 3 and 2 give 3.
     */
    public int getColumnRowMaxSize() {
        int max = 1;
        for (ListviewResultColumn column : this.columns) {
            int size = column.getRowSize();
            if (size > max) {
                max = size;
            }
        }
        return max;
    }

    /**
     * Iterator over row positions that returns this same ListviewResult each time, with only
     * colRowIndex changed. The counter max counts down from the largest column row size.
     */
    public class ColumnRowIter implements Iterator<ListviewResult>  {

        /**
         * Clears each column's values before measuring row sizes, and resets colRowIndex to -1 so
         * the first next moves it to 0. Because colRowIndex lives on the outer object, two
         * iterators open on one result step the same index.
         */
        ColumnRowIter() {
            for(ListviewResultColumn col : columns){
                col.clearColumnValues();
            }
            this.max = getColumnRowMaxSize();
            ListviewResult.this.colRowIndex = -1;
        }

        private int max = 1;

        @Override
		public boolean hasNext() {
            if (this.max > 0) {
                return true;
            }
            return false;
        }

        @Override
		public ListviewResult next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            this.max--;
            ListviewResult.this.colRowIndex++;
            return ListviewResult.this;
        }

        @Override
		public void remove() {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Stores the record first, then builds the iterator, which clears and re-measures the columns.
     */
    public Iterator<ListviewResult> getColumnRowIter(Object model) {
        this.model = model;
        return new ColumnRowIter();
    }

    private IModelingAppListviewService ModelingAppListviewService;

    public IModelingAppListviewService getModelingAppListviewService() {
        if (ModelingAppListviewService == null) {
            ModelingAppListviewService = (IModelingAppListviewService) SpringBeanUtil.getBean("modelingAppListviewService");
        }
        return ModelingAppListviewService;
    }

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Loads the listview's form-template language data. When that data is non-empty, it labels
     * only the columns whose property is a SysDictExtendProperty. Exceptions are logged as
     * warnings and leave the columns unlabelled.
     */
    private void buildFormTemplateLangInfo() {
        try {
            JSONArray langInfo = getModelingAppListviewService().getFormTemplateLangInfo(searchModel.getFdId());
            if (langInfo != null && langInfo.size() > 0) {
                for(Object column : columns){
                    ListviewResultColumn col = (ListviewResultColumn) column;
                    if (col.getPropertyAuto() instanceof SysDictExtendProperty) {
                        JSONObject label = ListviewDictUtil.getDictExtendPropertyLabel(langInfo, col.getPropertyAuto().getName());
                        col.setLangLabel(label);
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("构建表单字段多语言失败：", e);
        }
    }


    /**
     * searchModel stays null and the title stays empty. A missing dictionary model falls back to
     * an empty property map, and columns are resolved against the main model's table name.
     */
    public ListviewResult(ModelingExternalQuery modelingExternalQuery, Locale locale) throws Exception {
        this.searchModel = null;
        this.locale = locale;
        this.title = "";
        Map<?, ?> properties = null;
        SysDictModel dictModel = ModelingAppListviewDictUtil.getSysDictModel(modelingExternalQuery.getFdModel().getFdMainModelName(), modelingExternalQuery.getFdModel().getFdId());
        if (dictModel == null) {
            properties = Collections.emptyMap();
        } else {
            properties = dictModel.getPropertyMap();
        }
        String tableName = ModelUtil.getModelTableName(modelingExternalQuery.getFdModel().getFdMainModelName());
        ExternalQueryConfig externalQueryConfig = new ExternalQueryConfig(modelingExternalQuery.getFdConfig()) ;
        // With display type "0", the configured display fields are overwritten by a JSON array
        // built from the model's listview dictionary properties before they are parsed below.
        if("0".equals(externalQueryConfig.getDisplayType())) {
            //按表单属性
            ModelingAppListviewBaseForm mainForm = new ModelingAppListviewForm() ;
            mainForm.setFdModelId(modelingExternalQuery.getFdModel().getFdId());
            mainForm.setFdModelName(modelingExternalQuery.getFdModel().getFdMainModelName());
            List<SysDictCommonProperty> propertyList = ModelingAppListviewDictUtil.getDictPropertyList(mainForm, "listview");
            JSONArray formFields = ModelingExternalQueryUtil.getColumns(propertyList) ;
            externalQueryConfig.setDisplayField(formFields.toString());
        }
        JSONArray propertyArray = null ;
        // An empty display-field setting yields an empty JSON array rather than null for the
        // column builder.
        if(StringUtil.isNotNull(externalQueryConfig.getDisplayField())) {
            propertyArray = JSONArray.fromObject(externalQueryConfig.getDisplayField());
        }else{
            propertyArray = new JSONArray() ;
        }
        this.columns.addAll(ModelingAppListviewDictUtil.getResultColumnByJSONArray(tableName, propertyArray, properties));
        buildFormTemplateLangInfo(modelingExternalQuery.getFdModel().getFdId()) ;
        for (ListviewResultColumn col : this.columns) {
            col.setListviewResult(this);
        }
    }

    /**
     * Uses the same label rule as the listview overload. The language data is the
     * fdMultiLangContent of the first SysFormTemplate whose fdModelId equals modelId, and no
     * matching row leaves the array empty.
     */
    private void buildFormTemplateLangInfo(String modelId) {
        try {
            JSONArray langInfo = new JSONArray();
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormTemplate");
            hqlInfo.setSelectBlock("sysFormTemplate.fdMultiLangContent");
            hqlInfo.setWhereBlock("sysFormTemplate.fdModelId = :modelId");
            hqlInfo.setParameter("modelId", modelId);
            Object obj = getModelingAppListviewService().getBaseDao().findFirstOne(hqlInfo);
            if(obj != null) {
                langInfo = JSONArray.fromObject(obj);
            }
            if (langInfo != null && langInfo.size() > 0) {
                for(Object column : columns){
                    ListviewResultColumn col = (ListviewResultColumn) column;
                    if (col.getPropertyAuto() instanceof SysDictExtendProperty) {
                        JSONObject label = ListviewDictUtil.getDictExtendPropertyLabel(langInfo, col.getPropertyAuto().getName());
                        col.setLangLabel(label);
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("构建表单字段多语言失败：", e);
        }
    }

    /**
     * Null for results built from an external query.
     */
    public ModelingAppListviewBase getSearchModel() {
        return this.searchModel;
    }
}
