package com.selnotix.kmss.sys.formula.parser;

import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;

/**
 * 公式变量取值提供者
 */
public interface IForumlaVarProvider {

	/**
	 * 根据指定了contextData指定的上下文，变量名varName的变量
	 * 
	 * @param contextData
	 *            上下文对象
	 * @param varName
	 *            变量名称
	 * @return 变量值，若不存在则返回null
	 * @throws VarNotFoundException
	 *             如果指定的变量名不存在
	 */
	public Object getValue(Object contextData, String varName) throws Exception, VarNotFoundException;
}
