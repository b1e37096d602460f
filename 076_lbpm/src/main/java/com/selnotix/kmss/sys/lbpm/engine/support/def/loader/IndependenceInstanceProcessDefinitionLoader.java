/*
 * Builds a separate-style loader for one process instance, wiring it with an org-element finder
 * and a definition finder that both read that instance's runtime records through the same
 * AccessManager.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;

/**
 * 分离式流程实例加载器
 *
 */
public class IndependenceInstanceProcessDefinitionLoader extends SeparateProcessDefinitionLoader {

    public IndependenceInstanceProcessDefinitionLoader(
            AccessManager accessManager, LbpmProcess processInstance) {
        this.init(accessManager,
                new InstanceOrgElementFinder(accessManager, processInstance),
                new InstanceProcessDefinitionFinder(accessManager, processInstance));
    }
}
