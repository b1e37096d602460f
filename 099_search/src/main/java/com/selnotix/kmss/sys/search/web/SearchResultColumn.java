/*
 * Represents one column of a search result table, bound to a dictionary property, the model's
 * table name and, optionally, an extended sub-table property. Values are read from the owning
 * SearchResult, whose record and sub-row index must be set before getPropertyValue() or
 * getColumnValues() is called. A sub-table column loads one list of values per record, caches it
 * until clearColumnValues, and shows one entry per sub-row. Any other column shows a single value
 * that spans every row of the record. Labels come from a message key or, for extended fields
 * without one, from a per-language map and then the property's own label.
 */
package com.selnotix.kmss.sys.search.web;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendDynamicProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.search.util.SysSearchResultUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;

public class SearchResultColumn {

    private String tableName;

    private SearchResult searchResult;

    /**
     * Package-private; SearchResult calls it for each column it builds.
     */
    void setSearchResult(SearchResult searchResult) {
        this.searchResult = searchResult;
    }

    public SearchResult getSearchResult() {
        return searchResult;
    }

    private SysDictCommonProperty property;

    private SysDictExtendSubTableProperty subTableProperty;

    private List<String> columnValues;

    public SearchResultColumn(SysDictCommonProperty property,
            String tableName) {
        this.tableName = tableName;
        this.property = property;
    }

    public SearchResultColumn(SysDictExtendSubTableProperty subTableProperty,
            SysDictCommonProperty property, String tableName) {
        this(property, tableName);
        this.subTableProperty = subTableProperty;
    }

    /**
     * A non-null argument that is not a sub-table property fails this cast with a
     * ClassCastException.
     */
    public SearchResultColumn(SysDictCommonProperty subTableProperty,
            SysDictCommonProperty property, String tableName) {
        this((SysDictExtendSubTableProperty) subTableProperty, property,
                tableName);
    }

    public SysDictCommonProperty getProperty() {
        return property;
    }

    public String getMessageKey() {
        return property.getMessageKey();
    }

    /**
     * An extended property with no message key uses the label for the user's language, then falls
     * back to its own label; every other property resolves its message key.
     */
    public String getLabel() {
        if (StringUtil.isNull(property.getMessageKey())
                && property instanceof SysDictExtendProperty) {
            String label = getLangLabel(null);
            if (StringUtil.isNull(label)) {
                label = ((SysDictExtendProperty) property).getLabel();
            }
            return label;
        }
        return ResourceUtil.getString(property.getMessageKey());
    }

    /**
     * Complex properties report their own flag; list and extended properties always count as
     * calculated; all others do not.
     */
    public boolean isCalculated() {
        if (property instanceof SysDictComplexProperty) {
            return ((SysDictComplexProperty) property).isCalculated();
        } else if (property instanceof SysDictListProperty
                || property instanceof SysDictExtendProperty) {
            return true;
        }
        return false;
    }

    /**
     * For table t and property p this returns "t.p"; for an extended property it returns
     * "t.extendDataModelInfo.p".
     */
    public String getName() {
        if (property instanceof SysDictExtendProperty) {
            return tableName + ".extendDataModelInfo." + property.getName();
        }
        return tableName + "." + property.getName();
    }

    /**
     * Takes the record and locale as arguments instead of reading them from SearchResult. Extended
     * properties on extend data models are read through SysSearchResultUtil without escaping here;
     * other values go through ModelUtil with ";" and the locale and are then XML-escaped.
     */
    public String getPropertyValue(Object model, Locale locale)
            throws Exception {
        if (property instanceof SysDictExtendProperty
                && model instanceof IExtendDataModel) {
            SysDictExtendProperty extProperty = (SysDictExtendProperty) property;
            IExtendDataModel dataModel = (IExtendDataModel) model;
            return SysSearchResultUtil.getExtendPropertyValue(extProperty,
                    dataModel);
        }
        return StringUtil.XMLEscape(ModelUtil.getModelPropertyString(model,
                property.getName(), ";", locale));
    }

    public SysDictExtendSubTableProperty getSubTableProperty() {
        return subTableProperty;
    }

    public void clearColumnValues() {
        columnValues = null;
    }

    /**
     * Loads lazily for the current record and is cached until clearColumnValues runs. It casts the
     * record to IExtendDataModel and the property to SysDictExtendProperty, and wraps checked
     * failures in a RuntimeException.
     */
    public List<String> getColumnValues() {
        if (columnValues == null) {
            IExtendDataModel dataModel = (IExtendDataModel) searchResult.model;
            SysDictExtendProperty extProperty = (SysDictExtendProperty) property;
            try {
                columnValues = SysSearchResultUtil.getSubTablePropertyValues(
                        subTableProperty, extProperty, dataModel);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return columnValues;
    }

    public String getPropertyValue() throws Exception {
        Object model = searchResult.model;

        if (property instanceof SysDictExtendProperty
                && model instanceof IExtendDataModel) {
            IExtendDataModel dataModel = (IExtendDataModel) model;
            if (subTableProperty == null) {
                SysDictExtendProperty extProperty = (SysDictExtendProperty) property;
                return SysSearchResultUtil.getExtendPropertyValue(extProperty,
                        dataModel);
            }
            List<String> listData = getColumnValues();
            // A sub-table that is shorter than the record's row count yields empty cells; for
            // example, a 2-value list gives "" on the third row.
            if (searchResult.colRowIndex >= listData.size()) {
                return "";
            }
            return listData.get(searchResult.colRowIndex);
        }
        String value = "";
        // 协议金额按两位小数显示
        if ("com.selnotix.kmss.km.agreement.model.KmAgreementApply".equals(model.getClass().getName())
                && "fdAccount".equals(property.getName())) {
            Object tempValue = PropertyUtils.getProperty(model, "fdAccount");
            if (tempValue != null) {
                DecimalFormat df = new DecimalFormat("###########0.00");
                value = df.format(tempValue);
            }
        } else {
            value = StringUtil.XMLEscape(ModelUtil.getModelPropertyString(model,
                    property.getName(), ";", searchResult.locale));
        }

        // Runs after escaping, so the enumeration lookup receives the already formatted, escaped
        // string.
        if (property instanceof SysDictExtendDynamicProperty) {
            SysDictExtendDynamicProperty extendDynamicProperty = (SysDictExtendDynamicProperty) property;
            if (!extendDynamicProperty.getDynamicAttributeField().getFieldEnums().isEmpty()) {
                value = extendDynamicProperty.getDynamicAttributeField().getFieldEnum(value);
            }
        }

        return value;
    }

    /**
     * A plain column spans every row the record needs, while each sub-table entry takes a single
     * row.
     */
    public int getRowSpan() {
        if (subTableProperty == null) {
            return searchResult.getColumnRowMaxSize();
        }
        return 1;
    }

    public int getRowSize() {
        if (subTableProperty == null) {
            return 1;
        }
        // Reading the size loads the sub-table values if they are not already cached.
        return getColumnValues().size();
    }

    private JSONObject langLabel;

    /**
     * 获取多语言label
     * @param lang
     * @return
     */
    public String getLangLabel(String lang) {
        String label = null;
        if (langLabel == null) {
            return label;
        }
        // With no language given, the user's locale is used. Its language code rarely contains a
        // hyphen, so the locale string is tried next with "_" replaced by "-": zh_CN becomes
        // "zh-CN". A language-only locale such as "en" then becomes "en-", because its country is
        // empty.
        if (StringUtil.isNull(lang)) {
            Locale locale = ResourceUtil.getLocaleByUser();
            lang = locale.getLanguage();
            if (!lang.contains("-")) {
                lang = locale.toString().replace("_", "-");
            }
            if (!lang.contains("-")) {
                lang = locale.getLanguage() + "-" + locale.getCountry();
            }
        }
        if (langLabel.containsKey(lang)) {
            label = langLabel.getString(lang);
        }
        // The "default" entry is used both when the language key is missing and when its value is
        // empty.
        if (StringUtil.isNull(label) && langLabel.containsKey("default")) {
            label = langLabel.getString("default");
        }
        return label;
    }

    public void setLangLabel(JSONObject langLabel) {
        this.langLabel = langLabel;
    }

}
