/*
 * Maps a template model name and ';'-separated keys to the model names of the matching flow
 * definitions, in key order, joined by ';'.
 */
package com.selnotix.kmss.sys.rule.util;

import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;

public class SysRuleTemplateUtil {

	/**
	 * 多业务关联规则模板主模块时返回对应到多个modelName,以";"分隔
	 */
	public static String getMainModelName(String templateModelName,String fdKey) {
		StringBuffer modelName = new StringBuffer();
		String[] keys = fdKey.split(";");
		for (String key : keys) {
			SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance().getFlowDefByTemplate(templateModelName,key);//如果取不到转交给非多业务,依然走以前逻辑,这样可以适配,template在前,fdKey在后的逻辑 
			if(sysCfgFlowDef==null){
				// When a key has no definition of its own, the lookup is retried with the whole
				// fdKey string. If that also finds nothing, the call throws.
				sysCfgFlowDef = SysConfigs.getInstance().getFlowDefByTemplate(templateModelName,fdKey);
			}
			if(sysCfgFlowDef==null){
				throw new IllegalArgumentException("design.xml没有找到templateModelName='"+templateModelName
						+"', key='"+fdKey+"'规则配置");
			}else {
				modelName.append(sysCfgFlowDef.getModelName()+";");
			}
		}
		// Drops the trailing ';'; for example, keys "a;b" build "M1;M2;", which becomes "M1;M2".
		return modelName.toString().substring(0, modelName.toString().length()-1);
	}
}
