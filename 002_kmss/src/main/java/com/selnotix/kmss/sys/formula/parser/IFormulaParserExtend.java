package com.selnotix.kmss.sys.formula.parser;

/**
 * 公式解析器对象：用为公式脚本中传递自定义数据的接口
 * 
 */
public interface IFormulaParserExtend {

	/**
	 * 函数执行中传入数据
	 * @return
	 */
	public Object getRunningData();

	/**
	 * 解析器解释中传入数据
	 * @return
	 */
	public Object getInterpreterData();
	

}
