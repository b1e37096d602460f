/*
 * Narrows the parent abandon check so the drafter may abandon only when that check passes and the
 * document exists with a status that is neither 00 nor 10.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.drafter;

import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.IMainModelPerstenceService;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;

public class LbpmDrafterRefuseAbandonBehaviour extends LbpmDrafterAbandonBehaviour {

	/**
	 * Injected through the setter below and needed before checkOperationInfo runs, which loads the
	 * main model through it.
	 */
	private IMainModelPerstenceService mainModelPerstenceService;

	public void setMainModelPerstenceService(IMainModelPerstenceService mainModelPerstenceService) {
		this.mainModelPerstenceService = mainModelPerstenceService;
	}
	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		if(super.checkOperationInfo(checkParam)){
			// Loads the main model by the process's id and model name; a missing model denies the
			// operation.
			IDocStatusModel baseModel = (IDocStatusModel)mainModelPerstenceService.findByPrimaryKey(checkParam.getProcess().getFdId(),checkParam.getProcess().getFdModelName(),true);
			if (baseModel != null) {
				if( !"00".equals(baseModel.getDocStatus()) && !"10".equals(baseModel.getDocStatus())){
					return true;
				}
			} else {
				return false;
			}
		}
		return false;
	}

}
