/*
 * Runs a configured SQL query to report the columns of its result. The request parameter json
 * supplies the connection (dbConnect), the statement (sql) and its input parameters (inputParams),
 * and each parameter is bound to a fixed value chosen by its dataType. On success the list starts
 * with a map whose error is empty, followed by one map per column.
 */
package com.selnotix.kmss.sys.lbpmservice.node.robotnode.support;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.component.dbop.ds.DSAction;
import com.selnotix.kmss.component.dbop.ds.DSTemplate;
import com.selnotix.kmss.component.dbop.ds.DataSet;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

// 执行配置的SQL，获取结果集的列信息
public class RobotNodeRDBServiceImp implements IXMLDataBean {

	@Override
	public List<?> getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		String paramJson = requestInfo.getParameter("json");
		// Removes tabs and line breaks everywhere, including inside the SQL text, before parsing.
		// This step runs outside the try, so a missing parameter or malformed JSON is thrown
		// instead of being returned as an error map.
		paramJson = paramJson.replaceAll("\t|\r|\n", "");
		JSONObject json = JSONObject.fromObject(paramJson);
		try {
			String dbConnect = (String) json.get("dbConnect");

			Object rsList = DSTemplate.execute(dbConnect,
					new DSAction<JSONObject>(json) {
						@Override
						public Object doAction(DataSet ds, JSONObject param)
								throws Exception {
							List<Map<String, String>> result = new ArrayList<Map<String, String>>();
							Map<String, String> node = null;
							node = new HashMap<String, String>();
							node.put("error", "");
							result.add(node);
							ds.setParametersInPreparation(
									(String) param.get("sql"),
									getParams((JSONArray) param
											.get("inputParams")));
							ResultSet rs = ds.executeQuery();
							if (rs != null) {
								ResultSetMetaData metaData = rs.getMetaData();
								int length = metaData.getColumnCount();
								// JDBC column indexes start at 1, so i runs from 1 up to and
								// including the column count.
								for (int i = 1; i <= length; i++) {
									node = new HashMap<String, String>();
									node.put("column", metaData.getColumnName(i));
									result.add(node);
								}
								return result;
							} else {
								// A null result set yields only the empty error map.
								return result;
							}
						}
					});
			result.addAll((List) rsList);
		} catch (Exception e) {
			Map<String, String> node = new HashMap<String, String>();
			node.put("error", e.getMessage());
			result.add(node);
		}
		return result;
	}

	private Map<String, Object> getParams(JSONArray paramJson) {
		Map<String, Object> result = new HashMap<String, Object>();
		// A null array yields an empty map. If two parameters share a name, the later one's value
		// is kept.
		if (paramJson != null) {
			int length = paramJson.size();
			for (int i = 0; i < length; i++) {
				JSONObject json = (JSONObject) paramJson.get(i);
				result.put((String) json.get("name"),
						createObjectByDataType((String) json.get("dataType")));
			}
			return result;
		} else {
			return result;
		}
	}

	private Object createObjectByDataType(String dataType) {
		// Matching ignores case. String, null and unknown types all get the text test; DateTime
		// gets the current time as a java.sql.Date; Double gets 12.0.
		if ("String".equalsIgnoreCase(dataType)) {
			return "test";
		} else if ("DateTime".equalsIgnoreCase(dataType)) {
			return new Date(new java.util.Date().getTime());
		} else if ("Double".equalsIgnoreCase(dataType)) {
			return 12.00;
		}
		return "test";
	}

}
