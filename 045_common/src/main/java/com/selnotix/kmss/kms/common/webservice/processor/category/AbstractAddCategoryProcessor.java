/*
 * Creates categories from a batch of web service requests. It skips any request whose name already
 * exists under the same parent, or for which getTranslateModel returns a record, and reports the
 * skipped names as one warning. processRequest passes the batch to buildCategoryResponse. For each
 * request, that method loads the sibling names with the subclass-built HQL, then either calls
 * addCategory or adds the name to a comma-separated list. Subclasses supply the form type and the
 * queries, and the service fields used here come from the base processor.
 */
package com.selnotix.kmss.kms.common.webservice.processor.category;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.form.WranEntity;
import com.selnotix.kmss.kms.common.webservice.form.category.KmsMaintainCategoryRequest;
import com.selnotix.kmss.kms.common.webservice.form.category.KmsMaintainCategoryResponse;
import com.selnotix.kmss.kms.common.webservice.form.category.ResultEntity;
import com.selnotix.kmss.kms.common.webservice.processor.AbstractMaintainProcessor;
import com.selnotix.kmss.kms.common.webservice.util.WSAuthorityUtils;
import com.selnotix.kmss.kms.common.webservice.util.WSUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * KMS新增分类的处理类
 * 
 */
public abstract class AbstractAddCategoryProcessor extends AbstractMaintainProcessor<KmsMaintainCategoryRequest, KmsMaintainCategoryResponse> {
	
	/**
	 * Returns a new form of the category type; addCategory fills it from the request before
	 * turning it into a model.
	 */
	protected abstract IExtendForm createFormInstance();
	protected abstract HQLInfo buildSearchCategoryNamesHQL();

    @Override
    protected KmsMaintainCategoryResponse processRequest(KmsMaintainCategoryRequest[] requests)
            throws Exception {
        return buildCategoryResponse(requests);
    }

    /**
     * Must build a query that returns the names of the categories under the request's parent. The
     * names are put into a set for the duplicate check.
     */
    protected abstract HQLInfo buildSearchCategoryNamesByParentHQL(KmsMaintainCategoryRequest request);

    /**
     * 新增分类并组装返回结果，同级下已存在的分类名记入警告信息
     *
     * @param requests
     *            请求数据
     * @return 返回结果
     * @throws Exception
     */
    private KmsMaintainCategoryResponse
    		buildCategoryResponse(KmsMaintainCategoryRequest[] requests)
                    throws Exception {

        List<ResultEntity> resultEntityList = new ArrayList<ResultEntity>();
        StringBuilder builder = new StringBuilder();
        for(KmsMaintainCategoryRequest request : requests){
            Set<String> names = getCategoryNamesByParent(request);
            // A request is added only when its name is not among its siblings and no translate
            // model is found for it. Otherwise its name goes to the warning list. Names are
            // matched as exact strings.
            if(!names.contains(request.getFdName()) && WSAuthorityUtils.getTranslateModel(
                    kmsWebserviceAuthService, request,
                    getActualOperateService().getModelName()) == null){
                String fdId = addCategory(request);
                ResultEntity result = new ResultEntity();
                result.setFdId(fdId);
                result.setFdName(request.getFdName());
                resultEntityList.add(result);
            }else{
                builder.append(request.getFdName()).append(",");
            }
        }
        // Removes the trailing comma. When requests A and B are rejected, the builder holds "A,B,"
        // and becomes "A,B". An empty builder is left as it is, so buildErrorEntry returns null.
        if (builder.length() > 0) {
            int commaIndex = builder.lastIndexOf(",");
            builder.replace(commaIndex,builder.length(),"");
        }
        WranEntity wranEntry = buildErrorEntry(builder);
        return createResponseInstance(resultEntityList, wranEntry);
    }

    /**
     * Converts the request into a model through the form and stores it with the operate service.
     * It then saves the auth record under the returned id, so that record can only be written
     * after add.
     */
    protected String addCategory(KmsMaintainCategoryRequest req) throws Exception{
        IExtendForm form = createFormInstance();
        IBaseModel model = WSUtils.convertFormDataToModel(form, req, getActualOperateService(),
                sysWsOrgService, kmsWebserviceAuthService);
        String fdId = getActualOperateService().add(model);
        WSUtils.saveKmsWebserviceAuth(fdId, model.getClass(),req, kmsWebserviceAuthService);
        return fdId;
    }

    /**
     * Sets the warning list only when there is a warning, and the result text only when something
     * was added. The text carries just the first added id: the success constant, then " id:", then
     * that id.
     */
    protected KmsMaintainCategoryResponse createResponseInstance(List<ResultEntity> resultEntityList,
                                                       WranEntity wranEntry){
        KmsMaintainCategoryResponse response = new KmsMaintainCategoryResponse();
        if (wranEntry != null) {
            List<WranEntity> errorEntries = new ArrayList<WranEntity>();
            errorEntries.add(wranEntry);
            response.setWranEntity(errorEntries);
        }
        if (!resultEntityList.isEmpty()) {
            response.setResult(new StringBuilder(
                    WSConstant.OPERATION_SUCCESS).append(" id:")
                    .append(resultEntityList.get(0).getFdId()).toString());
        }
        return response;
    }


    /**
     * Returns null for a null or empty list, so no warning is attached. Otherwise a single entry
     * names all rejected categories together.
     */
    protected WranEntity buildErrorEntry(StringBuilder fields) {
        if (fields == null || fields.length() == 0) {
            return null;
        }
        WranEntity entry = new WranEntity();
        entry.setWranSubject("Duplicate values");
        entry.setWranInfo(String.format("Category name %s has been existed",
                fields.toString()));
        return entry;
    }

    private Set<String> getCategoryNames() throws Exception {
        HQLInfo hqlInfo = buildSearchCategoryNamesHQL();
        List<String> list = getActualOperateService().findList(hqlInfo);
        return new HashSet<String>(list);
    }

    /**
     * Runs the subclass query once for each request. The HashSet merges repeated names and gives
     * exact-string lookups.
     */
    private Set<String> getCategoryNamesByParent(KmsMaintainCategoryRequest request) throws Exception {
        HQLInfo hqlInfo = buildSearchCategoryNamesByParentHQL(request);
        List<String> list = getActualOperateService().findList(hqlInfo);
        return new HashSet<String>(list);
    }
}
