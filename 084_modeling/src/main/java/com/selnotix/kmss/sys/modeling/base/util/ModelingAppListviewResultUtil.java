/*
 * Turns stored extended-form field values into display strings for list views, using only static
 * methods and no shared state. The public entry points look a value up by property name, either in
 * a model's data map or in each row map of a sub-table, and pass it to coverValue. coverValue
 * formats dates by type and dimension, renders doubles by scale, maps enum codes to labels and
 * reduces maps to a name. For single fields, getExtendPropertyValue then tries to read the text as
 * a JSON array and joins each element's "subject" with semicolons, keeping the text when that
 * fails.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public abstract class ModelingAppListviewResultUtil {
	
	/**
	 * Reads the model's data map and hands off to the private overload, so the JSON "subject" step
	 * applies here too.
	 */
	public static String getExtendPropertyValue(SysDictExtendProperty property, IExtendDataModel dataModel) throws Exception {
        Map<String, Object> modelData = dataModel.getExtendDataModelInfo().getModelData();
        return getExtendPropertyValue(property, modelData);
    }


	/*
	 * 转换字段值
	 */
	private static String coverValue(SysDictExtendProperty property, Object value) {
		// The type is lower-cased so the comparisons below ignore case; it is read before the null
		// check, so the property must always have a type.
		String type = property.getType().toLowerCase();
		
		if (value == null) {
			return "";
		}else if (value instanceof Date) {
			// Any other declared type falls back to plain date formatting, e.g. a Date stored
			// under a "string" property prints as a date.
			if(!"datetime".equals(type)&&!"date".equals(type) && !"time".equals(type)){
				type = "date";
			}
			
			// 处理年月格式
			String showType = getShowType(type, property.getDimension());
			
			return DateUtil.convertDateToString((Date) value, showType, null);
		}else {
			String number = null;
			if (value instanceof Double) {
				if (property instanceof SysDictExtendSimpleProperty) {
					SysDictExtendSimpleProperty esp = (SysDictExtendSimpleProperty) property;
					int scale = esp.getScale();
					// A scale of -1 means no fixed precision, so the number's simple string form
					// is used instead of NumberUtil.roundDecimal.
					if (scale != -1) {
						number = NumberUtil.roundDecimal((Double) value, scale);

					} else {
						number = NumberUtil.toSimpleString((Double) value);
					}
				} else {
					number = NumberUtil.toSimpleString((Double) value);
				}
			}
			// Enum values are "label|code" pairs joined by semicolons; ev[1] is matched against
			// the value and ev[0] returned, e.g. "Yes|1;No|0" maps code "0" to "No".
			if(StringUtil.isNotNull(property.getEnumValues())) {
				String[] eValues = property.getEnumValues().split(";");
				if(number != null) {
					for(String eValue : eValues) {
						String[] ev = eValue.split("\\|");
						if(ev.length > 1 && number.equals(ev[1])) {
							return ev[0];
						}
					}
				} else {
					String splitChar = ";";
					if (StringUtil.isNotNull(property.getMutiValueSplit())){
						splitChar = property.getMutiValueSplit();
					}
					// The separator gets a backslash so a single punctuation character such as |
					// is matched literally by the regex split; e.g. "1;0" with the enum above
					// gives "Yes;No".
					String[] values = value.toString().split("\\" + splitChar);
					// 枚举多选的多个值以分号拼接
					StringBuilder rtn = new StringBuilder();
					for(String v: values) {
						for(String eValue : eValues) {
							String[] ev = eValue.split("\\|");
							if(ev.length > 1 && v.equals(ev[1])) {
								rtn.append(";").append(ev[0]);
							}
						}
					}
					// 有翻译值才返回
					if(rtn.length() > 0) {
						return rtn.substring(1);
					}
				}
			}
			// A double that matched no enum code is shown as its formatted number.
			if(number != null) {
				return number;
			}
			// A map value shows its fdName, else its name, else its own toString.
			if (value instanceof Map) {
				Map map = (Map) value;
				if(map.isEmpty()) {
					return "";
				}
				if(map.get("fdName") != null) {
					return map.get("fdName").toString();
				}
				if(map.get("name") != null) {
					return map.get("name").toString();
				}
				
			}
			return value.toString();

		}
	}
	//返回显示前台类型
	public static String getShowType(String type, String dimension){
		String showType = "";

        // Only "date" is refined by dimension: ("date","yearMonth") gives "yearMonth", while
        // ("datetime","year") stays "datetime".
        switch (type) {
            case "date":
                if ("yearMonth".equals(dimension)) {
                    showType = "yearMonth";
                } else if ("year".equals(dimension)) {
                    showType = "year";
                } else {
                    showType = "date";
                }
                break;
            default:
                showType = type;
                break;
        }
		return showType;
    }

	private static String getExtendPropertyValue(SysDictExtendProperty property, Map<String, Object> modelData) throws Exception {
        Object value = modelData.get(property.getName());
        String _value = coverValue(property, value);
        if (StringUtil.isNotNull(_value)) {
			try{
				// For text like [{"subject":"A"},{"subject":"B"}] this returns "A;B"; an empty
				// array gives "". If parsing or reading a subject fails, the converted text is
				// returned unchanged.
				JSONArray array = JSONArray.fromObject(_value);
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < array.size(); i++) {
					buf.append(";").append(array.getJSONObject(i).getString("subject"));
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(0);
				}
				return buf.toString();
			}catch(Exception e){
				return _value;
			}
        }
        return _value;
    }

    /**
     * Returns one string per row in row order, with "" for null rows, so indexes line up with the
     * sub-table. A value that is not a list gives an empty list, and row values skip the JSON
     * subject step.
     */
    public static List<String> getSubTablePropertyValues(SysDictExtendSubTableProperty subTableProperty, SysDictExtendProperty property,  IExtendDataModel dataModel) throws Exception {
		List<String> results = new ArrayList<>();
        Map<String, Object> modelData = dataModel.getExtendDataModelInfo().getModelData();
        Object subTable = modelData.get(subTableProperty.getName());

        // 子表数据不是列表时返回空结果
        if (!(subTable instanceof List)) {
			return results;
		}

		List<?> list = (List) subTable;
		for (Object row : list) {
			if (row != null) {
				// Each non-null row is expected to be a map of property name to value.
				Map<?,?> map = (Map) row;

				Object value = map.get(property.getName());
				results.add(coverValue(property, value));
			} else {
				results.add("");
			}
		}

		return results;
    }

	/**
	 * Exposes the private conversion, JSON subject step included, for callers that already hold a
	 * row map.
	 */
	public static String getSubExtendPropertyValue(SysDictExtendProperty property, Map<String, Object> modelData) throws Exception {
		return getExtendPropertyValue(property, modelData);
	}


}
