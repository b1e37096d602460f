/*
 * Updates one existing category from a web service request and returns a status string.
 * processRequest finds the stored model mapped to the request and refuses the update if the new
 * name is already used under the parent. If the name is free, it loads the current category into
 * one form, lays the request data over it from a second form, and saves the result. Only
 * requests[0] is read, so the array must hold at least one element.
 */
package com.selnotix.kmss.kms.common.webservice.processor.category;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.common.model.KmsWebserviceAuth;
import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.form.category.KmsMaintainCategoryRequest;
import com.selnotix.kmss.kms.common.webservice.processor.AbstractMaintainProcessor;
import com.selnotix.kmss.kms.common.webservice.util.WSAuthorityUtils;
import com.selnotix.kmss.kms.common.webservice.util.WSUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * KMS修改分类通过提供的json数据的Service服务类
 * 
 */
public abstract class AbstractUpdateCategoryProcessor extends
        AbstractMaintainProcessor<KmsMaintainCategoryRequest, String> {
	
	@Override
	protected String processRequest(KmsMaintainCategoryRequest[] requests)throws Exception {
		String staus = WSConstant.OPERATION_FAIL;
		KmsMaintainCategoryRequest req = requests[0];
        IExtendForm sourceform = createFormInstance();
        KmsWebserviceAuth authModel = WSAuthorityUtils
                .getTranslateModel(kmsWebserviceAuthService, req,
                        sourceform.getModelClass().getName());
        // With no mapping for the request there is nothing to update, so the fail constant is
        // returned.
        if (authModel == null) {
            return staus;
        }
        String categoryFdId = authModel.getFdMainId();
        Set<String> names = getCategoryNamesByParent(req);
        // On a name clash the status is a message naming the category. Callers therefore get this
        // text, the fail constant or the success constant.
        if(names.contains(req.getFdName())) {
            staus = String.format("Category name %s has been existed", req.getFdName());
            return staus;
        }
        // A template id in the request replaces the mapped id as the category to update.
        String fdTemplateId=req.getFdTemplateId();
		if(StringUtil.isNotNull(fdTemplateId)) {
			categoryFdId=fdTemplateId;
		}
		sourceform.setFdId(categoryFdId);
        WSUtils.copyDataToForm(sourceform, req, sysWsOrgService,
                kmsWebserviceAuthService);
        
        // targetForm holds the stored values. copyData then writes the request values from
        // sourceform over them, and update saves the merged form.
        IExtendForm targetForm = createFormInstance();

        WSUtils.convertModelDataTOForm(actualOperateService,
				categoryFdId, targetForm);

        WSUtils.copyData(targetForm, sourceform);

		getActualOperateService().update(targetForm, new RequestContext());
		staus = WSConstant.OPERATION_SUCCESS;
		return staus;
	}

    protected abstract IExtendForm createFormInstance();

    protected abstract HQLInfo buildSearchCategoryNamesByParentHQL(KmsMaintainCategoryRequest request);

    private Set<String> getCategoryNamesByParent(KmsMaintainCategoryRequest request) throws Exception{
       HQLInfo hqlInfo = buildSearchCategoryNamesByParentHQL(request);
       List<String> list = getActualOperateService().findList(hqlInfo);
       return new HashSet<String>(list);
    }

}
