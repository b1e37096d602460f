/*
 * Creates a wiki document from a web-service request. It resolves the target category first: it
 * takes the unclassified category when no template id is given and creates that category and its
 * template if they are missing. Otherwise it maps the given id through the web-service auth table.
 * The category id travels in the request context to form initialisation, which also sets up the
 * "wikiFlow" workflow and a default start parameter. Extended properties are merged into the
 * form's extend data, the document is added, and the new id is recorded in the auth table against
 * the request.
 */
package com.selnotix.kmss.kms.wiki.webservice.doc.processor;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IDispatchCoreService;
import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintainDocRequest;
import com.selnotix.kmss.kms.common.webservice.processor.property.ExtendPropertyProcessor;
import com.selnotix.kmss.kms.common.webservice.util.WSUtils;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeWikiTemplate;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeWikiTemplateService;
import com.selnotix.kmss.kms.wiki.forms.KmsWikiMainForm;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.kms.wiki.webservice.doc.form.KmsMaintainWikiDocRequest;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.webservice.DefaultStartParameter;
import com.selnotix.kmss.sys.workflow.webservice.WorkFlowParameterInitializer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsWikiAddDocProcessor extends KmsMaintainDocProcessor {
	
	@Override
	protected String executeOperation(IExtendForm form,
			KmsMaintainWikiDocRequest request, RequestContext context) throws Exception {
		KmsWikiMainForm wikiForm =(KmsWikiMainForm) form;
		String fdId = actualOperateService.add(form, context);
		// Records a mapping from the new document id to the request, which the update and delete
		// processors later resolve through WSAuthorityUtils.getTranslateModel.
		WSUtils.saveKmsWebserviceAuth(fdId, KmsWikiMain.class, request, kmsWebserviceAuthService);
		return fdId;
	}

	/**
	 * 初始化流程信息
	 * 
	 * @param form
	 * @throws Exception
	 */
	private void initWorkFlow(IExtendForm form) throws Exception {
		DefaultStartParameter defaultStartParameter = buildDefaultStartParameter();

		WorkFlowParameterInitializer.initialize((ISysWfMainForm) form, defaultStartParameter);
	}

	/**
	 * 构建默认的流程启动参数，文档状态为"20"，起草人为当前用户
	 */
	private DefaultStartParameter buildDefaultStartParameter() {
		DefaultStartParameter param = new DefaultStartParameter();
		param.setDocStatus("20");
		param.setDrafterId(UserUtil.getUser().getFdId());
		return param;
	}

	private void initForm(IExtendForm form,KmsMaintainWikiDocRequest req,RequestContext requestContext)
			throws Exception {
		((IExtendDataService)getActualOperateService()).initFormSetting(form, requestContext);
		// Reads the category id that buildRequestContext placed in the context, so that method
		// must have run first.
		KmsKnowledgeCategory category=(KmsKnowledgeCategory) findCategoryModel(requestContext.getParameter("fdCategoryId"));
		IDispatchCoreService dispatchService=(IDispatchCoreService) SpringBeanUtil.getBean("dispatchCoreService");
		dispatchService.initFormSetting(form,"wikiFlow",category,"wikiFlow",requestContext);
		// Request data is copied last, so it overrides the defaults set by the two initFormSetting
		// calls above.
		WSUtils.copyDataToForm(form, req, sysWsOrgService,null);
	}
	
	@Override
	protected void saveOrUpdateExtendProerty(ExtendPropertyProcessor processor,IExtendForm extendForm,
			KmsMaintainWikiDocRequest request) throws Exception{
		// The template id is passed as the category id here, while buildRequestContext resolves it
		// to a category id separately.
		Map<String,Object> extendInfoMap = processor.extractPropertyForAdd(request.getPropertyEntities(), request.getFdDocTemplateId(),
				"kmsKnowledgeCategory",isFromInnerSystem(request));
		KmsWikiMainForm kForm=(KmsWikiMainForm) extendForm;
		// Merges into the existing form data, so extracted keys replace any that form
		// initialisation had already set.
		kForm.getExtendDataFormInfo().getFormData().putAll(extendInfoMap);
		super.saveOrUpdateExtendProerty(processor,extendForm, request);
	}
	
	private IBaseModel findCategoryModel(String categoryId) throws Exception {

		IKmsKnowledgeCategoryService service = (IKmsKnowledgeCategoryService) SpringBeanUtil
				.getBean("kmsKnowledgeCategoryService");
		return service.findByPrimaryKey(categoryId);
	}

	/**
	 * A blank id falls back to the unclassified category, which is created with its template on
	 * first use. A non-blank id is treated as an external relate id and translated to the internal
	 * main id.
	 */
	private String getCategoryId(String fdTemplateId) throws Exception {
		IKmsKnowledgeCategoryService serivce = (IKmsKnowledgeCategoryService) SpringBeanUtil
				.getBean("kmsKnowledgeCategoryService");
		if (StringUtil.isNull(fdTemplateId)) {
			String unclassTypeId = WSUtils.getUnclassifiedId("kmsKnowledgeCategory", serivce);
			if (unclassTypeId == null) {
				KmsKnowledgeCategory category = new KmsKnowledgeCategory();
				category.setFdId(IDGenerator.generateID());
				category.setFdName(WSConstant.UNCLASSIFIY_NAME);
				KmsKnowledgeWikiTemplate template = getTemplate();
				if(template!=null){
					category.setWikiTemplate(template);
				}
				return serivce.add(category);
			} else {
				return unclassTypeId;
			}
		} else {
			fdTemplateId = kmsWebserviceAuthService
					.getFdMainIdByRelateIdAndModelName(fdTemplateId,
							KmsKnowledgeCategory.class.getName());
			return fdTemplateId;
		}
	}
	
	/**
	 * Finds the template named UNCLASSIFIY_NAME and creates it when none exists, so repeated calls
	 * reuse the first one found.
	 */
	private KmsKnowledgeWikiTemplate getTemplate() throws Exception{
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("kmsKnowledgeWikiTemplate.fdName=:fdName");
		hql.setParameter("fdName", WSConstant.UNCLASSIFIY_NAME);
		IKmsKnowledgeWikiTemplateService templateService = (IKmsKnowledgeWikiTemplateService) SpringBeanUtil.getBean("kmsKnowledgeWikiTemplateService");
		List<KmsKnowledgeWikiTemplate> templateList = templateService.findList(hql );
		if(templateList.isEmpty()){
			KmsKnowledgeWikiTemplate template = new KmsKnowledgeWikiTemplate();
			template.setFdName(WSConstant.UNCLASSIFIY_NAME);
			templateService.add(template);
			return template;
		}else{
			return templateList.get(0);
		}
	}

	@Override
	protected RequestContext buildRequestContext(KmsMaintainWikiDocRequest request) throws Exception{
		String categoryId = getCategoryId(request.getFdDocTemplateId());
		RequestContext requestContext = new RequestContext();
		requestContext.setParameter("fdCategoryId", categoryId);
		Map<String, Object> values = new HashMap<String, Object>();
		// The map is put in the context before it is filled; the context holds that same map, so
		// docCreator is visible through the attribute.
		requestContext.setAttribute("INIT_MODELDATA_KEY", values);
		values.put("docCreator", UserUtil.getUser());
		return requestContext;
	}

	@Override
	protected void initFormSetting(KmsWikiMainForm extendForm,
			KmsMaintainWikiDocRequest request,
			RequestContext context) throws Exception {
		initForm(extendForm,request,context);
		initWorkFlow(extendForm);
	}
	
	@Override
	protected void validateRequests(KmsMaintainDocRequest[] reqParams)
			throws ValidationException {
		KmsMaintainDocRequest request = reqParams[0];
		HashMap<String, String> required = new HashMap<String, String>();
		required.put("docSubject", request.getDocSubject());
		// The subject is checked before the base class checks attachment sizes.
		WSUtils.checkRequiredField(required);
		super.validateRequests(reqParams);
	}

}
