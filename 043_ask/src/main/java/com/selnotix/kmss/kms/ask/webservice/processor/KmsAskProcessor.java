/*
 * Creates a question topic from a KmsAskRequest. After validation, processRequest copies the
 * request onto a topic form, settles the category, fills the poster-type id list for outside
 * callers, and adds the topic; the new id then drives attachment saving and the auth record. The
 * category id goes both on the form and into the request context, so both see the same value,
 * including a freshly created unclassified category.
 */
package com.selnotix.kmss.kms.ask.webservice.processor;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.kms.ask.forms.KmsAskTopicForm;
import com.selnotix.kmss.kms.ask.model.KmsAskCategory;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.service.IKmsAskCategoryService;
import com.selnotix.kmss.kms.ask.webservice.form.KmsAskRequest;
import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.processor.AbstractMaintainProcessor;
import com.selnotix.kmss.kms.common.webservice.processor.attachment.AttachmentProcessor;
import com.selnotix.kmss.kms.common.webservice.util.WSUtils;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsAskProcessor extends AbstractMaintainProcessor<KmsAskRequest, String> {
	
	private IKmsAskCategoryService kmsAskCategoryService;
	
	/**
	 * Created here rather than injected; used for both the size check and saving.
	 */
	private AttachmentProcessor attachmentProcessor = new AttachmentProcessor();
	
	/**
	 * Poster type value that makes setPosterTypeList resolve fdPosterTypeListIds.
	 */
	private static final String POST_PERSONAGE_EXPERT = "1";

	@Override
	protected String processRequest(KmsAskRequest[] reqParams) throws Exception {
		KmsAskRequest request = reqParams[0];
		
		KmsAskTopicForm kmsAskTopicForm = new KmsAskTopicForm();
		WSUtils.copyDataToForm(kmsAskTopicForm, request, sysWsOrgService, null);
		String categoryId = getCategoryId(request.getFdKmsAskCategoryId());
		kmsAskTopicForm.setFdKmsAskCategoryId(categoryId);
		
		setPosterTypeList(kmsAskTopicForm, request);
		
		RequestContext requestContext = buildRequestContext(categoryId);
		String fdId = actualOperateService.add(kmsAskTopicForm, requestContext);
		// Runs after add because the attachments are linked to the new topic id fdId.
		attachmentProcessor.saveAttachments(request.getAttachments(), fdId, kmsAskTopicForm.getModelClass().getName(),actualOperateService);
		WSUtils.saveKmsWebserviceAuth(fdId, KmsAskTopic.class, request, kmsWebserviceAuthService);
		// The caller gets a fixed success constant, not the new topic id.
		return WSConstant.OPERATION_SUCCESS;
	}
	
	@Override
    protected void validateRequests(KmsAskRequest[] reqParams)
            throws ValidationException {
		KmsAskRequest request = reqParams[0];
		
		HashMap<String, String> checkColunms = new HashMap<String, String>();
		checkColunms.put("fdPosterType", request.getFdPosterType());
		// At this point the map holds only fdPosterType, so only it is format-checked; it stays in
		// the map for the required check below.
		WSUtils.checkIntegerFormat(checkColunms);
		checkColunms.put("docSubject", request.getDocSubject());
		checkColunms.put("docContent", request.getDocContent());
		WSUtils.checkRequiredField(checkColunms);
		
		attachmentProcessor.checkAttachmentSize(request.getAttachments());
	}

	private RequestContext buildRequestContext(String categoryId) throws Exception {
		RequestContext requestContext = new RequestContext();
		requestContext.setParameter("fdCategoryId", categoryId);
		requestContext.setContextPath(WSUtils.getContextPath());
		Map<String, Object> values = new HashMap<String, Object>();
		// The map is stored before being filled; the later put still shows because the context
		// holds the same map object.
		requestContext.setAttribute("INIT_MODELDATA_KEY", values);
		values.put("docCreator", UserUtil.getUser());
		return requestContext;
	}

	private String getCategoryId(String fdTemplateId) throws Exception {
		// Example: a blank id looks up the unclassified category; if none exists one is added with
		// the standard name and its new id returned; a non-blank id is returned unchanged.
		if (StringUtil.isNull(fdTemplateId)) {
			String unclassTypeId = WSUtils.getUnclassifiedId("kmsAskCategory", kmsAskCategoryService);
			if(unclassTypeId == null){
				KmsAskCategory template = new KmsAskCategory();
				template.setFdName(WSConstant.UNCLASSIFIY_NAME);
				return kmsAskCategoryService.add(template);
			}else{
				return unclassTypeId;
			}
		}
		return fdTemplateId;
	}
	
	private void setPosterTypeList(KmsAskTopicForm form,KmsAskRequest request) throws Exception{
		// Requests from the inner system keep whatever the copy step set.
		if(isFromInnerSystem(new KmsAskRequest[]{request})){
            return;
        }
        if(POST_PERSONAGE_EXPERT.equals(request.getFdPosterType())){
        	List<SysOrgElement> list = WSUtils.getSysOrgElementList(sysWsOrgService, "fdPosterTypeListIds", request, true);
        	String value = WSUtils.formatMultiValue(list);
        	form.setFdPosterTypeListIds(value);
        }
		
	}

	public void setKmsAskCategoryService(IKmsAskCategoryService kmsAskCategoryService) {
		this.kmsAskCategoryService = kmsAskCategoryService;
	}

}
