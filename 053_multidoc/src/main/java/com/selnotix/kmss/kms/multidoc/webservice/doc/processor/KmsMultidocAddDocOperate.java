/*
 * Adds a multi-document from a web service request. It picks the category (the request's template,
 * otherwise the unclassified category, which is created if it does not exist yet). It then builds
 * a context naming that category as fdTemplateId, sets up a new form through the service, fills in
 * the workflow start values, the request's data and the extension properties, and saves the form.
 * Last, it links the external id to the new document and saves the attachments.
 */
package com.selnotix.kmss.kms.multidoc.webservice.doc.processor;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.common.webservice.processor.property.ExtendPropertyProcessor;
import com.selnotix.kmss.kms.common.webservice.util.WSUtils;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.multidoc.forms.KmsMultidocKnowledgeForm;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.kms.multidoc.webservice.doc.form.KmsMaintainMultidocDocRequest;
import com.selnotix.kmss.sys.workflow.webservice.DefaultStartParameter;
import com.selnotix.kmss.sys.workflow.webservice.WorkFlowParameterInitializer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过请求新建文档知识：分类取请求中的模板，未给出时用“未分类”分类（没有时先创建）
 */
public class KmsMultidocAddDocOperate extends AbstractMaintainMultidocDocProcessor {

	@Override
	protected KmsMaintianDocResponse processAddOrUpdateOperate(
			KmsMaintainMultidocDocRequest req) throws Exception {
		IKmsMultidocKnowledgeService service = (IKmsMultidocKnowledgeService) getActualOperateService();
		String categoryId = getCategoryId(req);
		RequestContext requestContext = buildRequestContext(categoryId);
		KmsMultidocKnowledgeForm form = new KmsMultidocKnowledgeForm();
		// fdTemplateId in requestContext is what
		// KmsMultidocKnowledgeServiceImp.initBizModelSetting reads to set the new model's
		// category, creator and extension file path.
		service.initFormSetting(form, requestContext);
		// 流程以暂存状态、当前用户为起草人启动
		DefaultStartParameter param = new DefaultStartParameter();
		param.setDocStatus("20");
		param.setDrafterId(UserUtil.getUser().getFdId());
		WorkFlowParameterInitializer.initialize(form, param);
		// The request data is copied after the workflow setup. The category is set again
		// afterwards, so the chosen category is the one saved even if the copy sets another.
		WSUtils.copyDataToForm(form, req, sysWsOrgService, null);
		form.setDocCategoryId(categoryId);
		ExtendPropertyProcessor processor = getExtendPropertyProcessor();
		// Properties are resolved against the category's property template. Values that are
		// dropped end up in the processor's warning text, which is returned with the response.
		Map<String, Object> extendInfoMap = processor.extractPropertyForAdd(
				req.getPropertyEntities(), categoryId, "kmsKnowledgeCategory",
				isFromInnerSystem(new KmsMaintainMultidocDocRequest[] { req }));
		form.getExtendDataFormInfo().getFormData().putAll(extendInfoMap);
		String modelId = service.add(form, requestContext);
		// 记录外部ID与文档的对应，供之后的更新、删除使用
		WSUtils.saveKmsWebserviceAuth(modelId, KmsMultidocKnowledge.class, req,
				kmsWebserviceAuthService);
		// Attachments are saved only after the add, because they need the new document's modelId.
		saveAttachmentFile(req, form, modelId);
		return buildKmsMaintianDocResponse(processor);
	}

	private String getCategoryId(KmsMaintainMultidocDocRequest req)
			throws Exception {
		if (StringUtil.isNotNull(req.getFdDocTemplateId())) {
			return req.getFdDocTemplateId();
		}
		String unclassifiedId = WSUtils.getUnclassifiedId(
				"kmsKnowledgeCategory", kmsKnowledgeCategoryService);
		if (StringUtil.isNotNull(unclassifiedId)) {
			return unclassifiedId;
		}
		// When there is no unclassified category, one is created with a new id, the prefix "uncls"
		// and the shared unclassified name, and the id returned by add is used.
		KmsKnowledgeCategory category = new KmsKnowledgeCategory();
		category.setFdId(IDGenerator.generateID());
		category.setFdNumberPrefix("uncls");
		category.setFdName(WSConstant.UNCLASSIFIY_NAME);
		return kmsKnowledgeCategoryService.add(category);
	}

	private RequestContext buildRequestContext(String categoryId)
			throws Exception {
		RequestContext requestContext = new RequestContext();
		requestContext.setParameter("fdTemplateId", categoryId);
		Map<String, Object> values = new HashMap<String, Object>();
		// Presets docCreator to the current user in the initial model data, stored under
		// INIT_MODELDATA_KEY.
		requestContext.setAttribute("INIT_MODELDATA_KEY", values);
		values.put("docCreator", UserUtil.getUser());
		return requestContext;
	}
}
