/*
 * Turns stored extended-form field values into display text for search results. The public entry
 * points get the model data map, look up the field by property name and pass the raw value to
 * coverValue. coverValue formats dates and numbers, maps enum codes to labels and reduces map
 * values to names. For address-type fields, names are looked up again by id from organization
 * records. Text for a single field is then tried as a JSON array and reduced to its "subject"
 * values, while sub-table fields yield one string per row.
 */
package com.selnotix.kmss.sys.search.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public abstract class SysSearchResultUtil {

	/**
	 * Reads the model data map from the data model and hands it to the private overload, so the
	 * same conversion and "subject" handling apply.
	 */
	public static String getExtendPropertyValue(SysDictExtendProperty property,
			IExtendDataModel dataModel) throws Exception {
		Map<String, Object> modelData = dataModel.getExtendDataModelInfo()
				.getModelData();
		return getExtendPropertyValue(property, modelData);
	}

	/**
	 * Converts one raw value to display text. Null gives an empty string and dates return at once.
	 * A Double becomes number text, and enum definitions of the form "label|value;label|value" are
	 * matched against that number or against each split part of the value. Maps are reduced to
	 * names, and anything else falls back to toString(). Example: with enum values "Yes|1;No|0"
	 * and the string value "1;0", the result is "Yes;No".
	 */
	private static String coverValue(SysDictExtendProperty property, Object value) {
		String type = property.getType().toLowerCase();
		if (value == null) {
			return "";
		} else if (value instanceof Date) {
			// Date-typed properties keep their own format key; a property of any other type that
			// holds a Date is formatted as a plain date.
			if (!("datetime".equals(type) || "date".equals(type) || "time"
					.equals(type))) {
				type = "date";
			}
			return DateUtil.convertDateToString((java.util.Date) value, type,
					null);
		}
		String number = null;
		if (value instanceof Double) {
			if (property instanceof SysDictExtendSimpleProperty) {
				SysDictExtendSimpleProperty esp = (SysDictExtendSimpleProperty) property;
				int scale = esp.getScale();
				// A scale of -1 means no fixed number of decimals, so the value is printed without
				// rounding.
				if (scale != -1) {
					number = NumberUtil.roundDecimal((Double) value, scale);
				} else {
					number = NumberUtil.toSimpleString((Double) value);
				}
			} else {
				number = NumberUtil.toSimpleString((Double) value);
			}
		}
		if (StringUtil.isNotNull(property.getEnumValues())) {
			String[] eValues = property.getEnumValues().split(";");
			// The formatted number text is compared with the part after "|", so the scale applied
			// above decides whether a code matches.
			if (number != null) {
				for (String eValue : eValues) {
					String[] ev = eValue.split("\\|");
					if (ev.length > 1 && number.equals(ev[1])) {
						return ev[0];
					}
				}
			} else {
				String splitChar = ";";
				if (StringUtil.isNotNull(property.getMutiValueSplit())) {
					splitChar = property.getMutiValueSplit();
				}
				// The separator is prefixed with a backslash so that a single character such as
				// "|" or "." is taken literally by the regex split.
				String[] values = value.toString().split("\\" + splitChar);
				StringBuilder rtn = new StringBuilder();
				for (String v : values) {
					for (String eValue : eValues) {
						String[] ev = eValue.split("\\|");
						if (ev.length > 1 && v.equals(ev[1])) {
							rtn.append(";").append(ev[0]);
						}
					}
				}
				// Parts with no matching enum value are dropped. If none matched, the value falls
				// through and its raw text is returned below.
				if (rtn.length() > 0) {
					return rtn.substring(1);
				}
			}
		}
		if (number != null) {
			return number;
		}
		if (value instanceof Map) {
			Map map = (Map) value;
			if (map == null || map.isEmpty()) {
				return "";
			}
			// An "fdName" entry wins over the "name"/"id" pair.
			if (map.get("fdName") != null) {
				return map.get("fdName").toString();
			}
			// Ids and names are both split on ";" and kept in order, so position i in each list
			// refers to the same element.
			if (map.get("name") != null && map.get("id") != null) {
				List<String> idList = new ArrayList();
				String idSpit = (String) map.get("id");
				if (StringUtil.isNotNull(idSpit)) {
					String[] idSpits = idSpit.split(";");
					if (idSpits != null && idSpits.length > 0) {
						for (int i = 0; i < idSpits.length; i++) {
							idList.add(idSpits[i]);
						}
					}
				}

				List<String> nameList = new ArrayList();
				String nameSpit = (String) map.get("name");
				if (StringUtil.isNotNull(nameSpit)) {
					String[] nameSpits = nameSpit.split(";");
					if (nameSpits != null && nameSpits.length > 0) {
						for (int i = 0; i < nameSpits.length; i++) {
							nameList.add(nameSpits[i]);
						}
					}
				}
				return getNamesByIds(property, idList, nameList);
			} else if (map.get("name") != null) {
				return map.get("name").toString();
			}
		}

		return value.toString();
	}

	/**
	 * Only properties whose business type is "address" or "new_address" get their names looked up
	 * again by id.
	 */
	private static boolean isUseByXForm(SysDictExtendProperty property) {
		if (property == null) {
			return false;
		}

		if (property.getBusinessType() == null) {
			return false;
		}

		if (("address".equals(property.getBusinessType())
				|| "new_address".equals(property.getBusinessType()))) {
			return true;
		}

		return false;
	}

	private static String getNamesByIds(SysDictExtendProperty property, List<String> ids, List<String> names) {
		if (isUseByXForm(property)) {//针对统计类型为地址本的控件，需要重新赋值
			String rtnNames = "";
			List<String> nameList = getNameList(property, ids, names);
			rtnNames = listToString(nameList);
			return rtnNames;
		} else {
			return listToString(names);
		}
	}

	/**
	 * Loads SysOrgElement records whose fdId is in ids through the KmssBaseService bean. For each
	 * id, in order, it returns the escaped dept-level name. Ids with no record or a blank name
	 * keep the name at the same position in names. Any exception, including names being shorter
	 * than ids, returns names unchanged.
	 */
	private static List<String> getNameList(SysDictExtendProperty property, List<String> ids, List<String> names) {
		if (!isUseByXForm(property)) {//针对统计类型为地址本的控件，需要重新赋值
			return names;
		}

		List<String> nameList = new ArrayList<String>();
		if (ArrayUtil.isEmpty(ids)) {
			return nameList;
		}

		try {
			IBaseService baseService = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName(SysOrgElement.class.getName());
			hqlInfo.setWhereBlock(hqlInfo.getModelTable() + ".fdId in (:ids)");
			hqlInfo.setParameter("ids", ids);
			List list = baseService.findList(hqlInfo);
			Map<String, String> id2NameMap = new HashMap<String, String>();
			if (!ArrayUtil.isEmpty(list)) {
				for (Object obj : list) {
					SysOrgElement org = (SysOrgElement) obj;
					id2NameMap.put(org.getFdId(), org.getDeptLevelNames());
				}
			}
			for (int i = 0; i < ids.size(); i++) {
				String id = ids.get(i);
				String name = id2NameMap.get(id);
				if (name != null) {
					// A name made only of spaces is trimmed to empty, so the check below falls
					// back to the stored name.
					name = StringUtil.XMLEscape(name.trim().length() == 0 ? name.trim() : name);
				}
				if (StringUtil.isNull(name)) {
					name = names.get(i);
				}
				nameList.add(name);
			}
		} catch (Exception e) {
			nameList = names;
		}

		return nameList;
	}

	/**
	 * Example: ["a","b"] gives "a;b"; an empty list gives "", and so does null.
	 */
	protected static String listToString(List<String> valueList) {
		if (valueList == null) {
			return "";
		}
		StringBuffer rtnValue = new StringBuffer(80);
		int valueSize = valueList.size();
		for (int i = 0; i < valueSize; i++) {
			rtnValue.append(";").append(valueList.get(i));
		}
		return valueSize == 0 ? "" : rtnValue.toString().substring(1);
	}

	/**
	 * If the converted text parses as a JSON array of objects, their "subject" strings are joined
	 * with ";". On any parse or lookup error the converted text is returned unchanged.
	 */
	private static String getExtendPropertyValue(
			SysDictExtendProperty property, Map<String, Object> modelData)
			throws Exception {
		Object value = modelData.get(property.getName());
		String _value = coverValue(property, value);
		if (StringUtil.isNotNull(_value)) {
			try {
				JSONArray array = JSONArray.fromObject(_value);
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < array.size(); i++) {
					buf.append(";").append(
							array.getJSONObject(i).getString("subject"));
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(0);
				}
				return buf.toString();
			} catch (Exception e) {
			}
		}
		return _value;
	}

	/**
	 * Returns one display string per sub-table row, in row order, with "" for null rows. If the
	 * sub-table value is not a List, the result is an empty list.
	 */
	public static List<String> getSubTablePropertyValues(SysDictExtendSubTableProperty subTableProperty,
			SysDictExtendProperty property, IExtendDataModel dataModel) throws Exception {
		List<String> results = new ArrayList<String>();
		Map<String, Object> modelData = dataModel.getExtendDataModelInfo().getModelData();
		Object subTable = modelData.get(subTableProperty.getName());
		if (subTable instanceof List) {
			List<?> list = (List<?>) subTable;
			for (Object row : list) {
				if (row != null) {
					Map<?, ?> map = (Map<?, ?>) row;
					Object value = map.get(property.getName());
					results.add(coverValue(property, value));
				} else {
					results.add("");
				}
			}
			return results;
		}
		return results;
	}

	/**
	 * Lets callers that already hold a row's data map use the same conversion and "subject"
	 * handling as a top-level field.
	 */
	public static String getSubExtendPropertyValue(
			SysDictExtendProperty property, Map<String, Object> modelData)
			throws Exception {
		return getExtendPropertyValue(property, modelData);
	}

}
