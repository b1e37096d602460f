/*
 * Handles a web-service request that creates or changes a wiki document. processRequest runs a
 * fixed pipeline: check for duplicate section titles, build the request context, initialise the
 * form, set the author, turn sections into catalogue entries, apply extended properties, let the
 * subclass save the document, and then attach files to the returned id. Subclasses plug in through
 * buildRequestContext, initFormSetting, saveOrUpdateExtendProerty and executeOperation. Warnings
 * about duplicate titles and discarded property values are not errors; they go back in the
 * response next to the document id.
 */
package com.selnotix.kmss.kms.wiki.webservice.doc.processor;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.form.WranEntity;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintainDocRequest;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.common.webservice.processor.AbstractMaintainProcessor;
import com.selnotix.kmss.kms.common.webservice.processor.attachment.AttachmentProcessor;
import com.selnotix.kmss.kms.common.webservice.processor.property.ExtendPropertyProcessor;
import com.selnotix.kmss.kms.common.webservice.util.WSUtils;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeWikiTemplate;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;
import com.selnotix.kmss.kms.wiki.forms.KmsWikiCatelogForm;
import com.selnotix.kmss.kms.wiki.forms.KmsWikiMainForm;
import com.selnotix.kmss.kms.wiki.webservice.doc.form.KmsMaintainWikiDocRequest;
import com.selnotix.kmss.kms.wiki.webservice.doc.form.SectionEntity;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class KmsMaintainDocProcessor extends
		AbstractMaintainProcessor<KmsMaintainDocRequest, KmsMaintianDocResponse> {
	/**
	 * Shared by validateRequests, which checks attachment sizes before any work, and
	 * saveAttachmentFile, which stores the attachments once the document id is known.
	 */
	protected AttachmentProcessor attachmentProcessor = new AttachmentProcessor();

	@Override
	protected void validateRequests(KmsMaintainDocRequest[] reqParams)
			throws ValidationException {
		KmsMaintainDocRequest request = reqParams[0];
		attachmentProcessor.checkAttachmentSize(request.getAttachmentForms());
	}

	@Override
	protected KmsMaintianDocResponse processRequest(
			KmsMaintainDocRequest[] reqParams) throws Exception {
		KmsMaintainWikiDocRequest request = (KmsMaintainWikiDocRequest) reqParams[0];
		// Runs before the form is built, so duplicate titles only give a warning and the sections
		// are still saved.
		WranEntity repeatSectionNameEntity = checkSectionName(request);
		KmsWikiMainForm form = new KmsWikiMainForm();
		RequestContext context = buildRequestContext(request);
		initFormSetting(form, request, context);
		// Runs after initFormSetting, so the author chosen here replaces any author that
		// initialisation copied into the form.
		setAutherInfo(request,
				form);
		setSectionToForm(request, form);
		ExtendPropertyProcessor processor = getExtendPropertyProcessor();
		saveOrUpdateExtendProerty(processor,form, request);
		// Must come after saveOrUpdateExtendProerty, because it reads the warning text that the
		// processor gathered during extraction.
		WranEntity dicardExtendInfoEntity = createWranEntity(request,
				(IExtendDataForm) form, processor);
		
		String fdId = executeOperation(form, request, context);
		// Attachments need the id returned by executeOperation, so they are saved last.
		saveAttachmentFile(request, form, fdId);
		return buildResponse(fdId, repeatSectionNameEntity,dicardExtendInfoEntity);

	}
	
	/**
	 * Default hook returning null; subclasses that need a context override it.
	 */
	protected RequestContext buildRequestContext(KmsMaintainWikiDocRequest request) throws Exception{
		return null;
	}
	
	protected void initFormSetting(KmsWikiMainForm extendForm,
			KmsMaintainWikiDocRequest request,RequestContext context) throws Exception {
		//do nothing;
	}
	
	protected void saveOrUpdateExtendProerty(ExtendPropertyProcessor processor,IExtendForm extendForm,
			KmsMaintainWikiDocRequest request) throws Exception{
	}
	
	protected void saveAttachmentFile(KmsMaintainDocRequest req, IExtendForm form,
			String modelId) throws Exception {
		attachmentProcessor.saveAttachments(req.getAttachmentForms(), modelId,
				form.getModelClass().getName(), actualOperateService);
	}
	
	protected abstract String executeOperation(IExtendForm form, KmsMaintainWikiDocRequest request,
			RequestContext context) throws Exception;
	
	/**
	 * Collects only the non-null warnings, so when both checks pass the response carries an empty
	 * list rather than null entries.
	 */
	private KmsMaintianDocResponse buildResponse(String result, WranEntity ...entities) {
		KmsMaintianDocResponse response = new KmsMaintianDocResponse();
		response.setResult(result);
		if(entities!=null){
			List<WranEntity> rsEntities = new ArrayList<WranEntity>(entities.length);
			for (int i = 0; i < entities.length; i++) {
				WranEntity entity = entities[i];
				if(entity!=null){
					rsEntities.add(entity);
				}
			}
			response.setWranEntites(rsEntities);
			return response;
		}
		return response;
	}

	private WranEntity createWranEntity(KmsMaintainDocRequest req,
			IExtendDataForm form, ExtendPropertyProcessor processor)
			throws Exception {
		WranEntity errorEntity = null;
		// An empty message means no property value was dropped, and then no warning is returned.
		if (processor.getWranMessage().length() > 0) {
			errorEntity = new WranEntity();
			errorEntity.setWranSubject("Discard values");
			errorEntity.setWranInfo(processor.getWranMessage());
		}
		return errorEntity;
	}

	private ExtendPropertyProcessor getExtendPropertyProcessor() {
		ExtendPropertyProcessor processor = new ExtendPropertyProcessor();
		IKmsKnowledgeCategoryService serivce = (IKmsKnowledgeCategoryService) SpringBeanUtil
				.getBean("kmsKnowledgeCategoryService");
		processor.setBaseService(serivce);
		return processor;
	}
	
	/**
	 * Lists each repeated occurrence of a title after its first one, comma separated; for titles
	 * A, B, A, A the text is "A,A". Returns null when nothing repeats or the list is empty.
	 */
	protected WranEntity checkSectionName(KmsMaintainWikiDocRequest request){
		List<SectionEntity> entities = request.getSectionList();
		if(entities.isEmpty()){
			return null;
		}
		StringBuilder builder = new StringBuilder();
		int size = entities.size();
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < size; i++) {
			SectionEntity sEntity = entities.get(i);
			if(names.contains(sEntity.getSectionTitle())){
				if(builder.length()>0){
					builder.append(",");
				}
				builder.append(sEntity.getSectionTitle());
			}else{
				names.add(sEntity.getSectionTitle());
			}
		}
		WranEntity entity=null;
		if(builder.length()>0){
			entity = new WranEntity();
			entity.setWranSubject("Duplicate values");
			entity.setWranInfo(builder.toString());
		}
		return entity;
	}


	/**
	 * With no author type, the current user becomes the author. Requests from the inner system
	 * stop there. Type "1" means a free-text outer author and clears the author id. Any other
	 * type, including none, looks up an org element from the "docAuthorId" field and takes the
	 * first match. Traced for an outside request with no type: the current user is set first and
	 * then replaced by a found element, or kept if the lookup returns nothing.
	 */
	private void setAutherInfo(KmsMaintainWikiDocRequest req,
			KmsWikiMainForm wikiForm) throws Exception {
		if(StringUtil.isNull(req.getFdAutherType())){
			wikiForm.setDocAuthorId(UserUtil.getUser().getFdId());
		}
		if(isFromInnerSystem(req)){
			return;
		}
		if(String.valueOf(1).equals(req.getFdAutherType())){
			wikiForm.setDocAuthorId(null);
			wikiForm.setOuterAuthor(req.getFdAutherName());
		}else{
			List<SysOrgElement> elements = WSUtils.getSysOrgElementList(
					sysWsOrgService, "docAuthorId", req,false);
			if (!elements.isEmpty()) {
				SysOrgElement element = elements.get(0);
				wikiForm.setDocAuthorId(element.getFdId());
			}
		}
	}

	private void setSectionToForm(KmsMaintainWikiDocRequest request,
			KmsWikiMainForm kmsWikiMainForm) throws Exception {
		// Numbers sections from 1. An explicit fdOrder is kept and restarts numbering after it, so
		// orders (none, 5, none) give 1, 5, 6. A non-numeric fdOrder makes Integer.valueOf throw
		// NumberFormatException.
		List<KmsWikiCatelogForm> fdCatelogList = new AutoArrayList(KmsWikiCatelogForm.class);
		List<SectionEntity> sectionEntries = request.getSectionList();
		int i=1;
		for (SectionEntity sectionEntry : sectionEntries) {
			KmsWikiCatelogForm form = new KmsWikiCatelogForm();
			form.setDocContent(sectionEntry.getSectionContent());
			form.setFdName(sectionEntry.getSectionTitle());
			if(StringUtil.isNotNull(sectionEntry.getFdOrder())){
					form.setFdOrder(sectionEntry.getFdOrder());
					i = Integer.valueOf(sectionEntry.getFdOrder());
					i = i+1;
			}else{
				form.setFdOrder(String.valueOf(i));
				i=i+1;
			}
			fdCatelogList.add(form);
		}
		kmsWikiMainForm.setFdCatelogList(fdCatelogList);
	}

	/**
	 * Loads the category named by the form's docCategoryId and returns its wiki template.
	 */
	protected KmsKnowledgeWikiTemplate getTemplate(KmsWikiMainForm kmsWikiMainForm) throws Exception{
		IKmsKnowledgeCategoryService kmsKnowledgeCategoryService = (IKmsKnowledgeCategoryService) SpringBeanUtil.getBean("kmsKnowledgeCategoryService");
		KmsKnowledgeCategory category = (KmsKnowledgeCategory) kmsKnowledgeCategoryService.findByPrimaryKey(kmsWikiMainForm.getDocCategoryId());
		return category.getWikiTemplate();
	}
	

}
