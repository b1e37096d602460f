/*
 * Chooses a ProcessDefinitionLoader from the numeric load type stored on a process or definition
 * entity, passing each loader the service's AccessManager. Instance and template loads read code 3
 * differently: for a process it picks an independence loader, for a definition a standard template
 * loader.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.support.def.loader.IndependenceInstanceProcessDefinitionLoader;
import com.selnotix.kmss.sys.lbpm.engine.support.def.loader.MergedProcessDefinitionLoader;
import com.selnotix.kmss.sys.lbpm.engine.support.def.loader.StandardInstanceProcessDefinitionLoader;
import com.selnotix.kmss.sys.lbpm.engine.support.def.loader.StandardTemplateProcessDefinitionLoader;

import org.springframework.util.Assert;

public abstract class ProcessDefinitionLoaderFactory {

    /**
     * Load type 2 gives a standard instance loader, 3 an independence loader and 0 a merged
     * loader; any other code returns null, which callers must handle.
     */
    static ProcessDefinitionLoader newInstance(ProcessDefinitionServiceImp service, LbpmProcess process) {
		AccessManager accessManager = service.getAccessManager();
		short type = process.getFdLoadType().shortValue();
		ProcessDefinitionLoader loader = null;
		//加载为标准实例流程定义
		if(2 == type){
			loader = new StandardInstanceProcessDefinitionLoader(accessManager, process);
		//加载为独立流程定义
		}else if(3 == type){
			loader = new IndependenceInstanceProcessDefinitionLoader(accessManager, process);
		//合并流程定义
		}else if(0 == type){
			loader = new MergedProcessDefinitionLoader(accessManager, process);	
		}
		return loader;
	}
	
	/**
	 * 加载模板流程定义
	 * @param service
	 * @param processDefinition 流程定义实体
	 * @return
	 */
    static ProcessDefinitionLoader newTemplate(ProcessDefinitionServiceImp service, LbpmProcessDefinition processDefinition) {
		// A null definition fails at once with Spring's Assert throwing IllegalArgumentException;
		// otherwise type 3 gives a standard template loader, 0 a merged loader, and any other code
		// null.
		Assert.notNull(processDefinition,"流程定义不能为空");
		AccessManager accessManager = service.getAccessManager();
		short type = processDefinition.getFdLoadType();
		ProcessDefinitionLoader loader = null;
		//加载为标准流程定义模板
		if(3 == type){
			loader = new StandardTemplateProcessDefinitionLoader(accessManager, processDefinition);
		//合并流程
		}else if(0 == type){
			loader = new MergedProcessDefinitionLoader(accessManager, processDefinition);	
		}
		return loader;
	}
}
