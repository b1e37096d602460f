/*
 * Shared base for simulation checks that work out which nodes a flow would reach for a given
 * simulation example. analysisFormula builds a fresh main document with initIBaseModel, reads the
 * example values with analyticParameter and evaluates each outgoing line's condition through the
 * rule service; getNextNode gives a line's destination by index without any evaluation.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check;

import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.node.splitnode.SplitNode;
import com.selnotix.kmss.sys.lbpmservice.node.autobranchnode.ModelVarProviderExtend;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationExample;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationExampleUtil;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 流程仿真检查的公共部分：the simulated main document, the form values of the simulation example
 * and the routes they lead to.
 */
public abstract class AbstractSimulationNodeCheck {

	/**
	 * Created with the object so it is usable at once; the setter replaces it, for example when
	 * injected.
	 */
	protected LbpmSimulationExampleUtil lbpmSimulationExampleUtil = new LbpmSimulationExampleUtil();

	public void setLbpmSimulationExampleUtil(LbpmSimulationExampleUtil lbpmSimulationExampleUtil) {
		this.lbpmSimulationExampleUtil = lbpmSimulationExampleUtil;
	}

	/**
	 * A new, unsaved main document of the model, created by the current user, with the form
	 * definition of extendFilePath.
	 */
	protected IBaseModel initIBaseModel(String modelName, String extendFilePath) throws Exception {
		Class<?> modelClass = ClassUtils.forName(modelName);
		// The class is checked before instantiation, so a wrong model name fails with
		// IllegalArgumentException instead of a ClassCastException.
		if (!IBaseModel.class.isAssignableFrom(modelClass)) {
			throw new IllegalArgumentException("主model类型不正确: " + modelName);
		}
		// Class.newInstance needs an accessible no-argument constructor; any exception it throws
		// propagates to the caller.
		IBaseModel mainModel = (IBaseModel) modelClass.newInstance();
		// Models without extended data get no form definition, and extendFilePath is then unused.
		if (mainModel instanceof IExtendDataModel) {
			((IExtendDataModel) mainModel).setExtendFilePath(extendFilePath);
		}
		if (mainModel instanceof IBaseCreateInfoModel) {
			IBaseCreateInfoModel model = (IBaseCreateInfoModel) mainModel;
			model.setDocCreator(UserUtil.getUser());
			model.setDocCreateTime(new Date());
		}
		return mainModel;
	}

	/**
	 * The values of the simulation example ("exampleData": [{dataId, dataValue}]) by data id.
	 */
	protected Map<String, Object> analyticParameter(LbpmSimulationExample example) {
		Map<String, Object> params = new HashMap<String, Object>();
		// A null example or empty example data gives an empty map, and so does data without an
		// "exampleData" array.
		if (example == null || StringUtil.isNull(example.getFdExampleData())) {
			return params;
		}
		JSONObject exampleData = JSONObject.fromObject(example.getFdExampleData());
		JSONArray data = exampleData.optJSONArray("exampleData");
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				JSONObject item = data.getJSONObject(i);
				// A repeated dataId keeps its last value: items with dataId "a" and values 1 then
				// 2 leave a=2. An item without dataValue maps its id to null.
				params.put(item.getString("dataId"), item.opt("dataValue"));
			}
		}
		return params;
	}

	/**
	 * The destination of the index-th outgoing line, or null when there is none.
	 */
	protected NodeDefinition getNextNode(NodeDefinition nodeDefinition, int index) {
		List<LineTransition> lines = nodeDefinition.getOutgoingTransitions();
		if (lines == null || lines.size() <= index) {
			return null;
		}
		return lines.get(index).getDestination();
	}

	/**
	 * The nodes the outgoing lines lead to whose conditions hold for the simulation example,
	 * lowest priority first. A line without condition always holds; except after a split node
	 * only the first line that holds counts.
	 */
	protected List<NodeDefinition> analysisFormula(NodeDefinition nodeDefinition,
			LbpmSimulationContext context) throws Exception {
		LbpmSimulationExample example = context.getLbpmSimulationExample();
		// A new unsaved document is built on every call, so nothing carries over between
		// evaluations.
		IBaseModel mainModel = initIBaseModel(example.getFdModelName(), context.getExtendFilePath());
		ProcessServiceManager processServiceManager = (ProcessServiceManager) SpringBeanUtil
				.getBean("lbpmProcessServiceManager");
		IRuleProvider ruleProvider = processServiceManager.getRuleService()
				.getRuleProvider(new NoExecutionEnvironment(mainModel));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		RuleFact fact = new RuleFact(mainModel);
		// The example values are added as a variable provider before the document itself, and the
		// fact is typed to return Boolean.
		fact.addParameter(new ModelVarProviderExtend(analyticParameter(example)));
		fact.addParameter(mainModel);
		fact.setModelName(example.getFdModelName());
		fact.setReturnType("Boolean");

		boolean multiTarget = nodeDefinition instanceof SplitNode;
		// Sorting a copy leaves the node's own transition list in its original order.
		List<LineTransition> lines = new ArrayList<LineTransition>(nodeDefinition.getOutgoingTransitions());
		Collections.sort(lines, new Comparator<LineTransition>() {
			@Override
			public int compare(LineTransition o1, LineTransition o2) {
				// Ascending by priority: lines with priorities 3, 1 and 2 are tried as 1, 2, 3.
				return o1.getPriority() - o2.getPriority();
			}
		});
		List<NodeDefinition> result = new ArrayList<NodeDefinition>();
		for (LineTransition line : lines) {
			boolean holds = true;
			if (StringUtil.isNotNull(line.getCondition())) {
				fact.setScript(line.getCondition());
				// The same fact is reused for every line with only its script replaced; any result
				// other than Boolean.TRUE, null included, counts as false.
				holds = Boolean.TRUE.equals(ruleProvider.executeRules(fact));
			}
			// A holding line without destination adds nothing and does not stop the search.
			if (holds && line.getDestination() != null) {
				result.add(line.getDestination());
				// Example: lines of priority 1 (condition false), 2 (no condition) and 3
				// (condition true) give only the priority-2 destination on a normal node, but both
				// 2 and 3 after a split node.
				if (!multiTarget) {
					break;
				}
			}
		}
		return result;
	}
}
