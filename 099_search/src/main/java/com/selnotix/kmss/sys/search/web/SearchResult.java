/*
 * Builds the title and column list for a search result table, then acts as a row cursor while one
 * record at a time is shown. The columns come either from a saved search definition or, when none
 * is given, from a configured search's data-dictionary model. Each column keeps a reference back
 * to this object and reads the current record, sub-row index and locale from its package-private
 * fields. getColumnRowIter sets the record and returns an iterator that yields this same object
 * once for each sub-table row. For saved searches, extended form field labels are filled in from
 * the search service's language data.
 */
package com.selnotix.kmss.sys.search.web;

import com.selnotix.kmss.sys.config.design.SysCfgSearch;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.search.model.SysSearchMain;
import com.selnotix.kmss.sys.search.service.ISysSearchMainService;
import com.selnotix.kmss.sys.search.util.SysSearchDictUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchResult {

    private SysSearchMain searchModel;

    Locale locale;

    public SearchResult() {

    }

    public SearchResult(SysSearchMain searchModel, SysCfgSearch cfgSearch,
            Locale locale) {
        this.searchModel = searchModel;
        // Without a saved search, every column comes from cfgSearch, so cfgSearch must be non-null
        // on this path.
        if (searchModel == null) {
            String[] displays = StringUtil.isNull(cfgSearch.getResultProperties()) ? new String[0]
                    : cfgSearch.getResultProperties().split(";");
            SysDictModel dictModel = SysDataDict.getInstance()
                    .getModel(cfgSearch.getModelName());
            Map propertyMap = dictModel.getPropertyMap();
            String tableName = ModelUtil
                    .getModelTableName(cfgSearch.getModelName());
            title = ResourceUtil.getString(cfgSearch.getMessageKey(), locale);
            // displays is never null here, because an unset property string becomes an empty
            // array; both cases fall back to every displayable dictionary property.
            if (displays != null && displays.length > 0) {
                for (int i = 0; i < displays.length; i++) {
                    // Names are trimmed, so "a; b" still finds "b"; unknown names and properties
                    // marked not displayable are skipped without error.
                    SysDictCommonProperty property = (SysDictCommonProperty) propertyMap
                            .get(displays[i].trim());
                    if (property == null || !property.isCanDisplay()) {
                        continue;
                    }
                    columns.add(new SearchResultColumn(property, tableName));
                }
            } else {
                List<SysDictCommonProperty> properties = dictModel
                        .getPropertyList();
                for (SysDictCommonProperty property : properties) {
                    if (property == null || !property.isCanDisplay()) {
                        continue;
                    }
                    columns.add(new SearchResultColumn(property, tableName));
                }
            }
        } else {
            // Columns must already be in the list before buildFormTemplateLangInfo runs, because
            // it attaches labels to the existing column objects.
            columns.addAll(SysSearchDictUtil
                    .getResultColumnByNames(searchModel.getFdDisplay(), searchModel));
            title = searchModel.getFdName();
            buildFormTemplateLangInfo();
        }

        // Each column needs this back-reference before it can read model, colRowIndex or locale
        // through getPropertyValue.
        for (SearchResultColumn col : columns) {
            col.setSearchResult(this);
        }
        this.locale = locale;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private List<SearchResultColumn> columns = new ArrayList<SearchResultColumn>();

    /**
     * Holds the record being shown; it is set by setModel or getColumnRowIter and read by the
     * columns.
     */
    Object model;

    /**
     * Zero-based sub-table row currently shown, shared with every column; the iterator resets it
     * to -1 before the first next().
     */
    int colRowIndex;

    public List<SearchResultColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<SearchResultColumn> columns) {
        this.columns = columns;
    }

    /**
     * The result is the number of rows the current record needs: the largest row size of any
     * column, and never less than 1. For example, column sizes 1, 3 and 2 give 3, and an empty
     * column list gives 1.
     */
    public int getColumnRowMaxSize() {
        int max = 1;
        for (SearchResultColumn column : columns) {
            int size = column.getRowSize();
            if (size > max) {
                max = size;
            }
        }
        return max;
    }

    public void setModel(Object model) {
        this.model = model;
    }


    public Iterator<SearchResult> getColumnRowIter(
            final Object model) {
        // Replaces the shared record, so an iterator obtained earlier now reads the new record.
        this.model = model;
        return new ColumnRowIter();
    }

    public class ColumnRowIter implements Iterator<SearchResult> {

        private int max = 1;

        ColumnRowIter() {
            // Cached sub-table values are cleared first, so the size count below loads lists for
            // the new record and not for the previous one.
            for (SearchResultColumn col : columns) {
                col.clearColumnValues();
            }
            max = getColumnRowMaxSize();
            colRowIndex = -1;
        }

        @Override
        public boolean hasNext() {
            if (max > 0) {
                return true;
            }
            return false;
        }

        @Override
        public SearchResult next() {
            // Each call uses up one row and moves the shared index forward; with max 3, the
            // columns see indexes 0, 1 and 2.
            max--;
            colRowIndex++;
            return SearchResult.this;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

    private ISysSearchMainService sysSearchMainService;

    public ISysSearchMainService getSysSearchMainService() {
        // The service is looked up from Spring by bean name on first use and then cached in the
        // field.
        if (sysSearchMainService == null) {
            sysSearchMainService = (ISysSearchMainService) SpringBeanUtil.getBean("sysSearchMainService");
        }
        return sysSearchMainService;
    }

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * For each extended-property column, the loop takes the first language entry whose c_id equals
     * the property name. It uses c_option.content, or c_option.label when content is absent, as
     * that column's per-language label map. Any exception is logged as a warning and leaves the
     * labels unset, so the constructor still completes.
     */
    private void buildFormTemplateLangInfo() {
        try {
            JSONArray langInfo = getSysSearchMainService().getFormTemplateLangInfo(searchModel.getFdId());
            if (langInfo != null && langInfo.size() > 0) {
                for (Object o : columns) {
                    // 设置扩展字段的多语言
                    SearchResultColumn col = (SearchResultColumn) o;
                    if (col.getProperty() instanceof SysDictExtendProperty) {
                        String name = col.getProperty().getName();
                        for (int i = 0; i < langInfo.size(); i++) {
                            JSONObject obj = langInfo.getJSONObject(i);
                            if (obj.containsKey("c_id") && obj.getString("c_id").equals(name)) {
                                JSONObject option = obj.getJSONObject("c_option");
                                if (option != null) {
                                    JSONObject label = null;
                                    // 国际化字段
                                    if (option.containsKey("content")) {
                                        label = option.getJSONObject("content");
                                    } else if (option.containsKey("label")) {
                                        label = option.getJSONObject("label");
                                    }
                                    if (label != null) {
                                        col.setLangLabel(label);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("构建表单字段多语言失败：", e);
        }
    }

}
