/*
 * Decides whether a transition may be taken by running the stored formula against the execution's
 * model and reading a Boolean result. evaluate first asks isRule whether the formula text is a
 * JSON object whose type is rule; if so it goes to the rule engine through executeRule, otherwise
 * it uses the IRuleProvider obtained from the process service manager bean. Both paths register
 * the execution's formula function names and LbpmFunction as parsers before executing, and any
 * exception raised inside the chosen path is rethrown as FormulaRuntimeException carrying the
 * formula text.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

import com.selnotix.kmss.sys.lbpm.engine.exception.FormulaRuntimeException;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.pvm.builder.TransitionCondition;
import com.selnotix.kmss.sys.lbpm.pvm.execution.OpenExecution;
import com.selnotix.kmss.sys.rule.parser.context.RuleContext;
import com.selnotix.kmss.sys.rule.parser.provider.RuleEngineCaller;
import com.selnotix.kmss.sys.rule.parser.provider.RuleEngineRuleProvider;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import net.sf.json.JSONObject;

public class FormulaCondition implements TransitionCondition {

    private final String formula;

    public FormulaCondition(String formula) {
        this.formula = formula;
    }

    @Override
    public boolean evaluate(OpenExecution execution) {
        // The cast is outside the try, so parameters of another type fail with ClassCastException
        // rather than FormulaRuntimeException.
        ExecutionParameters executionParameters = (ExecutionParameters) execution.getParameters();
        Boolean value = null;
        try {
        	if(!this.isRule()) {
        		IRuleProvider ruleProvider = getRuleProvider(executionParameters);
                List<String> funcNames = executionParameters.getFormulaFuncNames();
                for (String funcName : funcNames) {
                    ruleProvider.addRuleParser(funcName);
                }
                // On this path LbpmFunction is registered after the configured functions, whereas
                // executeRule registers it before them.
                ruleProvider.addRuleParser(LbpmFunction.class.getName());
        		RuleFact fact = new RuleFact(executionParameters.getModel());
                fact.setScript(formula);
                fact.setReturnType("Boolean");
                value = (Boolean) ruleProvider.executeRules(fact);
        	}else {
        		value = executeRule(executionParameters);
        		if(value == null) {
        			// A rule that yields no value counts as false, so evaluate returns false for
        			// it.
        			value = new Boolean(false);
        		}
        	}
        } catch (Exception e) {
            throw new FormulaRuntimeException(formula, e);
        }
       
        return value;
    }

	private Boolean isRule() {
		JSONObject formulaJson;
		try {
			// Plain formula text is not JSON, so parsing throws and the method reports false; for
			// example {"type":"rule"} gives true and {"type":"x"} gives false.
			formulaJson = JSONObject.fromObject(this.formula);
			if(formulaJson != null && formulaJson.containsKey("type")) {
				if("rule".equals(formulaJson.getString("type"))) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

    private IRuleProvider getRuleProvider(ExecutionParameters executionParameters) {
        // Looked up by bean name on each call, so the provider comes from the current Spring
        // context.
        ProcessServiceManager processService = (ProcessServiceManager) SpringBeanUtil
                .getBean("lbpmProcessServiceManager");
        return processService.getRuleService().getRuleProvider(executionParameters);
    }

    public String getFormula() {
        return formula;
    }
    
    private Boolean executeRule(ExecutionParameters executionParameters) {
    	Boolean result = null;
    	RuleContext ruleContext = new RuleContext(executionParameters.getModel());
        ruleContext.setScript(formula);
        ruleContext.setReturnType("Boolean");
        
        RuleEngineRuleProvider ruleEngineRuleProvider = RuleEngineCaller.getInstance().createRuleProvider(executionParameters.getModel());
        ruleEngineRuleProvider.addRuleParser(LbpmFunction.class.getName());
        List<String> funcNames = executionParameters.getFormulaFuncNames();
        for (String funcName : funcNames) {
        	ruleEngineRuleProvider.addRuleParser(funcName);
        }
        result = (Boolean) ruleEngineRuleProvider.executeRules(ruleContext);
    	return result;
    }
}
