/*
 * Creates blank InternalProcessDefinitionImp objects through a private singleton. The no-arg form
 * sets version -1, and the entity form copies the entity's id and version.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinitionImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;

/**
 * 流程定义工厂
 *
 */
public class ProcessDefinitionFactory {
    private static ProcessDefinitionFactory factory = new ProcessDefinitionFactory();

    private static ProcessDefinitionFactory getInstance() {
        return factory;
    }

    private ProcessDefinitionFactory() {

    }

    /**
     * 创建流程定义
     *
     * @return
     */
    private ProcessDefinitionImp createProcessDefinition() {
        return new InternalProcessDefinitionImp();
    }

    public static ProcessDefinitionImp newInstance() {
        ProcessDefinitionImp def = getInstance().createProcessDefinition();
        // Version -1 marks a definition built without a stored definition entity.
        def.setVersion(-1);

        return def;
    }

    public static ProcessDefinitionImp newInstance(
            LbpmProcessDefinition processDefinition) {
        ProcessDefinitionImp def = getInstance().createProcessDefinition();
        def.setId(processDefinition.getFdId());
        // The entity's version must not be null, because intValue is called on it.
        def.setVersion(processDefinition.getFdVersion().intValue());

        return def;
    }
}
