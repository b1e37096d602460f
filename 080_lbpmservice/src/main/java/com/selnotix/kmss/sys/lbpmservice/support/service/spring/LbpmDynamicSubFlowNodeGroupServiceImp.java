/*
 * Service for dynamic sub-flow node group records that passes add and update through to the base
 * service after casting the model to LbpmDynamicSubFlowNodeGroup. It also registers as a Spring
 * application listener, and its handler receives every event and does nothing with it.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmDynamicSubFlowNodeGroup;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmDynamicSubFlowNodeGroupService;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class LbpmDynamicSubFlowNodeGroupServiceImp extends BaseServiceImp implements ILbpmDynamicSubFlowNodeGroupService, ApplicationListener {

    private AccessManager accessManager;

    /**
     * Setter injection point for the persistence access manager.
     */
    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// Any model of another type fails here with ClassCastException before anything is saved.
		LbpmDynamicSubFlowNodeGroup lbpmDynamicSubFlowNodeGroup = (LbpmDynamicSubFlowNodeGroup) modelObj;
		super.update(lbpmDynamicSubFlowNodeGroup);
	}

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // The returned id comes straight from the base service's add.
        LbpmDynamicSubFlowNodeGroup lbpmDynamicSubFlowNodeGroup = (LbpmDynamicSubFlowNodeGroup) modelObj;
        return super.add(lbpmDynamicSubFlowNodeGroup);
    }

    @Override
    public void onApplicationEvent(ApplicationEvent applicationEvent) {

    }
}
