/*
 * Loads a process definition at template time, where both the definition and its organization
 * elements are keyed by the definition's own id.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ProcessDefinitionEntityLoader;

/**
 * 标准的模板的流程定义加载器
 *
 */
public class StandardTemplateProcessDefinitionLoader extends
        SeparateProcessDefinitionLoader
        implements ProcessDefinitionEntityLoader {

    public StandardTemplateProcessDefinitionLoader(AccessManager accessManager,
            String processDefinitionId) {
        init(accessManager,
                new TemplateOrgElementFinder(accessManager, processDefinitionId),
                new TemplateProcessDefinitionFinder(accessManager,
                        processDefinitionId));
    }

    /**
     * Uses an entity that is already loaded: the definition finder keeps it instead of fetching by
     * id, and the org finder takes the entity's fdId.
     */
    public StandardTemplateProcessDefinitionLoader(AccessManager accessManager,
                                                   LbpmProcessDefinition processDefinition) {
        init(accessManager,
                new TemplateOrgElementFinder(accessManager, processDefinition.getFdId()),
                new TemplateProcessDefinitionFinder(accessManager, processDefinition));
    }

    @Override
    public LbpmProcessDefinition getDefinitionEntity() {
        // Both constructors install a TemplateProcessDefinitionFinder, so this cast holds for
        // either one.
        return ((TemplateProcessDefinitionFinder) processDefinitionFinder)
                .getDefinitionEntity();
    }

}
