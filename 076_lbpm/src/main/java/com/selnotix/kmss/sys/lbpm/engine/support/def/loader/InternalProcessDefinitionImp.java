/*
 * Process definition that also holds the loader that produced it, so code given the definition can
 * reach that loader through ProcessDefinitionLoaderAware.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinitionImp;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ProcessDefinitionLoader;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ProcessDefinitionLoaderAware;

/**
 * 内部流程定义实现类
 *
 */
public class InternalProcessDefinitionImp extends ProcessDefinitionImp
        implements ProcessDefinitionLoaderAware {

    /**
     * Being transient, the field is skipped by Java serialization and is null after deserializing
     * until it is set again.
     */
    private transient ProcessDefinitionLoader processDefinitionLoader;

    @Override
    public ProcessDefinitionLoader getProcessDefinitionLoader() {
        return processDefinitionLoader;
    }

    @Override
    public void setProcessDefinitionLoader(
            ProcessDefinitionLoader processDefinitionLoader) {
        this.processDefinitionLoader = processDefinitionLoader;
    }

}
