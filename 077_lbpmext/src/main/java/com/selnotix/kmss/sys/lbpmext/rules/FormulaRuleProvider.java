/*
 * Evaluates workflow rule scripts as formulas against the environment's model. The parser is built
 * lazily on the first executeRules call from that fact's parameters, then cached with its context
 * data for every later fact, so the parameters of later facts are ignored. Property function names
 * given to addRuleParser are registered on the parser only when it is built, so names added
 * afterwards are not applied.
 */
package com.selnotix.kmss.sys.lbpmext.rules;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.formula.parser.IForumlaVarProvider;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.Environment;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FormulaRuleProvider implements IRuleProvider {

	private IBaseModel mainModel;
	private List<String> ruleParserNames = new ArrayList<String>();
	private FormulaParser parser = null;
	private Object contextData = null;

	public FormulaRuleProvider(Environment environment) {
		mainModel = environment.getModel();
	}

	public String getCurrentProcessId() {
		return mainModel.getFdId();
	}

	@Override
	public void addRuleParser(String ruleParserName) {
		ruleParserNames.add(ruleParserName);
	}

	@Override
	public Object executeRules(RuleFact fact) {
		// The context data is exposed to LbpmFunction only while the script is parsed, and the
		// finally block clears it even when parsing throws.
		FormulaParser formulaParser = getFormulaParser(fact);
		Object value = null;
		try {
			LbpmFunction.setRunningData(this.contextData);
			// An empty return type parses without a type; otherwise the type is passed to the
			// parser.
			if (StringUtil.isNull(fact.getReturnType())) {
				value = formulaParser.parseValueScript(fact.getScript());
			} else {
				value = formulaParser.parseValueScript(fact.getScript(),
						fact.getReturnType());
			}
		} finally {
			LbpmFunction.setRunningData(null);
		}
		return value;
	}

	/**
	 * 构建公式解析器
	 * 
	 * @param fact
	 *            规则事实
	 * @return 公式解析器
	 */
	@SuppressWarnings({ "rawtypes" })
	private FormulaParser getFormulaParser(RuleFact fact) {
		if (parser == null) {
			IForumlaVarProvider varProvider = null;
			Object contextData = null;
			// The last parameter that implements IForumlaVarProvider becomes the variable
			// provider, and the last other parameter becomes the context data. For example,
			// [provider] alone gives the main model as context data, with that provider and the
			// fact's model name.
			for (Object parameter : fact.getParameters()) {
				if (parameter instanceof IForumlaVarProvider) {
					varProvider = (IForumlaVarProvider) parameter;
				} else {
					contextData = parameter;
				}
			}
			// With no usable parameters, the parser is built from the main model alone.
			if (varProvider == null && contextData == null) {
				contextData = mainModel;
				parser = FormulaParser.getInstance(mainModel);
			} else {
				contextData = contextData == null ? mainModel : contextData;
				parser = FormulaParser.getInstance(contextData, varProvider,
						fact.getModelName());
			}
			this.contextData = contextData;
			for (String ruleParserName : ruleParserNames) {
				parser.addPropertiesFunc(ruleParserName);
			}
		}
		return parser;
	}
}
