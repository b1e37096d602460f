/*
 * Runs a configured SQL write statement on the data source named by "dbConnect". Each entry in
 * "inputParams" is evaluated as a rule script against the main model and stored under its "name";
 * DateTime values become Timestamps. If a "[]"-typed parameter yields a List or array, the values
 * are spread into rows and the statement runs once per row; otherwise it runs once with the single
 * value map. The work runs inside a DSAction callback, which gets the parsed settings and the
 * context through a parameter map.
 */
package com.selnotix.kmss.sys.lbpmservice.node.robotnode.support;

import com.selnotix.kmss.component.dbop.ds.DSAction;
import com.selnotix.kmss.component.dbop.ds.DSTemplate;
import com.selnotix.kmss.component.dbop.ds.DataSet;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 机器人节点配置项-SQL写入
 */
public class RobotNodeWriteUseSQLServiceImp extends AbstractRobotNodeServiceImp {

	@Override
	public void execute(final TaskExecutionContext context) throws Exception {
		String cfgContent = getConfigContent(context);
		// With no settings the node does nothing and no data source is opened.
		if (cfgContent == null) {
			return;
		}
		// Tabs, carriage returns and newlines are removed before parsing, including any inside
		// string values such as the SQL text.
		final JSONObject json = JSONObject.fromObject(cfgContent.replaceAll("\t|\r|\n", ""));
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("json", json);
		paramMap.put("context", context);
		DSTemplate.execute((String) json.get("dbConnect"), new DSAction<Map<String, Object>>(paramMap) {
			@Override
			public Object doAction(DataSet ds, Map<String, Object> param) throws Exception {

				TaskExecutionContext context = (TaskExecutionContext) param.get("context");
				JSONObject json = (JSONObject) param.get("json");
				JSONArray parameters = (JSONArray) json.get("inputParams");
				Map<String, Object> pvalues = prepareParamsValue(context, parameters);

				// Example: "ids" of type "String[]" giving [a, b, c] and "status" giving "1" run
				// the statement three times, once per row that coverValueToList builds.
				if (hasListValues(parameters, pvalues)) {
					List<Map<String, Object>> list = coverValueToList(parameters, pvalues);
					for (int i = 0; i < list.size(); i++) {
						ds.setParametersInPreparation((String) json.get("sql"), list.get(i));
						ds.executeUpdate();
					}
				} else {
					// 准备预编译参数
					ds.setParametersInPreparation((String) json.get("sql"), pvalues);
					// 执行sql
					ds.executeUpdate();
				}
				return null;
			}
		});

	}

	/**
	 * Returns an empty map when "inputParams" is absent; otherwise it holds one value per
	 * parameter name, and a repeated name keeps the last value.
	 */
	private Map<String, Object> prepareParamsValue(TaskExecutionContext context, JSONArray parameters)
			throws Exception {
		Map<String, Object> rtnResult = new HashMap<String, Object>();
		if (parameters != null) {
			IRuleProvider ruleProvider = context.getServiceManager().getRuleService()
					.getRuleProvider(context.getExecuteParameters());
			ruleProvider.addRuleParser(LbpmFunction.class.getName());
			RuleFact fact = new RuleFact(context.getMainModel());
			int length = parameters.size();
			for (int i = 0; i < length; i++) {
				JSONObject inputParam = (JSONObject) parameters.get(i);

				String dataType = (String) inputParam.get("dataType");
				fact.setReturnType(dataType);
				fact.setScript((String) inputParam.get("idField"));

				Object value = ruleProvider.executeRules(fact);
				value = formatData(dataType, value);

				rtnResult.put((String) inputParam.get("name"), value);
			}
			return rtnResult;
		}
		return rtnResult;
	}

	/**
	 * Only a non-null "DateTime" value, matched without regard to case, is converted; it must be a
	 * java.util.Date. Other types pass through unchanged.
	 */
	private Object formatData(String dataType, Object value) {
		if ("DateTime".equalsIgnoreCase(dataType) && value != null) {
			return new Timestamp(((Date) value).getTime());
		} else {
			return value;

		}
	}

	/**
	 * An empty value map returns false at once, which also covers absent "inputParams" before
	 * parameters.size() is called. Only parameters whose type ends in "[]" and whose value is a
	 * List or an array trigger row mode.
	 */
	private boolean hasListValues(JSONArray parameters, Map<String, Object> pvalues) {
		if (pvalues.isEmpty()) {
			return false;
		}

		int length = parameters.size();
		for (int i = 0; i < length; i++) {
			JSONObject inputParam = (JSONObject) parameters.get(i);
			String dataType = (String) inputParam.get("dataType");
			if (dataType.endsWith("[]")) {
				String name = (String) inputParam.get("name");
				Object value = pvalues.get(name);
				if (value == null) {
					continue;
				}

				if (value instanceof List) {
					return true;
				} else {
					if (value.getClass().isArray()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Builds getMaxListSize rows. In row index, a list or array parameter gives its element at
	 * index, or null once it is shorter, and every other parameter repeats its single value. Array
	 * elements are formatted with the type minus "[]", so "DateTime[]" elements become Timestamps.
	 */
	private List<Map<String, Object>> coverValueToList(JSONArray parameters, Map<String, Object> pvalues) {
		int max = getMaxListSize(parameters, pvalues);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		for (int index = 0; index < max; index++) {

			Map<String, Object> rowValue = new HashMap<String, Object>();
			for (int i = 0; i < parameters.size(); i++) {
				JSONObject inputParam = (JSONObject) parameters.get(i);
				String dataType = (String) inputParam.get("dataType");
				String name = (String) inputParam.get("name");
				Object value = pvalues.get(name);

				if (dataType.endsWith("[]") && value != null) {
					String rowDataType = dataType.substring(0, dataType.length() - 2);
					if (value instanceof List) {
						List lvalue = (List) value;
						int size = lvalue.size();
						if (index >= size) {
							rowValue.put(name, null);
						} else {
							rowValue.put(name, formatData(rowDataType, lvalue.get(index)));
						}
					} else if (value.getClass().isArray()) {
						Object[] lobj = (Object[]) value;
						int size = lobj.length;
						if (index >= size) {
							rowValue.put(name, null);
						} else {
							rowValue.put(name, formatData(rowDataType, lobj[index]));
						}
					} else {
						// A "[]" type whose value is neither a List nor an array is formatted with
						// the full type, so "DateTime[]" is not converted here.
						rowValue.put(name, formatData(dataType, value));
					}
				} else {
					rowValue.put(name, formatData(dataType, value));
				}
			}

			result.add(rowValue);
		}

		return result;

	}

	private int getMaxListSize(JSONArray parameters, Map<String, Object> pvalues) {
		// Starting at 1 means at least one row is built; if every list is empty, one row runs with
		// nulls for the list parameters.
		int max = 1;

		int length = parameters.size();
		for (int i = 0; i < length; i++) {
			JSONObject inputParam = (JSONObject) parameters.get(i);
			String dataType = (String) inputParam.get("dataType");
			if (dataType.endsWith("[]")) {
				String name = (String) inputParam.get("name");
				Object value = pvalues.get(name);
				if (value == null) {
					continue;
				}
				int _max = 0;
				if (value instanceof List) {
					_max = ((List) value).size();
				} else if (value.getClass().isArray()) {
					_max = ((Object[]) value).length;
				}

				if (max < _max) {
					max = _max;
				}

			}
		}

		return max;
	}
}
