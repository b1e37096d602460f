/*
 * Immutable holder of a formula function's call script and its prepare script; the only
 * constructor leaves the prepare script null.
 */
package com.selnotix.kmss.sys.formula.parser;

/**
 * 公式函数的实现代码：函数调用代码，以及调用前需要执行的预备代码
 */
public class FunctionScript {

	private final String functionScript;

	/**
	 * 预备代码，资源文件定义的函数没有预备代码
	 */
	private final String prepareScript;

	public FunctionScript(String functionScript) {
		this.functionScript = functionScript;
		this.prepareScript = null;
	}

	public String getFunctionScript() {
		return functionScript;
	}

	public String getPrepareScript() {
		return prepareScript;
	}

}
