/*
 * Saves expert recommendation records and numbers each new one with the next phase for its model
 * before the base add runs.
 */
package com.selnotix.kmss.kms.expert.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.expert.forms.KmsIntroExpertForm;
import com.selnotix.kmss.kms.expert.service.IKmsIntroExpertService;
import com.selnotix.kmss.util.DateUtil;

import java.util.Date;
import java.util.Iterator;

/**
 * 专家荐表信息
 * 
 */
public class KmsIntroExpertServiceImp extends BaseServiceImp implements IKmsIntroExpertService {

	// 新增时按模型计算下一期数
	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
		KmsIntroExpertForm kmsIntroExpertForm = (KmsIntroExpertForm) form;

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("max(kmsIntroExpert.fdPhase) as lastPhase");
		hqlInfo.setWhereBlock("kmsIntroExpert.fdModelId = :fdModelId");
		hqlInfo.setParameter("fdModelId", kmsIntroExpertForm.getFdModelId());
		// Reads the highest phase already stored for this model id.
		Iterator<Integer> iterator = getBaseDao().findValueIterator(hqlInfo);

		Integer currentPhase = null;
		if (iterator.hasNext()) {
			Integer lastPhase = iterator.next();
			// A null maximum means the model has no records yet, so numbering starts at 1; a
			// maximum of 3 gives 4.
			currentPhase = lastPhase == null ? 1 : lastPhase + 1;
		}

		// The creation time is set on the form as a datetime string in the request locale before
		// super.add processes the form.
		kmsIntroExpertForm.setDocCreateTime(DateUtil.convertDateToString(new Date(), "datetime", requestContext.getLocale()));
		kmsIntroExpertForm.setFdPhase(String.valueOf(currentPhase));

		return super.add(form, requestContext);
	}

}
