/*
 * Names the workflow formula function class that robot nodes add when they parse formulas.
 */
package com.selnotix.kmss.km.asset.util;

import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;

/**
 * 资产机器人节点的工具
 */
public class RobotUtil {

	/**
	 * 机器人节点解析公式时加入的函数类：流程上下文函数
	 */
	public static String getFormulaFuncName() {
		return LbpmFunction.class.getName();
	}
}
