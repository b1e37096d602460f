/*
 * Reacts to saved evaluation and recommendation records by pushing their score onto the wiki entry
 * they belong to. save acts only on SysEvaluationMain or SysIntroduceMain instances whose
 * fdModelName is the KmsWikiMain class name. It forwards the target id with the score or grade to
 * the injected kmsWikiMainService.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService;
import com.selnotix.kmss.sys.evaluation.model.SysEvaluationMain;
import com.selnotix.kmss.sys.introduce.model.SysIntroduceMain;

public class KmsWikiEvaAndIntroServiceImp extends BaseCoreOuterServiceImp {

	private IKmsWikiMainService kmsWikiMainService;
	
	public void setKmsWikiMainService(IKmsWikiMainService kmsWikiMainService) {
		this.kmsWikiMainService = kmsWikiMainService;
	}

	@Override
	protected void save(IBaseModel model) throws Exception {
		if(model instanceof SysEvaluationMain){
			SysEvaluationMain evaModel = (SysEvaluationMain) model;
			if("com.selnotix.kmss.kms.wiki.model.KmsWikiMain".equals(evaModel.getFdModelName())){
				kmsWikiMainService._updateEvaluation(evaModel.getFdModelId(),evaModel.getFdEvaluationScore());
			}
		}else if(model instanceof SysIntroduceMain){
			SysIntroduceMain introModel = (SysIntroduceMain) model;
			if("com.selnotix.kmss.kms.wiki.model.KmsWikiMain".equals(introModel.getFdModelName())){
				kmsWikiMainService._updateIntroduce(introModel.getFdModelId(),introModel.getFdIntroduceGrade());
			}
		}
	}

}
