/*
 * Workflow robot node for the stock-in flow. execute reads the main model from the context, prints
 * a fixed console line and returns null as the node result. The card and category services are
 * held in fields filled through their setters.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.km.asset.service.IKmAssetCardService;
import com.selnotix.kmss.km.asset.service.IKmAssetCategoryService;
import com.selnotix.kmss.sys.workflow.engine.INodeServiceActionResult;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfNode;
import com.selnotix.kmss.sys.workflow.support.oa.robot.support.AbstractRobotNodeServiceImp;

public class KmAssetApplyInRobotService extends AbstractRobotNodeServiceImp {
	
	/**
	 * Filled through setKmAssetCardService and handed back by its getter.
	 */
	private IKmAssetCardService kmAssetCardService;
	private IKmAssetCategoryService kmAssetCategoryService;
	
	public IKmAssetCardService getKmAssetCardService() {
		return kmAssetCardService;
	}

	public void setKmAssetCardService(IKmAssetCardService kmAssetCardService) {
		this.kmAssetCardService = kmAssetCardService;
	}

	public IKmAssetCategoryService getKmAssetCategoryService() {
		return kmAssetCategoryService;
	}

	public void setKmAssetCategoryService(IKmAssetCategoryService kmAssetCategoryService) {
		this.kmAssetCategoryService = kmAssetCategoryService;
	}

	/**
	 * getMainModel is called without keeping its value, so the context is only read. The null
	 * return is what the workflow engine receives as this node's action result.
	 */
	public INodeServiceActionResult execute(
			WorkflowEngineContext context, SysWfNode node)
			throws Exception {

		context.getMainModel();

		System.out.println("执行机器人节点");
		return null;
	}


}
