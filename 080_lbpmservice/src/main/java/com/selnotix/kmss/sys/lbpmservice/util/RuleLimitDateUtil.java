/*
 * Evaluates a date formula through the rule engine for an event on a manual node instance and
 * returns the resulting Date. It builds a rule provider, registers parsers and runs the script
 * only when the event source is a NodeInstance, its definition is a ManualNodeDefinition and the
 * formula is neither null nor empty; every other case returns null.
 */
package com.selnotix.kmss.sys.lbpmservice.util;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;

import java.util.Date;
import java.util.List;

public class RuleLimitDateUtil {

    /**
     * 通过规则获取时间的工具类
     * @param execution
     * @param formulaDefinition
     */
    public static Date getRuleDate(EventExecutionContext execution, String formulaDefinition) {

        if (execution.getEventSource() instanceof NodeInstance) {

            NodeDefinition nodeDef = execution.getNodeDefinition();
            if (nodeDef instanceof ManualNodeDefinition) {
                if (formulaDefinition != null
                        && !"".equals(formulaDefinition)) {
                    ExecutionParameters executionParameters = execution.getExecuteParameters();
                    //获取规则引擎provider
                    IRuleProvider ruleProvider = execution.getServiceManager().getRuleService().getRuleProvider(executionParameters);
                    //设置规则引擎参数
                    List<String> funcNames = executionParameters.getFormulaFuncNames();
                    // A parser is registered for each formula function name in the execution
                    // parameters, then one for LbpmFunction's class name.
                    for (String funcName : funcNames) {
                        ruleProvider.addRuleParser(funcName);
                    }
                    ruleProvider.addRuleParser(LbpmFunction.class.getName());

                    //执行规则引擎并或的返回值
                    RuleFact fact = new RuleFact(executionParameters.getModel());
                    fact.setScript(formulaDefinition);
                    // The fact carries the execution model and asks for a datetime result; the
                    // cast that follows throws ClassCastException if the engine returns anything
                    // other than a Date.
                    fact.setReturnType("datetime");
                    Date limitDate = (Date) ruleProvider.executeRules(fact);

                    return limitDate;
                }
            }
        }
        return null;
    }


}
