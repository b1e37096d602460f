/*
 * Derives database column descriptions from a form's XML definition and compares columns with
 * existing physical table rows. getTableInfo reads the property map and finds the detail tables.
 * It then groups each qualifying field under mainTable or under its detail table, using
 * getDbColumnInfo to turn the field into a name, database type, length, label and business type.
 * isNewColumn and isUpdateDataType each check one column name against the physical table rows.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.modeling.base.formlog.util.ModelingFormLogUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingPhysicalTable;
import com.selnotix.kmss.sys.xform.util.DbTableUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;

public class ModelingAppFormCheckUtil {

	// table tableName columnName info
	public static JSONArray getTableInfo(String xml) throws DocumentException {
		Map<String, JSONObject> map = ModelingFormLogUtil.getPropertyMap(xml);
		JSONArray tables = new JSONArray();

		String key = "";// 字段名称
		List<String> tablesList = new ArrayList<>();
		// The main table always comes first, followed by one entry per detail-table key.
		tablesList.add("mainTable");
		// 子表有多个key，所有此处主要为了遍历明细表循环
		for (Map.Entry<String, JSONObject> entry : map.entrySet()) {
			key = entry.getKey();
			JSONObject columnjson = entry.getValue();
			// 明细表标识
			if (!StringUtil.isNull(columnjson.getString("main_key"))) {
				continue;
			}
			if ("detailsTable".equals(columnjson.getString("businessType"))) {
				tablesList.add(key);
			}
		}
		for (
				String details : tablesList) {
			JSONObject tableLengthInfo = new JSONObject();
			tableLengthInfo.put("tableName", details);// 明细表tableName为属性名
			JSONArray columnArry = new JSONArray();// 每一个表下的字段信息
			for (Map.Entry<String, JSONObject> entry : map.entrySet()) {
				key = entry.getKey();
				JSONObject columnjson = entry.getValue();
				String columnBusinessType = columnjson.getString("businessType");
				// 明细表子字段标识
				String main_key = columnjson.getString("main_key");
				// 字段名
				String name = columnjson.getString("name");
				// 主表
				if ("mainTable".equals(details)) {
					// Main-table columns are top-level keys without a dot that are not detail
					// tables themselves.
					if (key.indexOf(".") > -1) {
						continue;
					}
					if ("detailsTable".equals(columnBusinessType)) {
						continue;
					}
					// Only names with exactly one underscore become columns: "fd_name" qualifies,
					// while "fdName" (0) and "fd_a_b" (2) are skipped.
					if (countStr(name)!=1) {
						continue;
					}
					JSONObject dbColumnInfo = getDbColumnInfo(columnjson);
					columnArry.add(dbColumnInfo);
				}
				// A detail column must point at this table through main_key, have a dotted key and
				// also pass the one-underscore rule.
				if (!StringUtil.isNull(main_key)) {
					if (main_key.equals(details)) {
						if (key.indexOf(".") <= -1) {
							continue;
						}
						if (countStr(name)!=1) {
							continue;
						}
						JSONObject dbColumnInfo = getDbColumnInfo(columnjson);
						columnArry.add(dbColumnInfo);

					}
				}
			}
			tableLengthInfo.put("columnInfo", columnArry);
			tables.add(tableLengthInfo);
		}
		return tables;
	}

	// 判断字段在物理表中是否不存在
	public static boolean isNewColumn(String fdColumnName,
			List<ModelingPhysicalTable> modelingPhysicalTables) {
		boolean flag = true;

		// A blank name is always reported as new; otherwise the name is new only when no row
		// matches it exactly, case-sensitively.
		if (StringUtil.isNotNull(fdColumnName)) {
			for (ModelingPhysicalTable physicalTable : modelingPhysicalTables) {
				String columnName = physicalTable.getFdColumnName();
				if (columnName.equals(fdColumnName)) {
					flag = false;
				}
			}
			return flag;
		} else {
			return flag;
		}
	}

	// 判断字段类型是否在VARCHAR与非VARCHAR之间变化
	public static boolean isUpdateDataType(String fdColumnName,
			String fdDataType,
			List<ModelingPhysicalTable> modelingPhysicalTables) {
		boolean flag = false;

		if (StringUtil.isNotNull(fdColumnName)) {
			for (ModelingPhysicalTable physicalTable : modelingPhysicalTables) {
				String columnName = physicalTable.getFdColumnName();
				String fdTypeName = physicalTable.getFdTypeName();
				if (columnName.equals(fdColumnName)) {
					// Gives true if any matching row crosses the VARCHAR boundary. New VARCHAR
					// over an existing CLOB is true, and so is new CLOB over VARCHAR. VARCHAR over
					// VARCHAR, or CLOB over INTEGER, is false. A blank name gives false.
					if ("VARCHAR".equals(fdDataType)) {
						if (!"VARCHAR".equals(fdTypeName)) {
							flag = true;
						}
						continue;
					}
					if ("VARCHAR".equals(fdTypeName)) {
						flag = true;
					}
				}
			}
			return flag;
		} else {
			return flag;
		}
	}

	public static JSONObject getDbColumnInfo(JSONObject json) {
		// An empty definition yields null, which getTableInfo then adds to its column array as a
		// null element.
		if (json.isEmpty()) {
			return null;
		}
		// fdColumnName fdDataType fdLength fdColumnText businessType
		JSONObject dbInfo = new JSONObject();
		dbInfo.put("fdColumnName", json.getString("name"));
		String type = json.getString("type");
		// 根据字段转换 数据库类型
		String fdDataType = "";
		// Textareas default to 4000 when no length is given, so they become CLOB. With length
		// "500" the type comes from DbTableUtil instead. A non-numeric length throws
		// NumberFormatException.
		if ("textarea".equals(json.getString("businessType"))) {
			Integer textAreaLength = 4000;
			if (json.containsKey("length")) {
				textAreaLength = Integer.parseInt(json.getString("length"));
			}
			if (textAreaLength > 1000) {
				fdDataType = "CLOB";
			} else {
				fdDataType = DbTableUtil.getDbType(json.getString("type"));
			}
		} else {
			fdDataType = DbTableUtil.getDbType(json.getString("type"));
		}
		dbInfo.put("fdDataType", fdDataType);
		Integer length = 0;
		// 根据字段转换 物理表长度
		if ("Integer".equals(type) || "Long".equals(type)
				|| "Double".equals(type) || "BigDecimal".equals(type)) {
			length = 0;
		}
		if ("Date".equals(type) || "DateTime".equals(type)
				|| "Time".equals(type)) {
			length = 0;
		}
		// String and RTF use the given length, or 200 if none is given; the two organization types
		// get 255; numbers, dates and any other type keep 0.
		if ("String".equals(type) || "RTF".equals(type)) {
			if (json.containsKey("length")) {
				length = Integer.parseInt(json.getString("length"));
			} else {
				length = 200;
			}
		}
		if ("com.selnotix.kmss.sys.organization.model.SysOrgPerson".equals(type)
				|| "com.selnotix.kmss.sys.organization.model.SysOrgElement"
						.equals(type)) {
			length = 255;// 组织架构values
		}
		dbInfo.put("fdLength", length);
		dbInfo.put("fdColumnText", json.getString("label"));
		dbInfo.put("businessType", json.getString("businessType"));
		return dbInfo;
	}

	// 判断"_"子字符串个数
		public static int countStr(String nameStr) {
			// Counts non-overlapping occurrences of "_"; null or blank input gives 0.
			if(nameStr==null || "".equals(nameStr.trim())) {
				return 0;
			}
			int count = 0;
			int index = 0;
			while ((index = nameStr.indexOf("_", index)) != -1) {
				index += "_".length();
				count++;
			}
			return count;
		}
}
