/*
 * Gives the formula parser the rule engine's current running data and interpreter data by
 * delegating to static accessors on RuleEngineParser.
 */
package com.selnotix.kmss.sys.rule.parser.extend;

import com.selnotix.kmss.sys.formula.parser.IFormulaParserExtend;
import com.selnotix.kmss.sys.rule.parser.RuleEngineParser;

/**
 * 向公式解析器提供规则引擎当前的运行数据和解释器数据
 *
 */
public class RuleFormulaParse implements IFormulaParserExtend {

	@Override
	public Object getRunningData() {
		//获取规则引擎线程属性
		return RuleEngineParser.getRunningData();
	}

	@Override
	public Object getInterpreterData() {
		//获取规则引擎线程属性
		return RuleEngineParser.getInterpreterData();
	}
}
