/*
 * Runs a batch of maintain requests through shared checks before handing them to the subclass's
 * processRequest. processMessage rejects an empty batch and checks the attachment file types of
 * the first request. A null isAdd, or a request with a non-default data source, then goes straight
 * to processRequest. Otherwise, adds of KmsAuthRequest batches must have relateId and
 * priviledgeKey and no repeated relateIds. An org element is then resolved from fdDocCreator for
 * adds or docAlterorId for updates, and validateRequests and processRequest run inside
 * backgroundAuthService.switchUserById under that element's id.
 */
package com.selnotix.kmss.kms.common.webservice.processor;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.service.IKmsWebserviceAuthService;
import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.form.KmsAuthRequest;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintainDocRequest;
import com.selnotix.kmss.kms.common.webservice.processor.attachment.AttachmentProcessor;
import com.selnotix.kmss.kms.common.webservice.util.WSUtils;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWsOrgService;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMaintainProcessor<Req, Res> implements
        IKmsWebserviceProcessor<Req, Res> {

    protected IBackgroundAuthService backgroundAuthService;

    /**
     * This service is only stored and exposed here, for subclasses to use.
     */
    protected IBaseService actualOperateService;
    
    protected ISysWsOrgService sysWsOrgService;
    
    protected IKmsWebserviceAuthService kmsWebserviceAuthService;

    /**
     * Each processor has its own instance, but the services inside AttachmentProcessor are static
     * and shared.
     */
    protected AttachmentProcessor attachmentProcessor = new AttachmentProcessor();

    @SuppressWarnings("unchecked")
    public Res processMessage(Boolean isAdd, final Req... reqParams)
            throws Exception {
        // An empty batch fails with code 200 before anything else, so reqParams[0] below always
        // exists.
        if (reqParams == null || reqParams.length == 0) {
            throw new ValidationException("请求对象不能为空",
                    200);
        }

        final Req reqObj = reqParams[0];
        // Only the first request's attachments are type-checked, and this happens before the
        // bypass below, so even bypassed requests go through it.
        if (reqObj instanceof KmsMaintainDocRequest) {
            KmsMaintainDocRequest req = (KmsMaintainDocRequest) reqParams[0];
            // 判断文件是否安全
            attachmentProcessor.checkAttachmentType(req.getAttachmentForms());
        }
        // This branch skips the required-field and duplicate checks, the user switch and
        // validateRequests.
        if (isAdd == null || isFromInnerSystem(reqParams)) {
            return processRequest(reqParams);
        }
        
        // The runtime type of the varargs array decides this: a KmsAuthRequest array enables the
        // checks, while an Object[] holding the same requests would not.
        if (reqParams instanceof KmsAuthRequest[]) {
            checkAddAuthColumn(isAdd, reqParams);

            checkAddDuplicateValue(isAdd, reqParams);
        }
        
        // Example: isAdd true reads fdDocCreator from the first request, and false reads
        // docAlterorId. The id passed to switchUserById comes from the resolved element.
        String columnName = isAdd.booleanValue() ? "fdDocCreator" : "docAlterorId";
        List<SysOrgElement> list = WSUtils.getSysOrgElementList(sysWsOrgService, columnName,
                reqParams[0], false);
        // Only the first resolved element is used. An empty list or a null first entry falls
        // through to the code 300 error below, which names the column.
        if (!list.isEmpty() && list.get(0)!= null) {
            SysOrgElement creator = list.get(0);
            return (Res) backgroundAuthService.switchUserById(
                    creator.getFdId(), new Runner() {
                        @Override
                        public Res run(Object parameter) throws Exception {
                            // The requests are read back from the runner's own parameter, which
                            // shadows the outer array, and are then cast to Req[] without a check.
                            Object[] reqParams = (Object[]) parameter;
                            
                            validateRequests((Req[]) reqParams);
                            
                            return processRequest((Req[]) reqParams);
                        }
                    }, reqParams);
        }
        throw new ValidationException(String.format("字段:%s 字段为空或者格式不正确", columnName), 300);
    }

    /**
     * This is an empty hook for subclasses. It is called only inside the switched-user runner, so
     * bypassed requests never reach it.
     */
    protected void validateRequests(Req[] reqParams) throws Exception {
    }

    private void checkAddAuthColumn(Boolean isAdd, Req... reqParams) {

        // Only adds require these two fields. The same map is overwritten for each request, so
        // each checkRequiredField call sees just the current request's values.
        if (isAdd != null && isAdd) {

            KmsAuthRequest[] requests = (KmsAuthRequest[]) reqParams;

            Map<String, String> requiredMap = new HashMap<String, String>();

            for (KmsAuthRequest request : requests) {
                String relateId = request.getRelateId();
                String priviledgeKey = request.getPriviledgeKey();

                requiredMap.put("relateId", relateId);
                requiredMap.put("priviledgeKey", priviledgeKey);

                WSUtils.checkRequiredField(requiredMap);
            }

        }

    }

    private void checkAddDuplicateValue(Boolean isAdd, Req... reqParams)
            throws Exception {

        if (isAdd != null && isAdd) {
            KmsAuthRequest[] requests = (KmsAuthRequest[]) reqParams;

            Set<String> relateIds = new HashSet<String>();

            // Duplicates are found only within this batch; for example, relateIds a, b, a throw on
            // the third request with code 300. Values that StringUtil.isNotNull rejects are never
            // recorded, so several requests without a relateId pass.
            for (KmsAuthRequest request : requests) {

                // 验证relateId是否存在重复情况
                if (relateIds.contains(request.getRelateId())) {
                    throw new ValidationException(
                            String.format(
                                    "字段 :%s 的值不允许重复或在数据库中已经存在",
                                    "relateId"),
                            300);
                } else if (StringUtil.isNotNull(request.getRelateId())) {
                    relateIds.add(request.getRelateId());
                }
            }
        }
    }

    /**
     * 请求是否来自引擎以外的系统
     * 
     */
    protected boolean isFromInnerSystem(Req... reqParams) {
        // The result is true only for a KmsAuthRequest array whose first request has a non-empty
        // data source different from WSConstant.DATE_SOURCE_DEFAULT. Later requests are not
        // examined.
        if (!(reqParams instanceof KmsAuthRequest[])) {
            return false;
        }

        KmsAuthRequest request = ((KmsAuthRequest[]) reqParams)[0];
        if (StringUtil.isNull(request.getDataSource())
                || WSConstant.DATE_SOURCE_DEFAULT.equals(request
                        .getDataSource())) {
            return false;
        }

        return true;
    }

    /**
     * 处理请求
     */
    protected abstract Res processRequest(Req[] reqParams) throws Exception;

    public void setBackgroundAuthService(
            IBackgroundAuthService backgroundAuthService) {
        this.backgroundAuthService = backgroundAuthService;
    }

    public IBackgroundAuthService getBackgroundAuthService() {
        return backgroundAuthService;
    }

    public IBaseService getActualOperateService() {
        return actualOperateService;
    }

    public void setActualOperateService(IBaseService actualOperateService) {
        this.actualOperateService = actualOperateService;
    }

    public void setSysWsOrgService(ISysWsOrgService sysWsOrgService) {
        this.sysWsOrgService = sysWsOrgService;
    }

    public void setKmsWebserviceAuthService(
            IKmsWebserviceAuthService kmsWebserviceAuthService) {
        this.kmsWebserviceAuthService = kmsWebserviceAuthService;
    }

}
