/*
 * Variable provider for formula scripts that returns values from a supplied map first and falls
 * back to the inherited provider only for names not in that map.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.lbpmservice.node.autobranchnode.ModelVarProviderExtend;

import java.util.Map;

public class ModelingFormulaVarProviderExtend extends ModelVarProviderExtend {
	private Map<String,Object> changeMedaData = null;

	public void setChangeMedaData(Map<String,Object> changeMedaData) {
		this.changeMedaData = changeMedaData;
	}

	public ModelingFormulaVarProviderExtend(Map<String,Object> changeMedaData) {
		super(changeMedaData);
		this.changeMedaData=changeMedaData;
	}
	@Override
	public Object getValue(Object contextData, String varName) throws Exception, VarNotFoundException {
		// containsKey, not a null check, so a key mapped to null returns null rather than going to
		// the fallback.
		if(changeMedaData.containsKey(varName)){
			return changeMedaData.get(varName);
		}
		return super.getValue(contextData, varName);
	}
}
