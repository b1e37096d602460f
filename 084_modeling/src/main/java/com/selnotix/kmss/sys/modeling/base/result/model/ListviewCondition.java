/*
 * Builds the search-condition model for a list view or an external query. Each constructor
 * collects ListviewConditionEntry objects, sets a title and the URL that serves the result data,
 * then attaches multi-language labels to the entries. The list-view constructors take entries and
 * the dictionary straight from the listview. The external-query constructor resolves the
 * dictionary from the application model and keeps only the configured condition fields. Label
 * loading goes through a Spring service that is looked up lazily, and a failure there is logged
 * rather than stopping construction.
 */
package com.selnotix.kmss.sys.modeling.base.result.model;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.application.jmodel.config.ExternalQueryConfig;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalQuery;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.result.context.ListviewConditionEntry;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.util.ListviewDictUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListviewCondition {

    /**
     * The data URL targets listview.do and carries the listview id; for example, id X gives
     * "/sys/modeling/main/listview.do?method=data&listviewId=X". Labels are loaded last because
     * they are written onto the entries just added.
     */
    public ListviewCondition(String modelName, ModelingAppListviewBase listview) {
        this.modelName = modelName;
        this.searchModel = listview;
        List<ListviewConditionEntry> ents = ModelingAppListviewDictUtil.getListviewConditionEntries(listview);
        entries.addAll(ents);
        this.dictModel = ModelingAppListviewDictUtil.getSysDictModel(listview);
        this.title = listview.getFdName();
        this.resultUrl = "/sys/modeling/main/listview.do?method=data";
        this.resultUrl += "&listviewId=" + listview.getFdId();
        buildFormTemplateLangInfo();
    }

    /**
     * Same as the two-argument form, but the URL targets collectionView.do. The collectionView
     * argument only selects this overload and is not otherwise read.
     */
    public ListviewCondition(String modelName, ModelingAppListviewBase listview, String collectionView) {
        this.modelName = modelName;
        this.searchModel = listview;
        List<ListviewConditionEntry> ents = ModelingAppListviewDictUtil.getListviewConditionEntries(listview);
        entries.addAll(ents);
        this.dictModel = ModelingAppListviewDictUtil.getSysDictModel(listview);
        this.title = listview.getFdName();
        this.resultUrl = "/sys/modeling/main/collectionView.do?method=data";
        this.resultUrl += "&listviewId=" + listview.getFdId();
        buildFormTemplateLangInfo();
    }

    /**
     * searchModel stays null here, so the label step uses the overload that queries by application
     * model id instead of the listview-based one.
     */
    public ListviewCondition(ModelingExternalQuery modelingExternalQuery) throws Exception {
        this.modelName = modelingExternalQuery.getFdModel().getFdMainModelName();
        this.searchModel = null;
        List<?> properties = null;
        SysDictModel dictModel = ModelingAppListviewDictUtil.getSysDictModel(modelingExternalQuery.getFdModel().getFdMainModelName(), modelingExternalQuery.getFdModel().getFdId());
        this.dictModel = dictModel;
        // A missing dictionary model yields an empty property list, so getConditionEntryByNames
        // receives an empty list instead of null.
        if (dictModel == null) {
            properties = Collections.emptyList();
        } else {
            properties = dictModel.getPropertyList();
        }
        ExternalQueryConfig externalQueryConfig = new ExternalQueryConfig(modelingExternalQuery.getFdConfig());
        List<ListviewConditionEntry> ents = ModelingAppListviewDictUtil.getConditionEntryByNames(externalQueryConfig.getConditionField(), properties) ;
        entries.addAll(ents);
        this.title = modelingExternalQuery.getFdModel().getFdName();
        this.resultUrl = "/sys/modeling/main/externalQuery.do?method=queryForPc" ;
        this.resultUrl += "&fdAppModelId=" + modelingExternalQuery.getFdModel().getFdId();
        buildFormTemplateLangInfo(modelingExternalQuery.getFdModel().getFdId());
    }

    private String modelName;

    public String getModelName() {
        return modelName;
    }

    private ModelingAppListviewBase searchModel;

    public ModelingAppListviewBase getModelingAppListview() {
        return searchModel;
    }

    private SysDictModel dictModel;

    public SysDictModel getSysDictModel() {
        return dictModel;
    }

    private String resultUrl;

    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private List<ListviewConditionEntry> entries = new ArrayList<>();

    public List<ListviewConditionEntry> getEntries() {
        return this.entries;
    }

    /**
     * Replaces the list filled by the constructor. Labels already applied stay with the old
     * entries.
     */
    public void setEntries(List<ListviewConditionEntry> entries) {
        this.entries = entries;
    }

    /**
     * Resolved from the Spring context on first use and then cached for this instance.
     */
    private IModelingAppListviewService ModelingAppListviewService;

    public IModelingAppListviewService getModelingAppListviewService() {
        if (ModelingAppListviewService == null) {
            ModelingAppListviewService = (IModelingAppListviewService) SpringBeanUtil.getBean("modelingAppListviewService");
        }
        return ModelingAppListviewService;
    }

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Fetches the form-template language data for the listview. When that data is non-empty, every
     * entry gets a label looked up by its property name. Any exception is caught and logged as a
     * warning, so the condition stays usable without labels.
     */
    private void buildFormTemplateLangInfo() {
        try {
            JSONArray langInfo = getModelingAppListviewService().getFormTemplateLangInfo(searchModel.getFdId());
            if (langInfo != null && langInfo.size() > 0) {
                for (Object obj : entries) {
                    ListviewConditionEntry entry = (ListviewConditionEntry) obj;
                    JSONObject label = ListviewDictUtil.getDictExtendPropertyLabel(langInfo, entry.getProperty().getName());
                    entry.setLangLabel(label);
                }
            }
        } catch (Exception e) {
            logger.warn("构建表单字段多语言失败：", e);
        }
    }

    /**
     * Reads fdMultiLangContent from the first SysFormTemplate whose fdModelId matches, parses it
     * as a JSON array and applies labels as the no-argument overload does. With no matching row,
     * the array stays empty and no label is set.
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
            if (obj != null) {
                langInfo = JSONArray.fromObject(obj);
            }
            if (langInfo != null && langInfo.size() > 0) {
                for (Object prop : entries) {
                    ListviewConditionEntry entry = (ListviewConditionEntry) prop;
                    JSONObject label = ListviewDictUtil.getDictExtendPropertyLabel(langInfo, entry.getProperty().getName());
                    entry.setLangLabel(label);
                }
            }
        } catch (Exception e) {
            logger.warn("构建表单字段多语言失败：", e);
        }
    }
}
