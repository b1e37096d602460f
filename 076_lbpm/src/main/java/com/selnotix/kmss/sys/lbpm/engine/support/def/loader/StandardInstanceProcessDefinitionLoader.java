/*
 * Builds a loader for a running process instance. Organization elements are looked up per
 * instance, while the definition itself is read from the template definition named by the
 * instance's fdTemplateId.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ProcessDefinitionEntityLoader;

/**
 * 标准的运行时的流程定义加载器
 *
 */
public class StandardInstanceProcessDefinitionLoader extends
        SeparateProcessDefinitionLoader
        implements ProcessDefinitionEntityLoader {

    public StandardInstanceProcessDefinitionLoader(AccessManager accessManager, LbpmProcess processInstance) {
        init(accessManager,
                new InstanceOrgElementFinder(accessManager, processInstance),
                new TemplateProcessDefinitionFinder(accessManager, processInstance.getFdTemplateId()));
    }

    @Override
    public LbpmProcessDefinition getDefinitionEntity() {
        // The constructor always installs a TemplateProcessDefinitionFinder, so this cast holds.
        return ((TemplateProcessDefinitionFinder) processDefinitionFinder)
                .getDefinitionEntity();
    }
}
