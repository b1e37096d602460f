/*
 * Turns one dictionary property into a list-view result column, which may sit inside a sub-table.
 * The column supplies its label, qualified name, number pattern, width and cell values. The
 * no-argument value and row methods read the model, locale and colRowIndex from the ListviewResult
 * given to setListviewResult, so that call must come first. Sub-table values are loaded once into
 * a cached list. Each row then reads the entry at colRowIndex until clearColumnValues drops the
 * cache. Columns outside a sub-table span all rows of a record, while sub-table columns fill one
 * row per value.
 */
package com.selnotix.kmss.sys.modeling.base.result.model;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendDynamicProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewResultUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Locale;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListviewResultColumn {

	private String tableName;

	/**
	 * True only when a non-null sub-table property was given; getPropertyAuto switches on it.
	 */
	private boolean isSubTable = false;

	private Integer width;

	private static Logger logger = LoggerFactory
			.getLogger(ListviewResultColumn.class);

    /**
     * Row context set through setListviewResult; the no-argument value and row methods read model,
     * locale, colRowIndex and the row maximum from it.
     */
    private ListviewResult ListviewResult;

    private SysDictCommonProperty property;

    private SysDictExtendSubTableProperty subTableProperty;

    /**
     * Lazily filled by getColumnValues and dropped only by clearColumnValues; until then the same
     * list is reused for every row.
     */
    private List<String> columnValues;

	/**
	 * Labels keyed by hyphenated language tags such as "zh-CN", with an optional "default" entry.
	 */
	private JSONObject langLabel;

	public ListviewResultColumn(SysDictCommonProperty property, String tableName,
			int width) {
		this.tableName = tableName;
		this.property = property;
		this.width = width;
		subTableProperty = null;
	}

	public ListviewResultColumn(SysDictExtendSubTableProperty subTableProperty,
			SysDictCommonProperty property, String tableName, int width) {
		this(property, tableName, width);
		this.subTableProperty = subTableProperty;
		isSubTable = subTableProperty != null;
	}

	/**
	 * Casts before delegating, so a non-null property that is not a sub-table type throws
	 * ClassCastException, while null yields an ordinary column.
	 */
	public ListviewResultColumn(SysDictCommonProperty subTableProperty,
			SysDictCommonProperty property, String tableName, int width) {
		this((SysDictExtendSubTableProperty) subTableProperty, property,
				tableName, width);
	}

    void setListviewResult(ListviewResult ListviewResult) {
        this.ListviewResult = ListviewResult;
    }

	public SysDictCommonProperty getProperty() {
		return property;
	}

	public SysDictExtendSubTableProperty getSubTableProperty() {
		return subTableProperty;
	}

	public SysDictCommonProperty getPropertyAuto() {
		return isSubTable ? subTableProperty : property;
	}

	public String getDisplayFormat() {
		// The closing brace is kept, e.g. "displayFormat=yyyy-MM}" gives "yyyy-MM}".
		return sliceCustomElementProperties("displayFormat=", "}", true);
	}

	public String getPattern() {
		// Scale and thousandShow are first sliced from the raw custom properties text; the
		// dictionary scale and a JSON parse are only fallbacks.
		String scale = sliceCustomElementProperties("scale='", "'", false);
		String thousandShow = sliceCustomElementProperties("thousandShow='",
				"'", false);
		if (StringUtil.isNull(scale)
				&& getProperty() instanceof SysDictExtendSimpleProperty) {
			Integer scaleInt = ((SysDictExtendSimpleProperty) getProperty())
					.getScale();
			// A dictionary scale of 0 counts as unset.
			if (scaleInt != null && scaleInt != 0)
				scale = scaleInt + "";
		}
		if (StringUtil.isNull(thousandShow)) {
			String customElementProperties = getProperty()
					.getCustomElementProperties();
			if (customElementProperties != null
					&& customElementProperties.contains("thousandShow")) {
				com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
						.parseObject(customElementProperties);
				if (jsonObject.containsKey("thousandShow")) {
					thousandShow = jsonObject.getString("thousandShow");
				}
			}

		}
		if (StringUtil.isNull(scale) && StringUtil.isNull(thousandShow))
			return "";

		// Example: scale "2" with thousandShow "true" gives "##,###.##"; thousandShow alone gives
		// "##,###"; scale "2" alone gives "###.##".
		String thousandFormat = "###";
		if ("true".equals(thousandShow)) {
			thousandFormat = "##,###";
		}
		// A non-numeric scale, or one longer than the 33-character template, throws here; it is
		// logged and the pattern keeps no decimal part.
		try {
			String templateDecimal = "#################################";
			if (StringUtil.isNotNull(scale) && Integer.parseInt(scale) > 0) {
				thousandFormat = new StringBuilder(thousandFormat)
						.append(".")
						.append(templateDecimal.substring(0,
								Integer.parseInt(scale))).toString();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return thousandFormat;
	}

	private String sliceCustomElementProperties(String prefix, String endwith,
			boolean includeEnd) {
		String customElementProperties = property.getCustomElementProperties();
		if (StringUtil.isNull(customElementProperties)) {
			return "";
		}
		String result = "";
		// Returns the text between the first prefix and the next end marker, plus the marker when
		// includeEnd is set; empty properties or a missing prefix give "".
		int startIndex = customElementProperties.indexOf(prefix);
		if (startIndex != -1) {
			startIndex = startIndex + prefix.length();
			int endIndex = customElementProperties.substring(startIndex)
					.indexOf(endwith) + startIndex + (includeEnd ? 1 : 0);
			result = customElementProperties.substring(startIndex, endIndex);
		}
		return result;
	}

	public String getMessageKey() {
		return property.getMessageKey();
	}

	public String getLabel() {
		// Without a message key, extend properties try the user's language label and then their
		// own label; all other properties resolve the key through ResourceUtil.
		if (StringUtil.isNull(property.getMessageKey())
				&& property instanceof SysDictExtendProperty) {
			String label = this.getLangLabel(null);
			if (StringUtil.isNull(label)) {
				label = ((SysDictExtendProperty) property).getLabel();
			}
			return label;
		}
		return ResourceUtil.getString(property.getMessageKey());
	}

	public boolean isCalculated() {
		// List and extend properties always count as calculated, and complex ones report their own
		// flag.
		if (property instanceof SysDictComplexProperty){
			return ((SysDictComplexProperty) property).isCalculated();
		}else if(property instanceof SysDictListProperty || property instanceof SysDictExtendProperty){
			return true;
		}
		return false;
	}

	public String getName() {
		// Extend properties are addressed under extendDataModelInfo, e.g.
		// "t.extendDataModelInfo.fdA" rather than "t.fdA".
		if (property instanceof SysDictExtendProperty) {
			return tableName + ".extendDataModelInfo." + property.getName();
		}
		return new StringBuilder(String.valueOf(tableName)).append(".").append(property.getName()).toString();
	}

	public String getPropertyValue(Object model, Locale locale)
			throws Exception {
		// Extend values come from the utility without XML escaping, while other values are joined
		// with ";" and escaped.
		if (property instanceof SysDictExtendProperty && model instanceof IExtendDataModel) {
			SysDictExtendProperty extProperty = (SysDictExtendProperty) property;
			IExtendDataModel dataModel = (IExtendDataModel) model;
			return ModelingAppListviewResultUtil.getExtendPropertyValue(extProperty, dataModel);
		}
		return StringUtil.XMLEscape(ModelUtil.getModelPropertyString(model,
				property.getName(), ";", locale));
	}

    void clearColumnValues() {
		columnValues = null;
	}

    private List<String> getColumnValues() {
        if (columnValues == null) {
            // Both callers reach this only when subTableProperty is set; the casts assume an
            // extend model and property, and checked failures are rethrown unchecked.
            IExtendDataModel dataModel = (IExtendDataModel) ListviewResult.model;
            SysDictExtendProperty extProperty = (SysDictExtendProperty) property;
            try {
                columnValues = ModelingAppListviewResultUtil.getSubTablePropertyValues(
                        subTableProperty, extProperty, dataModel);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
		return columnValues;
	}

    public String getPropertyValue() throws Exception {
        Object model = ListviewResult.model;
        if (property instanceof SysDictExtendProperty && model instanceof IExtendDataModel) {
            IExtendDataModel dataModel = (IExtendDataModel) model;
            if (subTableProperty == null) {
                SysDictExtendProperty extProperty = (SysDictExtendProperty) property;
                return ModelingAppListviewResultUtil.getExtendPropertyValue(extProperty, dataModel);
            }
            // Each row takes the entry at colRowIndex; with two values, index 2 or higher renders
            // as "".
            List<String> listData = getColumnValues();
            if (ListviewResult.colRowIndex >= listData.size()){
                return "";
            } else {
                return listData.get(ListviewResult.colRowIndex);
            }
        }
        String value = StringUtil.XMLEscape(ModelUtil.getModelPropertyString(
                model, property.getName(), ";", ListviewResult.locale));
        // For dynamic fields that define enumerations, the escaped raw value is replaced by its
        // enum text.
        if(property instanceof SysDictExtendDynamicProperty){
			SysDictExtendDynamicProperty extendDynamicProperty = (SysDictExtendDynamicProperty) property;
			if(!extendDynamicProperty.getDynamicAttributeField().getFieldEnums().isEmpty()){
				value = extendDynamicProperty.getDynamicAttributeField().getFieldEnum(value);
			}
        }
        return value;
	}

	public int getRowSpan() {
		// A column outside a sub-table spans every row of the record, as given by
		// getColumnRowMaxSize, while a sub-table cell spans one row.
		if (subTableProperty == null) {
            return ListviewResult.getColumnRowMaxSize();
		}
		return 1;
	}

	int getRowSize() {
		// A sub-table column needs one row per value and loads the cache if it is empty.
		if (subTableProperty == null) {
			return 1;
		}
		return getColumnValues().size();
	}

	public int getWidth() {
		if (width == null) {
			// -1 signals that no width is set.
			return -1;
		}
		return width;
	}

	public String getLangLabel(String lang) {
		String label = null;
		if (this.langLabel == null) {
			return label;
		}
		// With no language given, the user's locale becomes a hyphenated tag: Locale zh_CN gives
		// "zh-CN", and a locale without a country ends as "zh-".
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

		// Falls back to "default" when the tag is absent or its label is empty; the result is null
		// when neither exists or no labels were set.
		if (StringUtil.isNull(label) && langLabel.containsKey("default")) {
			label = langLabel.getString("default");
		}

		return label;
	}

	public void setLangLabel(JSONObject langLabel) {
		this.langLabel = langLabel;
	}
}
