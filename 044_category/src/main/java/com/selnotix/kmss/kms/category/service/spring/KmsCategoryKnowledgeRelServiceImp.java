/*
 * Data service for category-to-document link records, built on the extend-data base service. It
 * prepares new link models with creator, time and values from the request, and it queries links by
 * category.
 */
package com.selnotix.kmss.kms.category.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.category.model.KmsCategoryKnowledgeRel;
import com.selnotix.kmss.kms.category.model.KmsCategoryMain;
import com.selnotix.kmss.kms.category.service.IKmsCategoryKnowledgeRelService;
import com.selnotix.kmss.kms.category.util.KmsCategoryUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class KmsCategoryKnowledgeRelServiceImp extends ExtendDataServiceImp
		implements IKmsCategoryKnowledgeRelService {
	
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form,
			IBaseModel model, ConvertorContext context) throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof KmsCategoryKnowledgeRel) {
			KmsCategoryKnowledgeRel modelObj = (KmsCategoryKnowledgeRel) model;
		}
		return model;
	}

	/**
	 * Creates the model for a new link: creation time is now and the creator is the current user,
	 * then KmsCategoryUtil fills further fields from the request.
	 */
	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		KmsCategoryKnowledgeRel kmsCategoryKnowledgeRel = new KmsCategoryKnowledgeRel();
		kmsCategoryKnowledgeRel.setDocCreateTime(new Date());
		kmsCategoryKnowledgeRel.setDocCreator(UserUtil.getUser());
		KmsCategoryUtil.initModelFromRequest(kmsCategoryKnowledgeRel, requestContext);
		return kmsCategoryKnowledgeRel;
	}

    @Override
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext request) throws Exception {
		KmsCategoryKnowledgeRel kmsCategoryKnowledgeRel = (KmsCategoryKnowledgeRel) model;

	}

	/**
	 * Returns every link whose category id equals the given category's id. fdCategory must not be
	 * null, because its id is read directly.
	 */
	@Override
	public List<KmsCategoryKnowledgeRel> findByFdCategory(KmsCategoryMain fdCategory) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsCategoryKnowledgeRel.fdCategory.fdId=:fdId");
		hqlInfo.setParameter("fdId",fdCategory.getFdId());
		return this.findList(hqlInfo);
	}
}
