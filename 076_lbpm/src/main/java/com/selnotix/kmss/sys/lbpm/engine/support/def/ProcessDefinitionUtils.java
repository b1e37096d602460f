/*
 * Maps a template model name and key to the main model name of their SysConfigs flow definition.
 * If no flow definition matches, it throws IllegalArgumentException naming both values.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;

public abstract class ProcessDefinitionUtils {
	public static String getMainModelName(String templateModelName,String fdKey){
		SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance().getFlowDefByTemplate(templateModelName, fdKey);
		if(sysCfgFlowDef==null){
			sysCfgFlowDef = SysConfigs.getInstance().getFlowDefByTemplate(templateModelName, fdKey);
		}
		if (sysCfgFlowDef == null) {
			throw new IllegalArgumentException("design.xml没有找到templateModelName='"+templateModelName+"', key='"+fdKey+"'流程配置");
		}
		return sysCfgFlowDef.getModelName();
	}
}
