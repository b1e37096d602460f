/*
 * Posts an answer to an existing question through the shared maintain-processor flow:
 * validateRequests checks the required fields, then processRequest copies the request onto a post
 * form and adds it with a context naming the target topic. The caller's topic id is translated to
 * the stored topic id before the add.
 */
package com.selnotix.kmss.kms.ask.webservice.processor;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.kms.ask.forms.KmsAskPostForm;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.webservice.form.KmsAskAnswerRequest;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.processor.AbstractMaintainProcessor;
import com.selnotix.kmss.kms.common.webservice.util.WSUtils;

import java.util.HashMap;
import java.util.Map;

public class KmsAskAnswerProcessor extends
        AbstractMaintainProcessor<KmsAskAnswerRequest, String> {

    @Override
    protected String processRequest(KmsAskAnswerRequest[] reqParams)
            throws Exception {
        // Only the first request in the array is used.
        KmsAskAnswerRequest request = reqParams[0];

        KmsAskPostForm form = new KmsAskPostForm();
        WSUtils.copyDataToForm(form, request, sysWsOrgService, null);

        RequestContext context = buildRequestContext(request);
        // Returns whatever the add call yields, unlike KmsAskProcessor, which returns a fixed
        // success constant.
        return actualOperateService.add(form, context);
    }


    @Override
    protected void validateRequests(KmsAskAnswerRequest[] reqParams)
            throws ValidationException {
        Map<String, String> requiredMap = new HashMap<String, String>();
        requiredMap.put("fdTopicId", reqParams[0].getFdTopicId());
        requiredMap.put("docContent", reqParams[0].getDocContent());
        WSUtils.checkRequiredField(requiredMap);
    }
    
    private RequestContext buildRequestContext(KmsAskAnswerRequest request) throws Exception {
        RequestContext requestContext = new RequestContext();
        requestContext.setContextPath(WSUtils.getContextPath());
        // fdTopicId is the caller's id; the stored auth mapping for KmsAskTopic translates it to
        // the main topic id.
        String fdMainId = kmsWebserviceAuthService
                .getFdMainIdByRelateIdAndModelName(request.getFdTopicId(),KmsAskTopic.class.getName());
        requestContext.setParameter("fdTopicId", fdMainId);
        return requestContext;
    }


}
