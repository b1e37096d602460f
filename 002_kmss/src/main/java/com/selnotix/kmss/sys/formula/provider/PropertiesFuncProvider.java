/*
 * Looks up formula function definitions in a ResourceBundle named by the constructor argument. If
 * the bundle is missing, bundle stays null and every lookup returns null.
 */
package com.selnotix.kmss.sys.formula.provider;

import com.selnotix.kmss.sys.formula.parser.FunctionScript;
import com.selnotix.kmss.sys.formula.parser.IFormulaFuncProvider;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 从资源文件读取函数定义的公式函数提供者
 * 
 */
public class PropertiesFuncProvider implements IFormulaFuncProvider {
	protected String className;

	protected ResourceBundle bundle;

	public PropertiesFuncProvider(String baseName) {
		this.className = baseName;
		try {
			bundle = ResourceBundle.getBundle(baseName);
		} catch (MissingResourceException e) {
		}
	}

	@Override
    public FunctionScript getFunctionScript(String funcName) throws Exception {
		if (bundle == null) {
			return null;
		}
		String functionScript = null;
		try {
			// Prefixes the trimmed bundle value with the base name and a dot. With base "a.B" and
			// value " f ", this gives "a.B.f". A missing key returns null.
			functionScript = className + "." + bundle.getString(funcName).trim();
		} catch (MissingResourceException e) {
			return null;
		}
		return new FunctionScript(functionScript);
	}
}
