/*
 * Writes values into fields of the process main document from a robot node's JSON settings, then
 * saves the document once. execute parses the settings and hands them to saveMainModel. For each
 * entry in "params", saveMainModel evaluates the entry's "idField" script as a rule of the given
 * "dataType" and stores the result in the field named by "field". For a dotted field name with a
 * list value, the detail table's fdId list is first grown with generated IDs so it has at least
 * one ID per value.
 */
package com.selnotix.kmss.sys.lbpmservice.node.robotnode.support;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.util.IDGenerator;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 机器人节点配置项-设置字段值
 */
public class RobotNodeUpdateFormDataServiceImp extends AbstractRobotNodeServiceImp {

	/**
	 * Reads and writes model fields by path, for example "detail.fdId". It also saves the model,
	 * so it must be injected before execute runs.
	 */
	private ISysMetadataParser sysMetadataParser;

	@Override
	public void execute(TaskExecutionContext context) throws Exception {
		JSONObject json = (JSONObject) JSONValue.parse(getConfigContent(context));

		saveMainModel(context, json);
	}

	/**
	 * 保存主文档数据
	 * 
	 * @param context
	 * @param json
	 * @throws Exception
	 */
	private void saveMainModel(TaskExecutionContext context, JSONObject json) throws Exception {
		// 设置参数值数据
		JSONArray parameters = (JSONArray) json.get("params");
		IBaseModel mainModel = context.getMainModel();
		IRuleProvider ruleProvider = context.getServiceManager().getRuleService()
				.getRuleProvider(context.getExecuteParameters());
		// LbpmFunction is registered as a rule parser once, before any parameter script is
		// evaluated.
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		// One fact wraps the main model and is reused for every parameter; getValueFromRuleParser
		// overwrites its script and return type each time.
		RuleFact fact = new RuleFact(mainModel);

		int length = parameters.size();
		for (int i = 0; i < length; i++) {
			JSONObject param = (JSONObject) parameters.get(i);
			String fieldName = (String) param.get("field");
			Object valueData = getValueFromRuleParser(ruleProvider, param, fact);

			// 判断序号器是否需要设置值
			int index = fieldName.indexOf('.');
			// Only a name with a dot whose value is a List counts as a detail-table field; the
			// text before the first dot is taken as the detail name.
			if (index > -1 && valueData instanceof List<?>) {
				String detailName = fieldName.substring(0, index);
				List<Object> idList = (List<Object>) sysMetadataParser
						.getFieldValue(mainModel, detailName + ".fdId", true);
				if (idList == null) {
					idList = new ArrayList<Object>();
				}
				List<Object> valueList = (List<Object>) valueData;
				// Example: field "items.amount" with 3 values and 1 existing detail ID generates 2
				// new IDs, so 3 IDs are stored before the values are written. A list with fewer
				// values than IDs leaves the IDs unchanged.
				if (valueList.size() > idList.size()) {
					// 值数量超过序号器，则补充序号器
					int diff = valueList.size() - idList.size();
					for (int j = 0; j < diff; j++) {
						idList.add(IDGenerator.generateID());
					}
					sysMetadataParser.setFieldValue(mainModel, detailName + ".fdId", idList);
				}
			}
			// 字段赋值
			sysMetadataParser.setFieldValue(mainModel, fieldName, valueData);
		}

		// 保存主文档数据
		sysMetadataParser.saveModel(mainModel);
	}

	/**
	 * Evaluates one parameter by putting its "dataType" and "idField" script on the shared fact
	 * and running the rules against the main model.
	 */
	private Object getValueFromRuleParser(IRuleProvider ruleProvider, JSONObject param, RuleFact fact) {
		fact.setReturnType((String) param.get("dataType"));
		fact.setScript((String) param.get("idField"));
		return ruleProvider.executeRules(fact);
	}

	public void setSysMetadataParser(ISysMetadataParser sysMetadataParser) {
		this.sysMetadataParser = sysMetadataParser;
	}
}
