package com.selnotix.kmss.sys.formula.parser;

/**
 * 公式函数提供者
 */

public interface IFormulaFuncProvider {
	/**
	 * 根据函数的名称获取函数实现代码
	 * 
	 * @param funcName
	 *            函数名
	 * @return 函数实现代码。如果不存在，返回NULL
	 * @throws Exception
	 */
	public FunctionScript getFunctionScript(String funcName) throws Exception;
}
