package com.selnotix.kmss.kms.common.webservice.processor.category;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.component.bklink.context.CompBklinkContext;
import com.selnotix.kmss.component.bklink.service.ICompBklinkService;
import com.selnotix.kmss.kms.common.model.KmsWebserviceAuth;
import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.form.category.KmsMaintainCategoryRequest;
import com.selnotix.kmss.kms.common.webservice.processor.AbstractMaintainProcessor;
import com.selnotix.kmss.kms.common.webservice.util.WSAuthorityUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.springframework.beans.factory.InitializingBean;

/**
 * KMS删除分类通过提供的json数据的Service类
 * 
 */
public abstract class AbstractDelCategoryProcessor extends
        AbstractMaintainProcessor<KmsMaintainCategoryRequest, String> implements
        InitializingBean {

    protected IBaseModel unclassifiedModel = null;
    // 创建未分类模型时的同步锁
    private final Object locked = new Object();
    private ICompBklinkService compBklinkService = null;

    protected abstract IBaseModel createUnclassifiedModel();

	@Override
    public void afterPropertiesSet() throws Exception {
		loadUnclassifiedModel();
    }

    private void loadUnclassifiedModel() throws Exception {
        String modelObjectName = getModelObjectName();
		HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(modelObjectName + ".fdName=:fdName");
        hqlInfo.setParameter("fdName",WSConstant.UNCLASSIFIY_NAME);
        List<IBaseModel> modelList = getActualOperateService().findValue(
        		hqlInfo);
        if (modelList != null && !modelList.isEmpty()) {
			unclassifiedModel = modelList.get(0);
		}
    }

    private String getModelObjectName() {
        String modelSimpleName = getModelSimpleName();
        return Character.toLowerCase(modelSimpleName.charAt(0))
                + modelSimpleName.substring(1);
    }

    private String getModelSimpleName(){
        return createUnclassifiedModel().getClass().getSimpleName();
    }

	@Override
	protected String processRequest(KmsMaintainCategoryRequest[] requests)
			throws Exception {

        KmsMaintainCategoryRequest request = requests[0];

        String result = WSConstant.OPERATION_FAIL;
        IBaseModel model = this.createUnclassifiedModel();
        KmsWebserviceAuth authModel = WSAuthorityUtils.getTranslateModel(
                kmsWebserviceAuthService, request, model
                        .getClass().getName());
        if (authModel == null) {
            return result;
        }
        String categoryFdId = authModel.getFdMainId();
        try {
            getActualOperateService().delete(categoryFdId);
            result = WSConstant.OPERATION_SUCCESS;
        } catch (Exception e) {
            List<CompBklinkContext> contexts = getCompBklinkContextList(request, model, categoryFdId);
            compBklinkService.saveRemoveQuoteAndDelete(contexts);
            result = WSConstant.OPERATION_SUCCESS;
        }
        if(result.equals(WSConstant.OPERATION_SUCCESS)){
            kmsWebserviceAuthService.delete(authModel);
        }
		return result;
	}

    private List<CompBklinkContext> getCompBklinkContextList(KmsMaintainCategoryRequest request,
                                                             IBaseModel model, String categoryId) throws Exception{
        String fdRemoveToModelId = kmsWebserviceAuthService.getFdMainIdByRelateIdAndModelName(request
                        .getFdMoveToModelId(),
                model.getClass().getName());
        if (isCreateUnclassified(fdRemoveToModelId)) {
            fdRemoveToModelId = saveUnclassifiedModel();
        }
        String modelFullClassName = model.getClass().getName();
        List<CompBklinkContext> contexts = compBklinkService.findQuotes(new String[]{categoryId},
                modelFullClassName);
        setFdRemoveToModelIdToContext(contexts, fdRemoveToModelId);
        return contexts;
    }

    private void setFdRemoveToModelIdToContext(List<CompBklinkContext> contexts,
                                              String fdRemoveToModelId) {
        for (CompBklinkContext context : contexts) {
            context.setFdRemoveToModelId(fdRemoveToModelId);
        }
    }

    private boolean isCreateUnclassified(String modelToModelId) {
        if (StringUtil.isNotNull(modelToModelId)) {
            return false;
        }
        return true;
    }

    private String saveUnclassifiedModel() throws Exception{
        String fdId = null;
        if(unclassifiedModel != null){
            fdId = unclassifiedModel.getFdId();
        }else if(unclassifiedModel == null) {
            synchronized (locked) {
                if (unclassifiedModel == null) {
                    unclassifiedModel = createUnclassifiedModel();
                }
            }
            fdId = getActualOperateService().add(unclassifiedModel);
        }
        return fdId;
    }

    public void setCompBklinkService(ICompBklinkService compBklinkService) {
        this.compBklinkService = compBklinkService;
    }
}
