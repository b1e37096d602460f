/*
 * Stores comments on wiki entries and counts them. add turns the form into a model, stamps it with
 * the current time, the current user and this service's model name, persists it and returns its
 * id. getWikiEvaluationSum runs a count query for one fdModelId.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.wiki.model.KmsWikiEvaluation;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiEvaluationService;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 词条评论 服务实现类
 * 
 */
public class KmsWikiEvaluationServiceImp extends BaseServiceImp implements IKmsWikiEvaluationService {

	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		KmsWikiEvaluation kmsWikiEvaluation = (KmsWikiEvaluation)model;
		Date date = new Date();
		kmsWikiEvaluation.setFdEvaluationTime(date);
		kmsWikiEvaluation.setFdEvaluator(UserUtil.getUser());
		kmsWikiEvaluation.setFdModelName(this.getModelName());
		// The freshly converted model is persisted through update, and the returned id is the one
		// that model carries.
		this.update(kmsWikiEvaluation);   
		return kmsWikiEvaluation.getFdId();
	}

	@Override
	public Long getWikiEvaluationSum(String fdModelId) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmsWikiEvaluation.fdModelName='com.selnotix.kmss.kms.wiki.model.KmsWikiEvaluation'";
		whereBlock = whereBlock + " and kmsWikiEvaluation.fdModelId=:_fdModelId";
		hqlInfo.setParameter("_fdModelId", fdModelId);
		hqlInfo.setWhereBlock(whereBlock);
		// The count query yields a single row holding a Long, so list.get(0) is the total; for
		// example, three matching comments return 3L.
		hqlInfo.setSelectBlock(" count(*) ");
		List list = this.findValue(hqlInfo);
		return (Long) list.get(0);
	}

}
