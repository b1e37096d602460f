/*
 * Updates an existing wiki document through the same pipeline as creation. initFormSetting maps
 * the request's external id to the internal document id and stores it on the form, and later steps
 * depend on that id. Before the update, every section must carry a title and an order number. The
 * stored document is loaded into a fresh form, combined with the request form, and saved through
 * the service; the id returned is the internal one.
 */
package com.selnotix.kmss.kms.wiki.webservice.doc.processor;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.common.model.KmsWebserviceAuth;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintainDocRequest;
import com.selnotix.kmss.kms.common.webservice.processor.property.ExtendPropertyProcessor;
import com.selnotix.kmss.kms.common.webservice.util.WSAuthorityUtils;
import com.selnotix.kmss.kms.common.webservice.util.WSUtils;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.wiki.forms.KmsWikiMainForm;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.kms.wiki.webservice.doc.form.KmsMaintainWikiDocRequest;
import com.selnotix.kmss.kms.wiki.webservice.doc.form.SectionEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsWikiUpdateDocProcessor extends KmsMaintainDocProcessor {

	@Override
	protected String executeOperation(IExtendForm form,
			KmsMaintainWikiDocRequest request, RequestContext context) throws Exception {
		WSUtils.copyDataToForm(form, request, sysWsOrgService, kmsWebserviceAuthService);
		IExtendForm targetForm = new KmsWikiMainForm();
		// Loads the stored document by the id that initFormSetting set, so fields missing from the
		// request can come from the saved data.
		WSUtils.convertModelDataTOForm(actualOperateService, form.getFdId(), targetForm);
		WSUtils.copyData(targetForm, form);
		getActualOperateService().update(targetForm, context);
		return form.getFdId();
	}

	@Override
	protected void initFormSetting(KmsWikiMainForm extendForm,
			KmsMaintainWikiDocRequest request, RequestContext context) throws Exception {
		KmsWebserviceAuth authModel = WSAuthorityUtils.getTranslateModel(
				kmsWebserviceAuthService, request, KmsWikiMain.class,
				actualOperateService);
		// Later steps (saveOrUpdateExtendProerty and executeOperation) look up the document by
		// this id, so it must be set here first.
		extendForm.setFdId(authModel.getFdMainId());
	}

	@Override
	protected void validateRequests(KmsMaintainDocRequest[] reqParams)
			throws ValidationException {
		super.validateRequests(reqParams);
		KmsMaintainWikiDocRequest request = (KmsMaintainWikiDocRequest) reqParams[0];
		Map<String,String> requiredMap = new HashMap<String,String>();
		// The one map is reused for every section; each put replaces the previous section's values
		// before the check.
		checkSectionOrder(request,requiredMap);
	}
	
	private void checkSectionOrder(KmsMaintainWikiDocRequest request,Map<String,String> requiredMap){
		List<SectionEntity> sectionEntries = request.getSectionList();
		if(sectionEntries.isEmpty()){
			return;
		}
		for (SectionEntity sectionEntry : sectionEntries) {
			//每个章节都必须有标题和顺序号
			requiredMap.put("sectionTitle", sectionEntry.getSectionTitle());
			requiredMap.put("fdOrder",sectionEntry.getFdOrder());
			WSUtils.checkRequiredField(requiredMap);
		}
	}
	
	@Override
	protected void saveOrUpdateExtendProerty(ExtendPropertyProcessor processor,IExtendForm extendForm,
			KmsMaintainWikiDocRequest request) throws Exception{
		KmsWikiMain wiki = (KmsWikiMain) actualOperateService.findByPrimaryKey(extendForm.getFdId());
		KmsKnowledgeCategory category = wiki.getDocCategory();
		// The return value is not kept; any message the processor collects is reported by the base
		// class as the "Discard values" warning.
		processor.extractPropertyForUpdate(request.getPropertyEntities(), category.getSysPropertyTemplate(), isFromInnerSystem(request));
	}

	@Override
	protected RequestContext buildRequestContext(
			KmsMaintainWikiDocRequest request) {
		// Returns an empty context instead of the base class's null, so service calls receive a
		// usable object.
		return new RequestContext();
	}

}
