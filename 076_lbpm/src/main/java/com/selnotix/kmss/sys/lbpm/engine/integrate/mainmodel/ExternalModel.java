/*
 * Lets a model supply the process engine a map of extra named values.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel;

import java.util.Map;

/**
 * 向流程引擎提供附加取值的外部模型
 */
public interface ExternalModel {
	
	Map<String, Object> getExternalValues();
	
}
