/*
 * Creates a new version of an existing multi-document entry from a web-service request. Validation
 * requires the origin id and both version parts. Processing loads the original entry, prepares an
 * edition form marked as a new version, builds a request context for the entry's category, and
 * starts workflow data. It then copies request fields and falls back to the original entry's
 * values wherever a request field is null. The category is reset from the original before extended
 * properties are added, because that step reads it. The new entry is then stored, and its
 * web-service record and attachments are saved under the new id.
 */
package com.selnotix.kmss.kms.multidoc.webservice.doc.processor;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.common.webservice.processor.property.ExtendPropertyProcessor;
import com.selnotix.kmss.kms.common.webservice.util.WSUtils;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.multidoc.forms.KmsMultidocKnowledgeForm;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.kms.multidoc.webservice.doc.form.KmsMaintainMultidocDocRequest;
import com.selnotix.kmss.kms.multidoc.webservice.doc.form.KmsMaintainNewVerDocRequest;
import com.selnotix.kmss.sys.edition.forms.SysEditionMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.webservice.DefaultStartParameter;
import com.selnotix.kmss.sys.workflow.webservice.WorkFlowParameterInitializer;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>通过请求类型来创建或者修改专业文档的具体业务逻辑处理</p>
 * 
 *
 */
public class KmsMultidocNewVerDocOperate extends AbstractMaintainMultidocDocProcessor {
	
	@Override
	protected KmsMaintianDocResponse processAddOrUpdateOperate(
			KmsMaintainMultidocDocRequest req) throws Exception {
		// 获取服务类
		IKmsMultidocKnowledgeService service = (IKmsMultidocKnowledgeService) getActualOperateService();
		// The cast assumes the request is the new-version type; any other request type throws
		// ClassCastException here.
		String originId=((KmsMaintainNewVerDocRequest)req).getOriginId(); // 原始文档
		 // 创建KmsMultidocKnowledgeForm
        KmsMultidocKnowledgeForm kmsMultidocKnowledgeForm = new KmsMultidocKnowledgeForm();
         // 设置form的值
         SysEditionMainForm editForm = kmsMultidocKnowledgeForm.getEditionForm();
         // These edition settings link the new entry to the original by id and model class and
         // mark the add as a new version.
         editForm.setFdModelId(originId);
         editForm.setFdModelName(KmsMultidocKnowledge.class.getName());
         editForm.setIsNewVersion("true");
         editForm.setEnabledNewVersion("false");
        
         // 设置知识版本
         String mainVersion=((KmsMaintainNewVerDocRequest)req).getDocMainVersion();
         String auxiVersion=((KmsMaintainNewVerDocRequest)req).getDocAuxiVersion();
         // Both parts stay separate on the edition form and are also joined with a dot, e.g. main
         // 2 and auxiliary 1 give "2.1".
         String version = mainVersion+"."+auxiVersion;
         editForm.setMainVersion(mainVersion);
         editForm.setAuxiVersion(auxiVersion);
         // 设置知识库分类
         KmsMultidocKnowledge mainModel=(KmsMultidocKnowledge) service.findByPrimaryKey(originId);
         String categoryId=mainModel.getDocCategory().getFdId();
         // 初始化知识请求上下文
         RequestContext requestContext = buildRequestContext(categoryId);
         // The joined string becomes the version parameter of the context that both
         // initFormSetting and add receive.
         requestContext.setParameter("version", version);
         // 初始化知识表单
         service.initFormSetting(kmsMultidocKnowledgeForm, requestContext);
         // 初始化知识工作流数据
         initWorkFlow(kmsMultidocKnowledgeForm, (KmsMaintainNewVerDocRequest)req);
         // 设置版本
         kmsMultidocKnowledgeForm.setDocMainVersion(Long.valueOf(mainVersion));
         // Both parts are parsed with Long.valueOf, so a non-numeric part such as "2a" throws
         // NumberFormatException. The request copy and original-entry fallbacks that follow run
         // after initFormSetting and the workflow setup, so any field they set replaces a default
         // set earlier.
         kmsMultidocKnowledgeForm.setDocAuxiVersion(Long.valueOf(auxiVersion));
         // 设置知识表单项
         WSUtils.copyDataToForm(kmsMultidocKnowledgeForm, (KmsMaintainNewVerDocRequest)req, sysWsOrgService, null);
         // 数据转换
         valueToform(req,mainModel,kmsMultidocKnowledgeForm);
         
         // 加分类，设置
         kmsMultidocKnowledgeForm.setDocCategoryId(mainModel.getDocCategory().getFdId());
         
         // 设置扩展属性
		 ExtendPropertyProcessor processor = getExtendPropertyProcessor();
		 // 生成扩展属性值
		 addExtendProperty(processor, (KmsMaintainNewVerDocRequest)req, kmsMultidocKnowledgeForm);
		
		 // 创建知识
		 String modelId = service.add(kmsMultidocKnowledgeForm, requestContext);
		
		 //持久接口验证
		 WSUtils.saveKmsWebserviceAuth(modelId,KmsMultidocKnowledge.class,req,kmsWebserviceAuthService);
		
		 // 创建附件
		 saveAttachmentFile(req, kmsMultidocKnowledgeForm, modelId);
		
		 // 组装响应消息
		 KmsMaintianDocResponse response = buildKmsMaintianDocResponse(processor);
		
		 // The category is set again from the original after the request copy, so the new version
		 // keeps it, and before extended properties are extracted, since that extraction reads the
		 // form's category id. The id returned by add keys both the web-service record and the
		 // attachments.
		 return response;
	}
	
	private String getCategoryId(KmsMaintainNewVerDocRequest req) throws Exception {

		if (StringUtil.isNull(req.getFdDocTemplateId())) {
			
			String unclassifiedId = WSUtils.getUnclassifiedId("kmsKnowledgeCategory", kmsKnowledgeCategoryService);
			
			if (StringUtil.isNull(unclassifiedId)) {

				KmsKnowledgeCategory template = new KmsKnowledgeCategory();
				
				template.setFdId(IDGenerator.generateID());
				
				template.setFdNumberPrefix("uncls");
				
				template.setFdName(WSConstant.UNCLASSIFIY_NAME);
				
				String id = kmsKnowledgeCategoryService.add(template);
				
				return id;

			}
			

			return unclassifiedId;
			
		}

		return req.getFdDocTemplateId();

	}
	
	/**
	 * 
	 * <p>构建RequestContext请求</p>
	 * 
	 * @param categoryId 模版ID
	 * @return
	 * @throws Exception
	 */
	private RequestContext buildRequestContext(String categoryId) throws Exception {

		RequestContext requestContext = new RequestContext();

		// The category id is passed as the template id parameter; processAddOrUpdateOperate
		// supplies the original entry's category here.
		requestContext.setParameter("fdTemplateId", categoryId);

		// Initial model data for the form goes in this map, registered under INIT_MODELDATA_KEY;
		// it holds only the current user as docCreator.
		Map<String, Object> values = new HashMap<String, Object>();

		requestContext.setAttribute("INIT_MODELDATA_KEY", values);

		values.put("docCreator", UserUtil.getUser());

		return requestContext;

	}
	

    private IExtendForm initFormSetting(KmsMaintainNewVerDocRequest req, RequestContext requestContext, IKmsMultidocKnowledgeService service) throws Exception {
        
        KmsMultidocKnowledgeForm form = new KmsMultidocKnowledgeForm();

        service.initFormSetting(form, requestContext);
        
        WSUtils.copyDataToForm(form, req, sysWsOrgService, null);

        return form;

    }
    
    /**
     * 
     * <p>初始化工作流程数据</p>
     * 
     * @param form
     * @param req
     * @throws Exception
     */
    private void initWorkFlow(IExtendForm form, KmsMaintainNewVerDocRequest req) throws Exception {
    
	    DefaultStartParameter defaultStartParameter = buildDefaultStartParameter(req);
	    
	    // The form is cast to ISysWfMainForm, so whatever is passed in must implement it;
	    // processAddOrUpdateOperate passes a KmsMultidocKnowledgeForm.
	    WorkFlowParameterInitializer.initialize((ISysWfMainForm) form, defaultStartParameter);

    }
    
    /**
	 * <p>用来解析参数的工作流程启动参数</p>
	 * 
	 */
    @SuppressWarnings("deprecation")
    private DefaultStartParameter buildDefaultStartParameter(KmsMaintainNewVerDocRequest request) {

    	DefaultStartParameter param = new DefaultStartParameter();
    	
    	// Every new version started here gets the fixed status string "20" and the current user's
    	// id as drafter.
    	param.setDocStatus("20");
    	param.setDrafterId(UserUtil.getUser().getFdId());
    	
    	return param;

    }
    
    /**
     * 
     * <p>设置扩展属性</p>
     * 
     * @param processor
     * @param req
     * @param form
     * @throws Exception
     */
    private void addExtendProperty(ExtendPropertyProcessor processor, KmsMaintainNewVerDocRequest req, IExtendForm form) throws Exception {

		// Extraction uses the category id already set on the form and the category model key
		// "kmsKnowledgeCategory"; the request is wrapped in a one-element array because
		// isFromInnerSystem takes an array.
		Map<String, Object> extendInfoMap = processor.extractPropertyForAdd(req.getPropertyEntities(), ((KmsMultidocKnowledgeForm) form).getDocCategoryId(), "kmsKnowledgeCategory", this.isFromInnerSystem(new KmsMaintainMultidocDocRequest[] { req }));
		
		KmsMultidocKnowledgeForm kForm = (KmsMultidocKnowledgeForm) form;
		
		// putAll merges into the existing extended data, replacing values whose keys are already
		// present.
		kForm.getExtendDataFormInfo().getFormData().putAll(extendInfoMap);

    }
    
    @Override
	protected void validateRequests(KmsMaintainMultidocDocRequest[] requests) throws ValidationException {
	
		// The array must hold at least one request of the new-version type; only its first element
		// is checked for the three fields below.
		KmsMaintainNewVerDocRequest req = (KmsMaintainNewVerDocRequest) requests[0];
		
		Map<String, String> requiredFieldMap = new HashMap<String, String>();
		requiredFieldMap.put("originId", req.getOriginId());
		requiredFieldMap.put("docMainVersion", req.getDocMainVersion());
		requiredFieldMap.put("docAuxiVersion", req.getDocAuxiVersion());
		// The three required fields are checked before the inherited validation in
		// super.validateRequests runs.
		WSUtils.checkRequiredField(requiredFieldMap);
		
		super.validateRequests(requests);
	}
    
    // 数据转换
    private void valueToform(KmsMaintainMultidocDocRequest req,KmsMultidocKnowledge model,KmsMultidocKnowledgeForm form){
    	     // Each block keeps the request's value when it is not null and otherwise takes the
    	     // original entry's value; an empty string counts as given. Example: a request with
    	     // docSubject null and docDeptId "d1" yields the original subject and department d1.
    	     if(((KmsMaintainNewVerDocRequest)req).getDocSubject()==null){
    	    	 form.setDocSubject(model.getDocSubject());
             }
    	     if(((KmsMaintainNewVerDocRequest)req).getFdDescription()==null){
     	    	 form.setFdDescription(model.getFdDescription());
              }
    	     if(((KmsMaintainNewVerDocRequest)req).getDocContent()==null){
     	    	 form.setDocContent(model.getDocContent());
              }
    	     // The author is always set on the form: from the request when given, otherwise from
    	     // the original entry's author id.
    	     if(((KmsMaintainNewVerDocRequest)req).getDocAuthorId()==null){
    	    	  form.setDocAuthorId(model.getDocAuthor().getFdId());
    	     }else{
    	    	  form.setDocAuthorId(((KmsMaintainNewVerDocRequest)req).getDocAuthorId());
    	     }
    	     // Department, posts, expiry and the permission id fields fall back only when the
    	     // original entry has a value, so with both sides absent the form field stays as the
    	     // earlier steps left it.
    	     if(((KmsMaintainNewVerDocRequest)req).getDocDeptId()==null){
    	    	 if(model.getDocDept()!=null){
    	    		 form.setDocDeptId(model.getDocDept().getFdId());
    	    	 }   	    	
     	     }else{
     	    	  form.setDocDeptId(((KmsMaintainNewVerDocRequest)req).getDocDeptId());
     	     }
    	     
    	     if(((KmsMaintainNewVerDocRequest)req).getDocPostsIds()==null){
     	    	 if(!ArrayUtil.isEmpty(model.getDocPosts())){
              	  form.setDocPostsIds((String) model.getDocPosts().get(0));
     	    	 }
    	     }else{
     	    	  form.setDocPostsIds(((KmsMaintainNewVerDocRequest)req).getDocPostsIds());
     	     }
    	     if(((KmsMaintainNewVerDocRequest)req).getDocExpire()==null){
    	    	 if(model.getDocExpireTime()!=null){
    	    		 form.setDocExpireTime(model.getDocExpireTime().toString());
    	    	 }
    	     }else{
    	    	  form.setDocExpireTime(((KmsMaintainNewVerDocRequest)req).getDocExpire());
    	     }
    	     
    	     if(((KmsMaintainNewVerDocRequest)req).getAuthReaderIds()==null){
      	    	 if(!ArrayUtil.isEmpty(model.getAuthReaders())){
      	    		 form.setAuthReaderIds(model.getAuthReaders().toString());
      	    	 }
     	     }else{
     	    	  form.setAuthReaderIds(((KmsMaintainNewVerDocRequest)req).getAuthReaderIds());
     	     }
    	     if(((KmsMaintainNewVerDocRequest)req).getAuthEditorIds()==null){
       	    	 if(!ArrayUtil.isEmpty(model.getAuthEditors())){
       	    		 form.setAuthEditorIds(model.getAuthEditors().toString());
       	    	 }
        	     }else{
        	    	  form.setAuthEditorIds(((KmsMaintainNewVerDocRequest)req).getAuthEditorIds());
        	     }
    	     if(((KmsMaintainNewVerDocRequest)req).getAuthAttCopyIds()==null){
        	    	 if(!ArrayUtil.isEmpty(model.getAuthAttCopys())){
        	    		 form.setAuthAttCopyIds(model.getAuthAttCopys().toString());
        	    	 }
         	     }else{
         	    	  form.setAuthAttCopyIds(((KmsMaintainNewVerDocRequest)req).getAuthAttCopyIds());
         	     }
    	     if(((KmsMaintainNewVerDocRequest)req).getAuthAttDownloadIds()==null){
        	    	 if(!ArrayUtil.isEmpty(model.getAuthAttDownloads())){
        	    		 form.setAuthAttDownloadIds(model.getAuthAttDownloads().toString());
        	    	 }
         	     }else{
         	    	  form.setAuthAttDownloadIds(((KmsMaintainNewVerDocRequest)req).getAuthAttDownloadIds());
         	     }
    	     if(((KmsMaintainNewVerDocRequest)req).getAuthAttPrintIds()==null){
         	    	 if(!ArrayUtil.isEmpty(model.getAuthAttPrints())){
         	    		 form.setAuthAttPrintIds(model.getAuthAttPrints().toString());
         	    	 }
          	     }else{
          	    	  form.setAuthAttPrintIds(((KmsMaintainNewVerDocRequest)req).getAuthAttPrintIds());
          	     }
    }

}
